/*
 * Tests MineActivity opened through HostApi.toMine, with an Events rule around LocalServer that
 * hands back server events in order and lets the test wait with Events.until. The first test
 * creates its own data: one user comments through ApiClient, a second user replies, and the first
 * signs back in. It then checks the unread badge as the message screens are read, the merged reply
 * text and its colour spans, where each row leads, and two settings switches. Other tests cover
 * the cache size and its clearing, including leaving right after a clear, and the update path from
 * dialog to DownloadManager request, completion and install intent, along with UpdateHelper
 * replacing a failed or outdated download.
 */
package com.duowan;

import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.bbs.HostApi;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.helper.CacheHelper;
import com.duowan.helper.UpdateHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The mine page on its own screen (as HostApi.toMine opens it) against the local server: the
 * signed-in user, the unread badge, messages, the rows it opens, and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * The same article URL is used both to list comments and to reply, so the reply belongs to
     * article 1002.
     */
    private static final String URL = "http://apps.example/article/1002.html";
    private Application app;
    /**
     * Each call to events.next returns the next server event of the class asked for, so requests
     * and their events must be taken in the same order.
     */
    @Rule
    public final Events events = Events.aroundLocalServer();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Requires both visibility and exact text, because the badge can hold stale text while hidden.
     */
    static void waitForText(final TextView view, final String text) {
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Waits until the adapter holds more than position + 1 items and the holder at that position
     * is laid out; position 0, for example, needs at least two items. It then returns that row's
     * view.
     */
    static View row(final RecyclerView list, final int position) {
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getItemCount() > position + 1
                        && list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fetches page 1 of the comments, newest first, to get the session id and content key from the
     * response info, then replies with them. A null parent makes a top-level comment; otherwise it
     * answers the given cid. Returns the new comment's cid.
     */
    private String comment(String parent, String text) {
        ApiClient.getCommentList("1002", URL, 1, "new", false);
        GetCommentEvent list = events.next(GetCommentEvent.class);
        ApiClient.reply(URL, parent, "0", list.rsp.data.info.PHPSESSIONID, list.rsp.data.info.content_key, text);
        return events.next(ReplyEvent.class).rsp.data.cid;
    }

    @Test
    public void signedInUserUnreadBadgeMessagesAndRows() {
        // 回复者 answers 读者's comment: one unread reply and the two system notices.
        signIn("reader", "读者");
        String cid = comment(null, "巨人好用吗");
        signIn("replier", "回复者");
        comment(cid, "很好用");
        signIn("reader", "读者");

        // toMine needs a running activity to start from, so an AboutUsActivity is set up only for
        // that, and launch then builds MineActivity from the intent it started.
        HostApi.toMine(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
        final MineActivity mine = launch(MineActivity.class);
        TextView unread = (TextView) mine.findViewById(R.id.tv_unread_message);
        // The badge reads the count followed by its unit, and the wait ends only when the count is
        // exactly three.
        waitForText(unread, "3条未读");
        assertEquals("读者", ((TextView) mine.findViewById(R.id.tv_nickname)).getText().toString());

        mine.findViewById(R.id.ll_message).performClick();
        MessageActivity messages = launch(MessageActivity.class);
        View reply = row((RecyclerView) messages.findViewById(R.id.recycler_view), 0);
        // The badge is on MineActivity, which is still alive, so reading the reply list must lower
        // it from three to two.
        waitForText(unread, "2条未读");
        TextView content = (TextView) reply.findViewById(R.id.tv_comment);
        // In Java "\\\\" is two backslash characters, so the expected text is the reply, two
        // backslashes, then "@", the nickname, a colon and the original comment.
        String merged = "很好用\\\\@读者:巨人好用吗";
        assertEquals(merged, content.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) content.getText()).getSpans(0, merged.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // The first span starts at index 3, just after the three-character reply, and the second
        // ends one past the colon.
        assertEquals(3, ((Spanned) content.getText()).getSpanStart(spans[0]));
        assertEquals(merged.indexOf(':') + 1, ((Spanned) content.getText()).getSpanEnd(spans[1]));
        reply.findViewById(R.id.tv_link).performClick();
        assertEquals(NewsDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        messages.findViewById(R.id.tv_system_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The system tab's fragment has the tag "1", and the idle at 531 is what commits it so
        // that getView is not null.
        RecyclerView system = (RecyclerView) messages.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.recycler_view);
        assertEquals("新赛季今日开启", ((TextView) row(system, 0).findViewById(R.id.tv_link)).getText().toString());
        // The second notice has no link, so its link view is GONE rather than empty.
        assertEquals(View.GONE, row(system, 1).findViewById(R.id.tv_link).getVisibility());
        // Once the system notices have been read, no unread count is left and the badge is hidden.
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return mine.findViewById(R.id.tv_unread_message).getVisibility() == View.GONE;
            }
        });

        // rows and screens are parallel arrays, so index i of one matches index i of the other;
        // the feedback row also has to pass the fid extra checked below.
        int[] rows = {R.id.ll_user_info, R.id.ll_about, R.id.ll_feedback, R.id.ll_card_group};
        Class<?>[] screens = {UserInfoActivity.class, AboutUsActivity.class, AttentionActivity.class,
                RecommendedCardGroupActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.ll_feedback) {
                assertEquals(2666, next.getIntExtra("fid", 0));
            }
        }
        mine.findViewById(R.id.cb_notification).performClick();
        mine.findViewById(R.id.cb_night_mode).performClick();
        // Each load gives the opposite of the expected value as its default, so the assertions
        // prove that the two clicks wrote the settings.
        assertFalse(AppPreferencesHelper.loadBooleanPreferenceByKey("notification_setting", true));
        assertTrue(AppPreferencesHelper.loadBooleanPreferenceByKey("night_mode", false));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Writes 5 MiB of zeros into the cache folder, so the size shows as "5." plus one digit
        // and " M".
        File junk = new File(CacheHelper.getInstance().getCachePath(), "junk");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[5 * 1024 * 1024]);
        out.close();
        HostApi.toMine(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class,
                Screens.started(MineActivity.class)).setup();
        final TextView size = (TextView) mine.get().findViewById(R.id.tv_cache_size);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return size.getText().toString().matches("5\\.\\d M");
            }
        });
        ((View) size.getParent()).performClick();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return size.getText().toString().endsWith(" K");
            }
        });
        assertFalse(junk.exists());

        // Cleared again and left within the second before the size is read again.
        ((View) size.getParent()).performClick();
        // Waits until a main-looper task is scheduled at least one second ahead, the delayed
        // re-read. The activity is then destroyed, and the looper is idled in one-second steps for
        // two seconds of wall-clock time, so that task runs with the activity gone. The test
        // passes if nothing throws.
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                        >= SystemClock.uptimeMillis() + 1000;
            }
        });
        mine.pause().stop().destroy();
        final long end = System.currentTimeMillis() + 2000;
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return System.currentTimeMillis() > end;
            }
        });
    }

    private long downloadId() {
        // The id of the current download is kept in the default preferences under DOWNLOAD_ID, and
        // -1 means none.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("DOWNLOAD_ID", -1);
    }

    private DownloadManager.Request download() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up, in the shadow DownloadManager, the request enqueued under the stored id.
        return shadowOf(manager).getRequest(downloadId());
    }

    @Test
    public void updateCheckDownloadsAndInstallsOrSaysLatest() {
        HostApi.toMine(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
        MineActivity mine = launch(MineActivity.class);
        mine.findViewById(R.id.ll_check_update).performClick();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                PopupWindow window = shadowOf(app).getLatestPopupWindow();
                return window != null && window.isShowing();
            }
        });
        View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("发现新版本 2.0.3", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming the dialog enqueues a download of the 2.0.3 package, and its URI is checked
        // right away.
        assertEquals("http://apps.example/download/dwcr-2.0.3.apk", shadowOf(download()).getUri().toString());
        shadowOf(download()).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast is delivered on the idle below, and the install intent that
        // follows is read as the next started activity.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Installed: the server's newest is this version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 68;
        // With the installed version code matching the server's newest, the second check shows a
        // toast instead of the dialog.
        mine.findViewById(R.id.ll_check_update).performClick();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aFailedDownloadOrANewerLinkGivesWayToANewOne() {
        String url = "http://apps.example/download/dwcr-2.0.3.apk";
        // An unrelated preference is written first, so the check at 660 shows that replacing the
        // download leaves other default preferences in place.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kept", "yes").commit();
        UpdateHelper helper = new UpdateHelper(app);
        helper.add(url);
        long first = downloadId();
        shadowOf(download()).setStatus(DownloadManager.STATUS_FAILED);
        helper.add(url);
        // After a failure, adding the same URL enqueues a new request under a new id, while the
        // URI stays the same.
        assertTrue(downloadId() != first);
        assertEquals(url, shadowOf(download()).getUri().toString());
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("kept", null));

        // the 2.0.3 package is downloaded; a later update offers 2.0.4
        shadowOf(download()).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful download of 2.0.3 still gives way to a newer link, and the stored id now
        // points at the 2.0.4 request.
        helper.add("http://apps.example/download/dwcr-2.0.4.apk");
        assertEquals("http://apps.example/download/dwcr-2.0.4.apk", shadowOf(download()).getUri().toString());
    }
}
