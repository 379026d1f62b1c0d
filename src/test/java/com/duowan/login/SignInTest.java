/*
 * Drives LoginClient.loginUdb against the local server and catches its callback in a Result, whose
 * await loops through Events.until until one of the three answers is recorded. The server starts
 * before each test and stops after it, so every test signs in against a freshly started server.
 */
package com.duowan.login;

import static org.junit.Assert.assertEquals;

import com.duowan.Events;
import com.duowan.login.internal.LoginClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/**
 * Sign-in as the app's login screens drive it: the YY stand-in's ticket goes to AppContext's
 * backend (verifyToken, activateUser), which asks the forum on the local server for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** What LoginClient reports back to the login screen. */
    public static class Result implements LoginClient.LoginListener {
        /**
         * Set by onComplete; answered treats any non-null user as a finished sign-in.
         */
        public LoginUser user;
        public String error;
        /**
         * Recorded together with the cookie when the account needs activation; only a nonzero id
         * counts as an answer.
         */
        public long activateYyuid;
        public String activateCookie;

        @Override
        public void onError(int errorCode, String error, String picId, byte[] picData) {
            this.error = error;
        }

        @Override
        public void onComplete(LoginUser result) {
            user = result;
        }

        @Override
        public void onActivationRequired(long yyuid, String cookie) {
            activateYyuid = yyuid;
            activateCookie = cookie;
        }

        /**
         * A callback to onActivationRequired with yyuid 0 would not count here, and await would
         * keep waiting.
         */
        boolean answered() {
            return user != null || error != null || activateYyuid != 0;
        }

        /**
         * Returns this so login can hand back the same Result it passed to the client.
         */
        Result await() {
            Events.until(new Events.Condition() {
                @Override
                public boolean done() {
                    return answered();
                }
            });
            return this;
        }
    }

    static Result login(String account) {
        Result result = new Result();
        // Every account signs in with the same password; only the account name differs between
        // calls.
        LoginClient.loginUdb(account, "secret", result);
        return result.await();
    }

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void noNetworkFailsTheSignIn() throws Exception {
        Events.cutNetwork();
        // With the network cut, the client has to report through onError, because await returns
        // only once some answer is recorded.
        assertEquals("登录失败", login("newcomer").error);
    }
}
