/*
 * Routes a link URL to an in-app screen. Image URLs open a gallery along with the surrounding
 * image list, video play links open a full-screen player, forum links open a forum screen by id,
 * and several thread or post link forms open a thread, optionally at a given post. The patterns
 * are tried in a fixed order and the first match wins; false tells the caller that no screen was
 * started. Every pattern is applied with find, so it may match anywhere inside the URL, and only
 * the video pattern includes a host.
 */
package com.duowan.helper;

import android.content.Context;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.vhuya.FullscreenPlayerActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationHelper {
    /**
     * Group 1 is the numeric video id handed to the player.
     */
    private static final Pattern VHUYA_URL_PATTERN = Pattern.compile("v\\.huya\\.com/play/([0-9]+)\\.html");

    /**
     * Matches forum-<fid>-<page>.html; only the first number, the forum id, is used.
     */
    private static final Pattern FORUM1_URL_PATTERN = Pattern.compile("forum-([0-9]+)-([0-9]+)\\.html");

    private static final Pattern FORUM2_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=forumdisplay&fid=([0-9]+)");

    /**
     * Redirect-to-post link with the thread id first; group 1 is the thread id, group 2 the post
     * id.
     */
    private static final Pattern THREAD1_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&ptid=([0-9]+)&pid=([0-9]+)");

    /**
     * Matches thread-<tid>-<n>-<n>.html; only the thread id is read, so the thread opens without a
     * post position.
     */
    private static final Pattern THREAD2_URL_PATTERN = Pattern.compile("thread-([0-9]+)-([0-9]+)-([0-9]+)\\.html");

    private static final Pattern THREAD3_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=viewthread&tid=([0-9]+)");

    /**
     * Same redirect link as THREAD1_URL_PATTERN with the parameters in the opposite order: group 1
     * is the post id, group 2 the thread id.
     */
    private static final Pattern THREAD4_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&pid=([0-9]+)&ptid=([0-9]+)");

    public static boolean parseUrl(Context context, ArrayList<String> imageUrls, String url) {
        boolean handled = true;
        if (isImageUrl(url)) {
            ImageGalleryActivity.start(context, url, imageUrls);
        } else {
            Matcher matcher = VHUYA_URL_PATTERN.matcher(url);
            if (matcher.find()) {
                String vid = matcher.group(1);
                FullscreenPlayerActivity.start(context, "dwcrandroidapp", vid);
            } else {
                matcher = FORUM1_URL_PATTERN.matcher(url);
                if (matcher.find()) {
                    // The groups contain only digits, but a run too long for an int makes
                    // Integer.valueOf throw NumberFormatException, which reaches the caller.
                    int fid = Integer.valueOf(matcher.group(1));
                    AttentionActivity.start(context, fid);
                } else {
                    matcher = FORUM2_URL_PATTERN.matcher(url);
                    if (matcher.find()) {
                        int fid = Integer.valueOf(matcher.group(1));
                        AttentionActivity.start(context, fid);
                    } else {
                        matcher = THREAD1_URL_PATTERN.matcher(url);
                        if (matcher.find()) {
                            int tid = Integer.valueOf(matcher.group(1));
                            int pid = Integer.parseInt(matcher.group(2));
                            ThreadActivity.start(context, tid, pid);
                        } else {
                            matcher = THREAD2_URL_PATTERN.matcher(url);
                            if (matcher.find()) {
                                int tid = Integer.valueOf(matcher.group(1));
                                ThreadActivity.start(context, tid);
                            } else {
                                matcher = THREAD3_URL_PATTERN.matcher(url);
                                if (matcher.find()) {
                                    int tid = Integer.valueOf(matcher.group(1));
                                    ThreadActivity.start(context, tid);
                                } else {
                                    matcher = THREAD4_URL_PATTERN.matcher(url);
                                    if (matcher.find()) {
                                        // The group indexes are the reverse of the THREAD1 branch
                                        // because this link form lists pid before ptid.
                                        int tid = Integer.valueOf(matcher.group(2));
                                        int pid = Integer.parseInt(matcher.group(1));
                                        ThreadActivity.start(context, tid, pid);
                                    } else {
                                        handled = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * matches must cover the whole string, and the check is case-sensitive. "a.jpg?x=1" and
     * "a.JPG" therefore fail here and go on to the link patterns.
     */
    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }
}
