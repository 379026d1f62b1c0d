package com.duowan.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.duowan.bbs.AppContext;
import com.duowan.login.internal.LoginClient;
import com.duowan.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import server.LocalServer;

/**
 * Sign-in tests run against the local server. Each starts as a new process would: the sign-in
 * state kept in statics is dropped and the application's start runs again on this test's prefs.
 */
public abstract class LoginTestCase {

    /** Runs the sign-in part of AppContext.onCreate again, from nothing. */
    @Before
    public void startApp() throws Exception {
        LocalServer.start();
        set(LoginController.class, "sInstance", null);
        set(LoginClient.class, "sInit", false);
        set(LoginClient.class, "loginBackendListener", null);
        Field backend = AppContext.class.getDeclaredField("listener");
        backend.setAccessible(true);
        LoginController.init(app(), (LoginClient.LoginBackendListener) backend.get(app()));
    }

    /** Leaves the app signed out for what runs next in this process. */
    @After
    public void signOut() {
        LoginController.getInstance().logout();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class, LoginController.getLoginIntent(app())).setup().get();
    }

    /** Types the account and password and taps the login button. */
    static void submit(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Signs the account in through the login screen (activating it as the nickname if new). */
    static LoginActivity signIn(String account, String password) {
        LoginActivity activity = startLogin();
        submit(activity, account, password);
        finish(activity, account);
        return activity;
    }

    /**
     * Waits until the login screen closes, playing the part of the system for what it starts: the
     * WeChat client's answer to the entry activity, and the activation of a new account, whose
     * result goes back to the login screen.
     */
    static void finish(LoginActivity activity, String nickname) {
        for (int i = 0; !activity.isFinishing(); i++) {
            pump(i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
                Robolectric.buildActivity(WXEntryActivity.class, next).setup();
            } else if (next != null) {
                ActivateUserActivity activate = activate(next, nickname);
                for (int j = 0; !activate.isFinishing(); j++) pump(j);
                shadowOf(activity).receiveResult(next, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
            }
        }
    }

    /** Opens the activation screen, types the nickname, picks a gender and submits. */
    static ActivateUserActivity activate(Intent intent, String nickname) {
        ActivateUserActivity activity = Robolectric.buildActivity(ActivateUserActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(nickname);
        activity.findViewById(R.id.tv_gender).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_male).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    /**
     * One round of waiting for the background threads (SDK answers, HTTP) while the main looper
     * runs; fails after about 30 s.
     */
    static void pump(int round) {
        if (round > 1500) fail("timed out");
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
