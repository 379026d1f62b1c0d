package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.login.ActivateUserActivity;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginController;
import com.duowan.login.LoginStatus;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import server.LocalServer;

/**
 * Screens of the article area against a fresh local server per test class. Each test starts
 * signed out, as a new install would.
 */
public abstract class ArticleTestCase {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A screen to start others from, as the app's own screens do. */
    protected static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The intent of the screen the app asked to open last; fails when it is another screen. */
    protected static Intent started(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app asked for, as the system would. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /**
     * Lets background threads (HTTP, images) and the main looper run until done; 15 s at most. The
     * looper runs once before the first look.
     */
    protected static void waitFor(Events.Condition done) {
        shadowOf(Looper.getMainLooper()).idle();
        Events.until(done);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs a new account in through the login screen and activates it under the same name. */
    protected static void signIn(String account) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginController.getLoginIntent(app())).setup().get();
        ((EditText) login.findViewById(com.duowan.login.R.id.et_account)).setText(account);
        ((EditText) login.findViewById(com.duowan.login.R.id.et_password)).setText("pw");
        login.findViewById(com.duowan.login.R.id.btn_login).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        final ActivateUserActivity activate = Robolectric.buildActivity(ActivateUserActivity.class, next[0]).setup().get();
        ((EditText) activate.findViewById(com.duowan.login.R.id.et_nickname)).setText(account);
        activate.findViewById(com.duowan.login.R.id.tv_gender).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(com.duowan.login.R.id.tv_male).performClick();
        activate.findViewById(com.duowan.login.R.id.btn_submit).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return activate.isFinishing();
            }
        });
        shadowOf(login).receiveResult(next[0], shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return login.isFinishing();
            }
        });
        assertEquals(true, LoginStatus.getLoginUser().isLogin());
    }

    /** Posts a comment (or a reply to comment parentId) as a guest, straight to the server. */
    protected static void postComment(String articleUrl, String parentId, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://apps.example/index.php?r=comment/add&app_id=31&version=2&url="
                + URLEncoder.encode(articleUrl, "UTF-8") + "&parent_id=" + parentId + "&key=c&c=" + URLEncoder.encode(content, "UTF-8")).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
