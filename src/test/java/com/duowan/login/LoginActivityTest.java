/*
 * Drives the login screen end to end under Robolectric: password login, the picture, SMS and token
 * second steps, activating a new account, third-party sign-in, and the register and
 * forgotten-password pages. A test that registers on the default EventBus gets each
 * LoginUserChangedEvent added to events, and every test unregisters afterwards. waitForToast
 * clears the last toast and waits for a new one, so each call sees only the toast from the step
 * just taken. lastLogged scans the sign-in client's log tag for the codes shown to the user.
 */
package com.duowan.login;

import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.Events;
import com.duowan.login.internal.LoginUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginTestCase {

    /**
     * Filled by onEventMainThread; only its last entry is checked.
     */
    private final List<LoginUserChangedEvent> events = new ArrayList<>();

    /**
     * EventBus finds this method by its name and runs it on the main thread for each
     * LoginUserChangedEvent while the test is registered.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        events.add(event);
    }

    /**
     * Without this, a test that registered would leave this object on the shared default bus.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void passwordLoginSignsInTheUser() throws Exception {
        signIn("alice", "alice");
        // Registering after signIn keeps that earlier change out of events, so the last entry
        // comes from the screen's own login and must carry the final user.
        EventBus.getDefault().register(this);
        LoginActivity activity = startLogin();
        submit(activity, "alice", "secret");
        awaitFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LoginUser result = LoginUtils.getLoginResultFromIntent(shadowOf(activity).getResultIntent());
        LoginUser user = LoginStatus.getLoginUser();
        assertTrue(user.isLogin());
        assertEquals(user.getUserId(), result.getUserId());
        // A signed-in user has a positive id.
        assertTrue(user.getUserId() > 0);
        assertEquals(user, events.get(events.size() - 1).loginUser);
        // the session's cookies reach the web views and HttpURLConnection
        String cookie = CookieManager.getInstance().getCookie("portal.example");
        assertTrue(cookie, cookie.contains("username=alice"));
        assertTrue(CookieHandler.getDefault().get(URI.create("http://portal.example/"),
                Collections.<String, List<String>>emptyMap()).toString().contains("username=alice"));
    }

    /**
     * The picture code asked for after wrong passwords (refreshed once) and the SMS code each lead
     * to the signed-in user.
     */
    @Test
    public void secondStepsLeadToTheSignedInUser() {
        signIn("bob", "bob");
        LoginActivity activity = startLogin();
        // Four wrong passwords in a row make the server ask for a picture code; each try waits for
        // its error toast so the attempts do not overlap.
        for (int i = 0; i < 4; i++) {
            submit(activity, "bob", "wrong");
            waitForToast();
        }
        View codeRow = activity.findViewById(R.id.ll_code);
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        final ImageView picture = (ImageView) activity.findViewById(R.id.iv_code);
        final Drawable first = picture.getDrawable();
        // Tapping the picture refreshes it; the wait compares Drawable objects by reference, so
        // any new image ends it.
        picture.performClick();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return picture.getDrawable() != first;
            }
        }, TIMEOUT_MS);
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        ((EditText) activity.findViewById(R.id.et_code)).setText(lastLogged("shows (\\d{4})"));
        activity.findViewById(R.id.btn_login).performClick();
        awaitFinishing(activity);
        // The result intent carries the same yyuid as the user now signed in.
        assertEquals(LoginStatus.getLoginUser().getYyuid(), LoginUtils.getLoginResultFromIntent(shadowOf(activity).getResultIntent()).getYyuid());

        activity = startLogin();
        // A name starting tk8_ gets the SMS second step, as the error test below also shows.
        submit(activity, "tk8_carol", "pw");
        waitForToast();
        TextView smsButton = (TextView) activity.findViewById(R.id.tv_code);
        assertEquals(View.VISIBLE, smsButton.getVisibility());
        smsButton.performClick();
        // The success toast means the SMS was sent, and only then is the six-digit code in the
        // log.
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return "成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }, TIMEOUT_MS);
        ((EditText) activity.findViewById(R.id.et_code)).setText(lastLogged("SMS to tk8_carol: (\\d{6})"));
        activity.findViewById(R.id.btn_login).performClick();
        finish(activity, "carol");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A new account is activated: a member's nickname is refused, a free one signs the user in. */
    @Test
    public void newAccountIsActivatedWithAFreeNickname() {
        final LoginActivity login = startLogin();
        submit(login, "newbie", "pw");
        // A one-element array lets the anonymous Condition hand the intent out, since it may only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                // getNextStartedActivity removes the intent it returns, so it is kept here rather
                // than read again.
                started[0] = shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        }, TIMEOUT_MS);
        Intent intent = started[0];
        // The first nickname is already taken, so the screen refuses it with a toast and stays
        // open.
        ActivateUserActivity activate = activate(intent, "卡组达人");
        assertEquals("用户名“卡组达人”已被使用", waitForToast());
        assertFalse(activate.isFinishing());
        ((EditText) activate.findViewById(R.id.et_nickname)).setText("新手上路");
        activate.findViewById(R.id.btn_submit).performClick();
        awaitFinishing(activate);
        // The activation result is passed back to the login screen by hand, which then finishes
        // with RESULT_OK and the new nickname as the user's name.
        shadowOf(login).receiveResult(intent, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("新手上路", LoginStatus.getLoginUser().getUserName());
    }

    /** Each answer LoginClient.handleLoginError tells apart shows its own code row (or none). */
    @Test
    public void loginErrorsAskForTheirSecondStep() {
        LoginActivity activity = startLogin();
        EditText code = (EditText) activity.findViewById(R.id.et_code);
        View codeRow = activity.findViewById(R.id.ll_code);

        // Each name prefix chooses a second step: tk2_ gives the mobile token hint, tk4_ the
        // hardware token hint with no SMS button, tk8_ the SMS hint with the SMS button shown.
        submit(activity, "tk2_dave", "pw");
        waitForToast();
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        assertEquals(activity.getString(R.string.code_mobile_token_hint), code.getHint().toString());

        submit(activity, "tk4_erin", "pw");
        waitForToast();
        assertEquals(activity.getString(R.string.code_hw_token_hint), code.getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_code).getVisibility());

        submit(activity, "tk8_fay", "pw");
        waitForToast();
        assertEquals(activity.getString(R.string.code_sms_hint), code.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_code).getVisibility());

        // an unknown token type and a wrong password are general errors: no code row
        submit(activity, "tk9_gus", "pw");
        assertEquals("请输入动态口令", waitForToast());
        assertEquals(View.GONE, codeRow.getVisibility());
        submit(activity, "tk2_dave", "bad");
        assertEquals("账号或密码错误", waitForToast());
        assertEquals(View.GONE, codeRow.getVisibility());
        // After these errors the login button is enabled again, so later submits still go through.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());

        // a wrong mobile token is asked again, a wrong picture code brings a new picture
        submit(activity, "tk2_dave", "pw");
        waitForToast();
        // A wrong six-digit token leaves the mobile token hint in place for another try.
        code.setText("000000");
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast();
        assertEquals(activity.getString(R.string.code_mobile_token_hint), code.getHint().toString());
        // Four more wrong passwords bring the picture code; its id is taken from the log so the
        // picture fetched after a wrong code can be told apart.
        for (int i = 0; i < 4; i++) {
            submit(activity, "tk2_dave", "bad");
            waitForToast();
        }
        String picture = lastLogged("picture (\\w+)");
        code.setText("x");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码错误", waitForToast());
        assertEquals(activity.getString(R.string.code_hint), code.getHint().toString());
        // The newest logged picture id differs after the wrong code, showing a new picture was
        // fetched, and the screen stays open.
        assertFalse(picture.equals(lastLogged("picture (\\w+)")));
        assertFalse(activity.isFinishing());
    }

    /** WeChat, QQ and Weibo each give a token that the server turns into the user's own account. */
    @Test
    public void thirdPartyLoginSignsInThroughTheServer() {
        // buttons and nicknames pair up by index; each round must sign in a yyuid not seen in
        // earlier rounds.
        int[] buttons = {R.id.iv_wechat, R.id.iv_qq, R.id.iv_weibo};
        String[] nicknames = {"wechat_fan", "qq_fan", "weibo_fan"};
        List<Long> users = new ArrayList<>();
        for (int k = 0; k < buttons.length; k++) {
            LoginActivity activity = startLogin();
            activity.findViewById(buttons[k]).performClick();
            finish(activity, nicknames[k]);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(LoginStatus.getLoginUser().isLogin());
            assertFalse(users.contains(LoginStatus.getLoginUser().getYyuid()));
            users.add(LoginStatus.getLoginUser().getYyuid());
        }
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.tv_forget_password).performClick();
        // The link starts LoginWebActivity, and building it from that intent shows which page it
        // loads.
        LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        assertEquals("https://account.example/p/pwd/fgt/m/index.do", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.tv_register).performClick();
        web = Robolectric.buildActivity(LoginWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        webView = (WebView) web.findViewById(R.id.web_view);
        assertEquals("注册", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://signup.example/reg/"));
        // the pages go on within the screen until the service sends them to its home page
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://signup.example/reg/next"));
        assertFalse(web.isFinishing());
        // Reaching the account home page is overridden, returning true and finishing the screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://account.example/"));
        assertTrue(web.isFinishing());
    }

    private static String waitForToast() {
        // Resetting first makes the wait see only a toast shown after this call; its text is
        // returned for checks.
        ShadowToast.reset();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, TIMEOUT_MS);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last value the sign-in client logged for the user to read (a code shown to them). */
    private static String lastLogged(String pattern) {
        // When nothing matches, the result stays empty; each later match replaces the earlier one,
        // so lines showing 1234 and then 5678 give 5678.
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenUdbSdk")) {
            Matcher matcher = Pattern.compile(pattern).matcher(item.msg);
            // group(1) is the part of the pattern inside its first parentheses, such as the digits
            // of a code.
            if (matcher.find()) found = matcher.group(1);
        }
        return found;
    }
}
