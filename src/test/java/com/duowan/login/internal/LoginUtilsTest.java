package com.duowan.login.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.duowan.login.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginUtilsTest {

    @Test
    public void udbCookieJsonBecomesCookieString() {
        assertEquals("yyuid=42;ticket=abc;", LoginUtils.getUdbCookie("{\"cookie\":{\"yyuid\":\"42\",\"ticket\":\"abc\"}}"));
        assertEquals("", LoginUtils.getUdbCookie("{\"nocookie\":{}}"));
        assertEquals("", LoginUtils.getUdbCookie("not json"));
    }

    @Test
    public void setCookieAddsPathAndEachDomain() {
        assertEquals(Arrays.asList("a=1; path=/; domain=.x", "a=1; path=/; domain=.y", "b=2; path=/; domain=.x", "b=2; path=/; domain=.y"),
                LoginUtils.getSetCookie("a=1;b=2;", Arrays.asList(".x", ".y")));
    }

    @Test
    public void loginResultRoundTripsThroughIntent() {
        LoginUser user = new LoginUser(7, "alice", "auth=1;", 42L, "u=1;");
        LoginUser back = LoginUtils.getLoginResultFromIntent(LoginUtils.generateLoginResult(user));
        assertEquals(7, back.getUserId());
        assertEquals("alice", back.getUserName());
        assertEquals("auth=1;", back.getUserCookie());
        assertEquals(42L, back.getYyuid());
        assertEquals("u=1;", back.getUdbCookie());
        assertNull(LoginUtils.getLoginResultFromIntent(new Intent()));
    }
}
