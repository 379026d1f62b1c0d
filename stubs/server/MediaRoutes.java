/*
 * Part of the local server stand-in: video playback resolution (video.example), media files
 * (media.example), avatars (avatar.bbs.example) and forum attachments (bbs.example) as uploaded,
 * and every other image URL, answered as a small PNG of a plain colour derived from the URL.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves generated media unless the image is an uploaded avatar or attachment. Every other image
 * URL gets a solid-colour PNG whose colour comes from the URL's hash; paths containing "_avatar_"
 * get 96x96 and all others 160x120. Every playable video is the same 24-byte ftyp box.
 */
final class MediaRoutes implements Route {

    private static final Pattern AVATAR = Pattern.compile("/(\\d{3})/(\\d{2})/(\\d{2})/(\\d{2})_avatar_");
    private static final Pattern ATTACHMENT = Pattern.compile("/data/attachment/(\\d+)\\.jpg(?:\\.thumb\\.jpg)?");
    private static final Pattern MEDIA = Pattern.compile("/(\\w+)/(\\w+)\\.mp4");

    @Override
    public Reply answer(Exchange ex) throws IOException {
        Matcher m;
        if ("video.example".equals(ex.host)) {
            JsonObject video = NewsRoutes.find(ex.store, "videos", "vid", ex.param("vid"));
            if (video == null || !"2".equals(video.get("opentype").getAsString())) {
                return Reply.fail(1, "视频不存在");
            }
            List<Object> rates = new ArrayList<>();
            for (JsonElement e : ex.store.array("rates")) {
                JsonArray rate = e.getAsJsonArray();
                rates.add(Reply.obj("taskId", rate.get(0).getAsString(), "taskName", rate.get(1).getAsString(),
                        "url", "http://media.example/" + ex.param("vid") + "/" + rate.get(0).getAsString() + ".mp4"));
            }
            return Reply.ok(Reply.obj("vid", ex.param("vid"), "rates", rates));
        } else if ("media.example".equals(ex.host)) {
            m = MEDIA.matcher(ex.path);
            if (!ex.path.equals("/sample_h264.mp4") && !(m.matches() && NewsRoutes.find(ex.store, "videos", "vid", m.group(1)) != null)) {
                return Reply.notFound(ex.host + ex.path);
            }
            // An MP4 file type box: a valid, empty movie; the player stand-in renders nothing.
            byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            return new Reply(200, "video/mp4", ftyp);
        }
        if ("avatar.bbs.example".equals(ex.host)) {
            m = AVATAR.matcher(ex.path);
            if (m.find()) {
                Store.Account account = ex.store.members.get(Integer.parseInt(m.group(1) + m.group(2) + m.group(3) + m.group(4)));
                if (account != null && account.avatar != null) {
                    return picture(account.avatar);
                }
            }
        } else if ("bbs.example".equals(ex.host) && (m = ATTACHMENT.matcher(ex.path)).matches()) {
            int index = Integer.parseInt(m.group(1)) - 1;
            if (index < ex.store.attachments.size()) {
                return picture(ex.store.attachments.get(index));
            }
        }
        boolean avatar = ex.path.contains("_avatar_");
        return new Reply(200, "image/png", png(ex.host + ex.path, avatar ? 96 : 160, avatar ? 96 : 120));
    }

    /** An uploaded picture, typed by its first bytes. */
    private static Reply picture(byte[] bytes) {
        // Only the PNG signature letters are checked. Any other upload is sent as image/jpeg,
        // whatever its bytes.
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, png ? "image/png" : "image/jpeg", bytes);
    }

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    /** A solid PNG whose colour comes from the text (the URL without its query). */
    static byte[] png(String text, int width, int height) throws IOException {
        int hash = text.hashCode();
        byte[] rgb = {(byte) (64 + (hash & 0x7f)), (byte) (64 + ((hash >> 8) & 0x7f)), (byte) (64 + ((hash >> 16) & 0x7f))};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width; x++) {
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes("ISO-8859-1");
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
