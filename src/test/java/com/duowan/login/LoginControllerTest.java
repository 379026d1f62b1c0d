package com.duowan.login;

import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.duowan.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest extends LoginTestCase {

    /** The next start restores the user and its cookies; the sign-in cookie is renewed once a day. */
    @Test
    public void sessionIsRestoredAtStartAndRefreshedDaily() throws Exception {
        final LoginUser user = signIn("sam", "sam");
        // a new process (the start runs again on the same prefs): no cookies in memory
        CookieManager.getInstance().removeAllCookie();
        ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();

        app().onCreate();
        assertEquals(user.getUserId(), LoginStatus.getLoginUser().getUserId());
        assertTrue(CookieManager.getInstance().getCookie("portal.example").contains("username=sam"));
        assertTrue(CookieHandler.getDefault().get(URI.create("http://portal-cn.example/"),
                Collections.<String, List<String>>emptyMap()).toString().contains("username=sam"));
        // never refreshed yet: the udb cookie is renewed now
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return !LoginStatus.getLoginUser().getUdbCookie().equals(user.getUdbCookie());
            }
        }, TIMEOUT_MS);
        String renewed = LoginStatus.getLoginUser().getUdbCookie();
        long refreshed = app().getSharedPreferences("login", Context.MODE_PRIVATE).getLong("shortcut_login_time", 0);
        assertTrue(refreshed > 0);

        // within the day a new start keeps it
        app().onCreate();
        for (int i = 0; i < 10; i++) pump();
        assertEquals(renewed, LoginStatus.getLoginUser().getUdbCookie());
        assertFalse(renewed.equals(user.getUdbCookie()));
    }
}
