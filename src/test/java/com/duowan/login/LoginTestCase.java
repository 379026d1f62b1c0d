package com.duowan.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.duowan.Events;
import com.duowan.wxapi.WXEntryActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/**
 * Sign-in tests run against the local server.
 */
public abstract class LoginTestCase {

    /** How long the sign-in tests wait for the SDK answers and the local server (Events.until). */
    static final long TIMEOUT_MS = 30000;

    @Before
    public void startServer() {
        LocalServer.start();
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

    /**
     * Waits until the login screen closes, playing the part of the system for what it starts: the
     * WeChat client's answer to the entry activity, and the activation of a new account, whose
     * result goes back to the login screen.
     */
    static void finish(final LoginActivity activity, final String nickname) {
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                if (activity.isFinishing()) {
                    return true;
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
                    Robolectric.buildActivity(WXEntryActivity.class, next).setup();
                } else if (next != null) {
                    ActivateUserActivity activate = activate(next, nickname);
                    awaitFinishing(activate);
                    shadowOf(activity).receiveResult(next, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
                }
                return activity.isFinishing();
            }
        }, TIMEOUT_MS);
    }

    /** Waits until the screen finishes. */
    static void awaitFinishing(final Activity activity) {
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return activity.isFinishing();
            }
        }, TIMEOUT_MS);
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

    /** One round of letting the background threads (SDK answers, HTTP) work while the main looper runs. */
    static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
