/*
 * Checks push handling in Robolectric, with the local server started before and stopped after each
 * test. Launching MainActivity as the launcher does must leave a non-empty push channel id in
 * preferences. Each simulated notification tap is then broadcast to the push receiver, which must
 * start MainActivity. That intent is delivered to the running MainActivity, which must in turn
 * start the screen named by the notification's custom content.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.duowan.helper.AppPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

/**
 * Push: the launch registers with the push service and keeps the channel id that bindPush sends;
 * a tapped notification's custom content opens its screen through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * The broadcast is handled on the main looper, so idling it runs the receiver. The first
     * started intent must target MainActivity. Handing that intent to the running controller as a
     * new intent yields a second started intent, the target screen, which is returned.
     */
    private Intent tap(ActivityController<MainActivity> main, String customContent) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                .putExtra("custom_content", customContent));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        main.newIntent(open);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registrationIsKeptAndTappedNotificationsOpenTheirScreens() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String channel = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.PUSH_CHANNEL_ID);
        assertFalse(TextUtils.isEmpty(channel));

        // Custom content of type 2 must open MessageActivity with index 1. The extra's default of
        // 0 makes a missing extra fail the check.
        Intent messages = tap(main, "{\"type\":2}");
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(1, messages.getIntExtra("index", 0));
        Intent article = tap(main, "{\"urlType\":1,\"url\":\"\",\"id\":\"1001\"}");
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
    }
}
