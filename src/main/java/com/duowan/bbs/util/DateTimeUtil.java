/*
 * Turns a past timestamp into a short relative label for thread and post lists.
 */
package com.duowan.bbs.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * A forum-style time for ms since the epoch: 刚刚, 5分钟前, 3小时前, 昨天 08:30, 03-15 08:30, or
     * 2015-03-15 for an earlier year.
     */
    public static String formatThreadTime(long ms) {
        // A future time gives a negative diff and so also shows 刚刚.
        long diff = System.currentTimeMillis() - ms;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Date date = new Date(ms);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        // The day-of-year difference only holds within one year, hence the sameYear checks;
        // yesterday across New Year falls to the full date.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (sameYear && days == 0) {
            // Hours are truncated: 3h59m ago shows 3小时前.
            return diff / (3600 * 1000L) + "小时前";
        }
        if (sameYear && days == 1) {
            return new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
