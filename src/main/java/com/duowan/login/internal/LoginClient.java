/*
 * Runs login through the UDB SDK by password, picture code, account info, mobile token, hardware
 * token, SMS code or shortcut, and reports each outcome to a listener supplied by the caller. init
 * sets up the SDK with the app id and a receive timeout, and may store a backend listener. Each
 * full login result passes through handleLoginError, which turns a nonzero result code into one
 * onError call; a zero code goes on to loginBackend, which either finishes locally or passes a
 * one-time ticket to the backend listener. Transport failures of the LoginListener calls are
 * posted to sHandler; other callbacks run on whatever thread delivers the SDK result.
 */
package com.duowan.login.internal;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.duowan.login.LoginUser;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;

public class LoginClient {

    /**
     * Values passed as errorCode to LoginListener.onError; only ERROR_PIC_CODE comes with a
     * picture id and picture bytes.
     */
    public static final int ERROR_GENERAL = 1;
    public static final int ERROR_PIC_CODE = 2;
    public static final int ERROR_MOBILE_TOKEN = 3;
    public static final int ERROR_HW_TOKEN = 4;
    public static final int ERROR_SMS_CODE = 5;

    /**
     * Base of the forgot-password URL below.
     */
    public static final String YY_BUSIURL = "https://aq.yy.com/";
    public static final String YY_REGISTER_URL = "https://zc.yy.com/reg/wap/reg4Wap.do?appid=YOUR_YY_APP_ID&mode=wap&action=2";
    public static final String YY_FORGET_PASSWORD_URL = YY_BUSIURL + "p/pwd/fgt/m/index.do";
    /**
     * Given to UdbConfig in init, sent as the single app id on every SDK login call, and passed to
     * the ticket exchange and the backend listener.
     */
    public static final String YY_APP_ID = "YOUR_YY_APP_ID";

    /**
     * Set only by the first init call, and only when its listener is non-null; while it is null,
     * loginBackend finishes locally and activateUser does nothing.
     */
    private static LoginBackendListener loginBackendListener;

    /**
     * Server-side step after a successful UDB login: it receives the app id, yyuid, a Base64
     * one-time ticket, the raw UDB cookie JSON and the IMEI, and must report the outcome itself on
     * the LoginListener it is given.
     */
    public interface LoginBackendListener {
        void verifyToken(String appid, long yyuid, String otp, String cookie, String imei, LoginListener loginListener);

        void activateUser(String appid, String username, int gender, long yyuid, String otp, String cookie, String imei, LoginListener loginListener);
    }

    /**
     * onResult receives the cookie already flattened by LoginUtils.getUdbCookie, which may be
     * empty.
     */
    public interface ShortcutLoginListener {
        void onResult(String udbCookie);

        void onFail(String error);
    }

    /**
     * onError covers both failures and prompts for more input, such as a picture code or a token,
     * and getSmsCode also uses it to report success.
     */
    public interface LoginListener {
        void onError(int errorCode, String error, String picId, byte[] picData);

        void onComplete(LoginUser result);

        void onActivationRequired(long yyuid, String phoneNumber);
    }

    /**
     * Read and written only inside the synchronized init, so the SDK is configured at most once.
     */
    private static boolean sInit;

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread needs a Looper; every callback posted here runs on it.
     */
    private static Handler sHandler = new Handler();

    /**
     * Later calls are ignored entirely, including their listener, so the backend listener can be
     * neither replaced nor cleared after the first call, and a null listener on that call leaves
     * backend verification off.
     */
    public static synchronized void init(Context context, LoginBackendListener listener) {
        if (!sInit) {
            if (null != listener)
                loginBackendListener = listener;
            OpenUdbSdk.INSTANCE.init(context.getApplicationContext());
            UdbConfig.INSTANCE.setAppId(YY_APP_ID);
            // Receive timeout in milliseconds, which is 15 seconds.
            UdbConfig.INSTANCE.setRcvTimeOut(15000L);
            sInit = true;
        }
    }

    /**
     * Returns false only for resCode 0, letting the caller go on to loginBackend; any other code
     * makes exactly one onError call and returns true. Codes 1 and 10 ask for a picture code and
     * pass its id and bytes. Code 2 maps the type of the first dynamic token request, and an empty
     * request list falls through to ERROR_GENERAL. Example: resCode 2 whose first token type is 8
     * gives ERROR_SMS_CODE, while resCode 3 gives ERROR_GENERAL. It is called from the SDK
     * callback, so these errors are not posted to sHandler.
     */
    private static boolean handleLoginError(LoginAck2 loginAck, LoginListener loginListener) {
        if (loginAck.resCode == 0)
            return false;
        if (loginAck.resCode == 1 || loginAck.resCode == 10)
            loginListener.onError(ERROR_PIC_CODE, loginAck.getResCodeInfo(), loginAck.picId, loginAck.picData);
        else if (loginAck.resCode == 2 && loginAck.dynamicTokenReqs.size() > 0) {
            // token type: 2 = mobile token, 4 = hardware token, 8 = SMS code
            if (loginAck.dynamicTokenReqs.get(0).tokenType == 2)
                loginListener.onError(ERROR_MOBILE_TOKEN, loginAck.getResCodeInfo(), null, null);
            else if (loginAck.dynamicTokenReqs.get(0).tokenType == 4)
                loginListener.onError(ERROR_HW_TOKEN, loginAck.getResCodeInfo(), null, null);
            else if (loginAck.dynamicTokenReqs.get(0).tokenType == 8)
                loginListener.onError(ERROR_SMS_CODE, loginAck.getResCodeInfo(), null, null);
            else
                loginListener.onError(ERROR_GENERAL, loginAck.getResCodeInfo(), null, null);
        } else
            loginListener.onError(ERROR_GENERAL, loginAck.getResCodeInfo(), null, null);
        return true;
    }


    /**
     * Password login. Every SDK login call here sends YY_APP_ID with the current time in
     * milliseconds as its paired string, and a success continues through handleLoginError and
     * loginBackend.
     */
    public static void loginUdb(String username, String password, final LoginListener loginListener) {
        OpenUdbSdk.INSTANCE.LoginWithPassword(username, password, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        // The SDK result is cast to LoginAck2, so any other result type throws
                        // ClassCastException here.
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        // Only this transport failure is posted to sHandler; error codes and
                        // success reach the listener on the SDK callback thread.
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Retries a password login with picId, taken from an ERROR_PIC_CODE onError, and the code the
     * user entered; result handling is the same as in the plain password login.
     */
    public static void loginUdb(String username, String password, String picId, String picCode, final LoginListener loginListener) {
        OpenUdbSdk.INSTANCE.LoginWithPassword(username, password, picId, picCode, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * accountType and accountInfo go to the SDK unchanged; results are handled as in password
     * login.
     */
    public static void loginWithAccountInfo(String accountType, String accountInfo, final LoginListener loginListener) {

        OpenUdbSdk.INSTANCE.LoginWithAccountInfo(accountType, accountInfo, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Logs in with a mobile token; results are handled as in password login.
     */
    public static void loginUdbWithMobileToken(String mobileToken, final LoginListener loginListener) {
        OpenUdbSdk.INSTANCE.LoginWithMobileToken(mobileToken, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Logs in with a hardware token; results are handled as in password login.
     */
    public static void loginUdbWithHWToken(String hwToken, final LoginListener loginListener) {
        OpenUdbSdk.INSTANCE.LoginWithHWToken(hwToken, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Logs in with an SMS code; results are handled as in password login.
     */
    public static void loginUdbWithSmsCode(String token, final LoginListener loginListener) {
        OpenUdbSdk.INSTANCE.LoginWithSMSCode(token, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())},
                null,
                new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        LoginAck2 loginAck = (LoginAck2) iUdbResult;
                        if (!handleLoginError(loginAck, loginListener))
                            loginBackend(loginAck.yyuid, loginAck.loginData.cookie, loginListener);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Logs in by yyuid alone and bypasses handleLoginError and loginBackend: resCode 0 returns the
     * flattened UDB cookie, and any other code passes the SDK's result text to onFail. Neither
     * path is posted to sHandler.
     */
    public static void shortcutLogin(long yyuid, final ShortcutLoginListener listener) {
        OpenUdbSdk.INSTANCE.ShortcutLogin(yyuid, new String[]{YY_APP_ID}, new String[]{String.valueOf(System.currentTimeMillis())}, new OnResultListener() {
            @Override
            public void onResult(IUdbResult iUdbResult) {
                LoginAck2 loginAck = (LoginAck2) iUdbResult;
                if (loginAck.resCode == 0) {
                    // getUdbCookie returns an empty string when the cookie JSON cannot be parsed,
                    // so onResult can receive an empty cookie.
                    String udbCookie = LoginUtils.getUdbCookie(loginAck.loginData.cookie);
                    listener.onResult(udbCookie);
                } else
                    listener.onFail(loginAck.getResCodeInfo());
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * Gives no callback at all when no backend listener was stored by init. Otherwise it gets a
     * one-time ticket for yyuid directly on the calling thread and forwards it with the device
     * IMEI; the outcome arrives through the backend listener.
     */
    public static void activateUser(String username, int gender, long yyuid, String cookie, final LoginListener loginListener) {
        if (null != loginBackendListener) {
            JumpCode jumpCode = OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyuid, YY_APP_ID);
            // The ticket bytes are Base64-encoded into the otp string that the backend listener
            // expects.
            String otp = Base64Tools.encode(jumpCode.getOtps());
            loginBackendListener.activateUser(YY_APP_ID, username, gender, yyuid, otp, cookie, CommonUtils.getImei(), loginListener);
        }
    }

    /**
     * Last step of every login that reaches resCode 0. Without a backend listener it builds a
     * LoginUser with userId 0, a null name, a null user cookie and the flattened UDB cookie; for a
     * cookie of {"cookie":{"a":"1"}} that gives udbCookie "a=1;", and getCookie returns the same
     * string. With a backend listener it passes on the raw JSON cookie, not the flattened one.
     */
    private static void loginBackend(long yyuid, String cookie, final LoginListener loginListener) {
        if (null == loginBackendListener) {
            String udbCookie = LoginUtils.getUdbCookie(cookie);
            LoginUser user = new LoginUser(0, null, null, yyuid, udbCookie);
            loginListener.onComplete(user);
        } else {
            JumpCode jumpCode = OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyuid, YY_APP_ID);
            String otp = Base64Tools.encode(jumpCode.getOtps());
            loginBackendListener.verifyToken(YY_APP_ID, yyuid, otp, cookie, CommonUtils.getImei(), loginListener);
        }
    }

    /**
     * Runs on a new thread. A new picture arrives as onError with ERROR_PIC_CODE, a null message,
     * its id and its bytes, and is not posted to sHandler. An empty id or picture, or a failure,
     * produces no callback.
     */
    public static void refreshIdentifyCode(final LoginListener loginListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        GetPicCodeAck getPicCodeAck = (GetPicCodeAck) iUdbResult;
                        if (!TextUtils.isEmpty(getPicCodeAck.strInternalId) && null != getPicCodeAck.imgByte && getPicCodeAck.imgByte.length > 0) {
                            loginListener.onError(LoginClient.ERROR_PIC_CODE, null, getPicCodeAck.strInternalId, getPicCodeAck.imgByte);
                        }
                    }

                    @Override
                    public void onFail(String s) {

                    }
                });
            }
        }).start();
    }

    /**
     * Asks for an SMS code for gtel with password on a new thread. Every outcome arrives as
     * onError with ERROR_GENERAL: a nonzero resCode carries the SDK's text and success carries a
     * fixed success message, so success and failure differ only in the message. Only the transport
     * failure is posted to sHandler.
     */
    public static void getSmsCode(final String gtel, final String password, final LoginListener loginListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OpenUdbSdk.INSTANCE.GetSMSCodeByPwd(gtel, password, null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult iUdbResult) {
                        SendSmsCodeAck2 sendSmsCodeAck = (SendSmsCodeAck2) iUdbResult;
                        if (sendSmsCodeAck.resCode != 0)
                            loginListener.onError(ERROR_GENERAL, sendSmsCodeAck.getResCodeInfo(), null, null);
                        else
                            loginListener.onError(ERROR_GENERAL, "成功", null, null);
                    }

                    @Override
                    public void onFail(String s) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginListener.onError(ERROR_GENERAL, "获取短信验证码失败", null, null);
                            }
                        });
                    }
                });

            }
        }).start();
    }

}
