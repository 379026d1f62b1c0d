/*
 * Checks three settings screens against a local server restarted per test. The browsing test signs
 * in, changes night mode, font size and image quality, and reads them back from stored
 * preferences, the browsing summary and the thread page's text size; the cache test measures and
 * clears a written file; the no-disturb test reads the push manager's log lines.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.bbs.activity.ForumTests.awaitRows;
import static com.duowan.bbs.activity.ForumTests.row;
import static com.duowan.bbs.activity.ForumTests.tap;
import static com.duowan.bbs.activity.ForumTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ToggleButton;

import com.duowan.Events;
import com.duowan.bbcode.BBCodeView;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.login.LoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.LocalServer;

/**
 * The settings screens from one's own user page: browsing choices stored and read back (by the
 * summary and by the thread page), the cache measured and cleared, and no-disturb handed to push.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void browsingChoicesAreStoredAndDriveTheThreadPage() {
        LoginUser me = signIn("reader", "读者");
        Activity caller = caller();
        UserCenterActivity.start(caller, me.getUserId());
        UserCenterActivity page = launch(UserCenterActivity.class);
        tap(page, R.id.rl_setting_browsing);
        // The browsing screen is built from the started intent and its controller is kept, so that
        // it can be paused and resumed later, after which its labels are checked.
        ActivityController<SettingBrowsingActivity> browsing =
                Robolectric.buildActivity(SettingBrowsingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // 中 is the font size label before any choice is made.
        assertEquals("中", text(browsing.get(), R.id.tv_font_size));
        tap(browsing.get(), R.id.btn_night_mode);
        // The default passed is false, so reading true proves the toggle stored the value.
        assertTrue(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_night_mode", false));

        tap(browsing.get(), R.id.rl_font_size_setting);
        SettingFontSizeActivity fontSize = launch(SettingFontSizeActivity.class);
        tap(fontSize, R.id.rl_font_size_large);
        assertTrue(fontSize.findViewById(R.id.iv_font_size_large).isSelected());
        tap(browsing.get(), R.id.rl_image_quality_setting);
        SettingImageQualityActivity quality = launch(SettingImageQualityActivity.class);
        tap(quality, R.id.rl_quality_close);
        // The labels are checked only after this pause and resume, once the font and quality
        // screens have stored their choices.
        browsing.pause().resume();
        assertEquals("大", text(browsing.get(), R.id.tv_font_size));
        assertEquals("不显示图片", text(browsing.get(), R.id.tv_image_quality));
        assertTrue(((ToggleButton) browsing.get().findViewById(R.id.btn_night_mode)).isChecked());

        ThreadActivity.start(caller, 1);
        ThreadActivity thread = launch(ThreadActivity.class);
        BBCodeView message = (BBCodeView) row(awaitRows(thread, 3), 0).findViewById(R.id.bb_message);
        // The large font choice shows up in the first post as a scaled text size of 18, within
        // 0.01.
        assertEquals(18f, message.getScaledTextSize(), 0.01f);
    }

    @Test
    public void cacheIsMeasuredAndCleared() throws Exception {
        File cached = new File(AppContext.getInstance().getParentPath(), "page.html");
        FileOutputStream out = new FileOutputStream(cached);
        // 300 * 1024 = 307200 bytes, so the size label is expected to start with 300.
        out.write(new byte[300 * 1024]);
        out.close();
        Activity caller = caller();
        SettingFeaturesActivity.start(caller);
        final SettingFeaturesActivity features = launch(SettingFeaturesActivity.class);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return text(features, R.id.tv_cache_size).startsWith("300");
            }
        });
        tap(features, R.id.rl_clear_cache);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                // After clearing, the label reads 0 K; the file is gone, but the cache directory
                // itself remains.
                return text(features, R.id.tv_cache_size).equals("0 K");
            }
        });
        assertFalse(cached.exists());
        assertTrue(new File(AppContext.getInstance().getParentPath()).isDirectory());
    }

    @Test
    public void noDisturbQuietsPushAndVoiceEndsIt() {
        Activity caller = caller();
        SettingMessageAlertActivity.start(caller);
        SettingMessageAlertActivity alert = launch(SettingMessageAlertActivity.class);
        tap(alert, R.id.btn_message_alert);
        // The default is false here and true below, so each read can match its assertion only if
        // the value was actually written.
        assertTrue(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert", false));
        assertFalse(((ToggleButton) alert.findViewById(R.id.btn_message_alert_voice)).isChecked());
        // Turning the alert on with voice off hands push a quiet window of 00:00-23:59.
        assertEquals("quiet 00:00-23:59", lastPushLog());

        tap(alert, R.id.btn_message_alert_voice);
        // Switching voice on turns the alert toggle off, and the push log shows quiet null.
        assertFalse(((ToggleButton) alert.findViewById(R.id.btn_message_alert)).isChecked());
        assertFalse(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert", true));
        assertEquals("quiet null", lastPushLog());
    }

    /**
     * Returns the message of the last line logged under the PushManager tag; if nothing was
     * logged, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastPushLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushManager");
        return logs.get(logs.size() - 1).msg;
    }
}
