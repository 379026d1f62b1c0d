/*
 * Formats a duration in milliseconds as clock text.
 */
package com.duowan.vhuya.util;

import java.util.Locale;

public class DateUtil {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on: 65000 gives "01:05".
     */
    public static String formatDurationToTime(long duration) {
        long seconds = Math.max(duration, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s, or 1 hour, 2 minutes and 5 seconds, giving "1:02:05". Negative
            // input counts as 0 and gives "00:00".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
