/*
 * Produces the images the share SDKs consume: the app icon drawn into a bitmap and turned into PNG
 * bytes or a file, and http images downloaded to a file. Files go to the external cache directory,
 * or to the internal one when external storage is unavailable. The file-writing methods return an
 * absolute path, or null after printing the IOException, so callers must check for null.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files and bitmaps the share SDKs take: the app icon as default thumbnail, downloaded images.
 */
public class ShareUtils {

    public static Bitmap getAppIconBitmap(Activity activity) {
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; the bytes already sit in the stream,
        // which lets the bitmap be recycled before they are returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static String getAppIconFilePath(Activity activity) {
        // A fixed name means each call overwrites the previous icon file.
        File file = new File(getShareDir(activity), "share_app_icon.png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bitmapToByteArray(getAppIconBitmap(activity), true));
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Blocking download (call it off the main thread). Returns the saved file's path, or null.
     */
    public static String saveHttpUrlImage(Activity activity, String url) {
        // The name comes from the URL's hash, so the same URL always maps to the same file, which
        // each download overwrites.
        File file = new File(getShareDir(activity), "share_" + Integer.toHexString(url.hashCode()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // With both timeouts at 15 s, a stalled server ends in an IOException and a null
            // result instead of blocking indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static File getShareDir(Activity activity) {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not mounted.
        return dir != null ? dir : activity.getCacheDir();
    }
}
