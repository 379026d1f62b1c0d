package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.duowan.login.LoginController;
import com.duowan.login.LoginUser;
import com.duowan.login.SignInTest;
import com.duowan.login.internal.LoginClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening screens the way the app does, and signing in, for the tests of every area.
 */
public final class Screens {

    private Screens() {
    }

    /** A screen to start others from, as the app's own screens do. */
    public static FragmentActivity caller() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The intent of the screen the app asked to open last; fails when it is another screen. */
    public static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app asked to open last, as the system would. */
    public static <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, started(screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Signs in as the login screen does, creating the forum member the first time, and returns the
     * app's user. The user is made current as soon as the sign-in completes: the validatelogin
     * request sent right after it then carries this member's cookie, not the previous one's, and
     * the local server links the app to this member.
     */
    public static LoginUser signIn(String account, String nickname) {
        final SignInTest.Result result = new SignInTest.Result() {
            @Override
            public void onComplete(LoginUser user) {
                // LoginController.login is the login screens' own (package) call.
                ReflectionHelpers.callInstanceMethod(LoginController.getInstance(), "login",
                        ReflectionHelpers.ClassParameter.from(LoginUser.class, user));
                super.onComplete(user);
            }
        };
        LoginClient.loginUdb(account, "secret", result);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return result.user != null || result.activateYyuid != 0;
            }
        });
        if (result.user == null) {
            LoginClient.activateUser(nickname, 1, result.activateYyuid, result.activateCookie, result);
            Events.until(new Events.Condition() {
                @Override
                public boolean done() {
                    return result.user != null;
                }
            });
        }
        return result.user;
    }
}
