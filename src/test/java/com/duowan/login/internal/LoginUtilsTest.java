/*
 * Calls LoginUtils' two cookie helpers directly, under a plain Application, so the app's own
 * start-up does not run.
 */
package com.duowan.login.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
        // A JSON object without a cookie key, and text that is not JSON at all, both give the
        // empty string.
        assertEquals("", LoginUtils.getUdbCookie("{\"nocookie\":{}}"));
        assertEquals("", LoginUtils.getUdbCookie("not json"));
    }

    @Test
    public void setCookieAddsPathAndEachDomain() {
        // Results are grouped by cookie, then by domain: two cookies on two domains give four
        // headers, each with path=/ added.
        assertEquals(Arrays.asList("a=1; path=/; domain=.x", "a=1; path=/; domain=.y", "b=2; path=/; domain=.x", "b=2; path=/; domain=.y"),
                LoginUtils.getSetCookie("a=1;b=2;", Arrays.asList(".x", ".y")));
    }
}
