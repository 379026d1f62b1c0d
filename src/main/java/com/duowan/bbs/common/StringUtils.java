/*
 * Builds forum avatar URLs from a user id and tests strings for blank content; getUserCookie
 * formats the forum session as a cookie.
 */
package com.duowan.bbs.common;

public class StringUtils {

    public static String getAvatarUrl(int uid, String size) {

        String avatarSize = "small";

        // Only "small", "middle" or "big" (any case, kept as passed) are used; anything else, null
        // or blank falls back to "small".
        if (!isEmpty(size) && (size.equalsIgnoreCase("small")
                || size.equalsIgnoreCase("middle")
                || size.equalsIgnoreCase("big"))) {
            avatarSize = size;
        }

        // Zero-padded to nine digits: uid 1234 gives "000001234", so the path is
        // 000/00/12/34_avatar_small.jpg.
        String _uid = String.format("%09d", uid);

        String dir1 = _uid.substring(0, 3);
        String dir2 = _uid.substring(3, 5);
        String dir3 = _uid.substring(5, 7);
        String avatarPic = _uid.substring(7, 9) + "_avatar_" + avatarSize + ".jpg";

        return "http://avatar.bbs.example/" + dir1 + "/" + dir2 + "/" + dir3 + "/" + avatarPic;
    }

    public static boolean isEmpty(String s) {
        if (s == null || "".equals(s))
            return true;

        // Only space, tab, CR and LF count as blank, so "  \n" is empty.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }

        return true;
    }

    /**
     * The forum session as a cookie string, "auth=<auth>;saltkey=<saltkey>;".
     */
    public static String getUserCookie(String auth, String saltkey) {
        return "auth=" + auth + ";saltkey=" + saltkey + ";";
    }
}
