package com.yy.android.udbopensdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the YY udb sign-in SDK (a sign-in service, not rebuilt). Its account directory
 * lives in the app's SharedPreferences file "udb_stand_in", and every answer is posted to the main
 * looper. Rules:
 * - An account's uid is derived from its lowercased name (a 9-digit number, always the same).
 * - The first password login of an account registers it with that password; later logins must
 *   give the same one. An empty account or password answers resCode 4, a wrong password resCode 3.
 * - After 3 wrong passwords in a row the account needs a picture code: a login without one
 *   answers resCode 1 with a new picture, a wrong code resCode 10 with a new picture. The 4 digits
 *   are drawn on the PNG and written to the log (tag "OpenUdbSdk"), which stands in for the
 *   user's eyes.
 * - An account named "tk&lt;type&gt;_..." (tk2_ mobile token, tk4_ hardware token, tk8_ SMS code,
 *   any other number an unknown type) answers a right password with resCode 2 and one token
 *   request of that type. The token device's code, the last 6 digits of the uid, and the SMS code
 *   that GetSMSCodeByPwd(account, password) sends, are written to the log too. The matching
 *   LoginWith*Token/SMSCode call with the right code finishes that pending login; a wrong one
 *   answers resCode 2 again.
 * - LoginWithAccountInfo signs in the account named by the account info (third-party sign-in).
 * - ShortcutLogin and ExchangeTicketByte answer for a uid that has signed in on this device;
 *   others get resCode 6 and an empty ticket. A ticket is the bytes of
 *   "udb:&lt;uid&gt;:&lt;appId&gt;:&lt;millis&gt;".
 * - A success carries {"cookie":{"username":..,"yyuid":..,"udb_oar":..}}, udb_oar new each login.
 */
public enum OpenUdbSdk {
    INSTANCE;

    private static final String TAG = "OpenUdbSdk";
    private static final int MAX_WRONG_PASSWORDS = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private SharedPreferences store;

    // The login waiting for its second step, and the challenge it was given.
    private String pendingAccount;
    private int pendingTokenType;
    private String pendingCode;
    private String picAccount;
    private String picId;
    private String picCode;

    public void init(Context context) {
        store = context.getSharedPreferences("udb_stand_in", Context.MODE_PRIVATE);
    }

    public void LoginWithPassword(String user, String pwd, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        LoginWithPassword(user, pwd, null, null, appIds, ts, ref, listener);
    }

    public synchronized void LoginWithPassword(String user, String pwd, String picId, String picCode, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        if (store == null) {
            fail(listener, "not initialised");
            return;
        }
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            answer(listener, new LoginAck2(4, "账号或密码不能为空"));
            return;
        }
        String account = user.toLowerCase(Locale.US);
        int wrong = store.getInt("wrong:" + account, 0);
        if (wrong >= MAX_WRONG_PASSWORDS) {
            if (TextUtils.isEmpty(picId)) {
                answer(listener, picture(new LoginAck2(1, "请输入验证码"), account));
                return;
            }
            if (!picId.equals(this.picId) || !account.equals(picAccount) || !this.picCode.equalsIgnoreCase(picCode)) {
                answer(listener, picture(new LoginAck2(10, "验证码错误"), account));
                return;
            }
            this.picId = null;
        }
        String saved = store.getString("pwd:" + account, null);
        if (saved != null && !saved.equals(pwd)) {
            store.edit().putInt("wrong:" + account, wrong + 1).apply();
            answer(listener, new LoginAck2(3, "账号或密码错误"));
            return;
        }
        store.edit().putString("pwd:" + account, pwd).putInt("wrong:" + account, 0).apply();
        int tokenType = tokenType(account);
        if (tokenType > 0) {
            pendingAccount = account;
            pendingTokenType = tokenType;
            pendingCode = null;
            if (tokenType == 2 || tokenType == 4) {
                pendingCode = String.format(Locale.US, "%06d", uid(account) % 1000000);
                Log.i(TAG, "token of " + account + " shows " + pendingCode);
            }
            answer(listener, tokenRequest(tokenType));
            return;
        }
        answer(listener, success(account));
    }

    public synchronized void LoginWithAccountInfo(String accountType, String accountInfo, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        if (TextUtils.isEmpty(accountInfo)) {
            answer(listener, new LoginAck2(4, "账号信息为空"));
            return;
        }
        answer(listener, success(accountInfo.toLowerCase(Locale.US)));
    }

    public void LoginWithMobileToken(String token, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        secondStep(2, token, listener);
    }

    public void LoginWithHWToken(String token, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        secondStep(4, token, listener);
    }

    public void LoginWithSMSCode(String code, String[] appIds, String[] ts, Object ref, OnResultListener listener) {
        secondStep(8, code, listener);
    }

    private synchronized void secondStep(int tokenType, String code, OnResultListener listener) {
        if (pendingAccount == null || pendingTokenType != tokenType) {
            answer(listener, new LoginAck2(5, "请先用密码登录"));
        } else if (pendingCode == null || !pendingCode.equals(code)) {
            answer(listener, tokenRequest(tokenType));
        } else {
            String account = pendingAccount;
            pendingAccount = null;
            answer(listener, success(account));
        }
    }

    public synchronized void GetSMSCodeByPwd(String account, String pwd, Object ref, OnResultListener listener) {
        String name = account == null ? "" : account.toLowerCase(Locale.US);
        String saved = store == null ? null : store.getString("pwd:" + name, null);
        if (saved == null || !saved.equals(pwd)) {
            answer(listener, new SendSmsCodeAck2(3, "账号或密码错误"));
            return;
        }
        if (!name.equals(pendingAccount) || pendingTokenType != 8) {
            answer(listener, new SendSmsCodeAck2(7, "该账号无需短信验证"));
            return;
        }
        pendingCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
        Log.i(TAG, "SMS to " + name + ": " + pendingCode);
        answer(listener, new SendSmsCodeAck2(0, "成功"));
    }

    public synchronized void refreshIdentifyCode(OnResultListener listener) {
        if (picAccount == null) {
            fail(listener, "no picture code pending");
            return;
        }
        LoginAck2 ack = picture(new LoginAck2(1, null), picAccount);
        answer(listener, new GetPicCodeAck(ack.picId, ack.picData));
    }

    public synchronized void ShortcutLogin(long yyuid, String[] appIds, String[] ts, OnResultListener listener) {
        String account = store == null ? null : store.getString("uid:" + yyuid, null);
        answer(listener, account == null ? new LoginAck2(6, "该账号未在本机登录") : success(account));
    }

    /** Synchronous, like the real call. */
    public synchronized JumpCode ExchangeTicketByte(long yyuid, String appId) {
        if (store == null || store.getString("uid:" + yyuid, null) == null)
            return new JumpCode(new byte[0]);
        String ticket = "udb:" + yyuid + ":" + appId + ":" + System.currentTimeMillis();
        return new JumpCode(ticket.getBytes(Charset.forName("UTF-8")));
    }

    private LoginAck2 success(String account) {
        long uid = uid(account);
        store.edit().putString("uid:" + uid, account).apply();
        LoginAck2 ack = new LoginAck2(0, "成功");
        ack.yyuid = uid;
        try {
            JSONObject cookie = new JSONObject()
                    .put("username", account)
                    .put("yyuid", String.valueOf(uid))
                    .put("udb_oar", Long.toHexString(uid * 31 + System.nanoTime()) + Integer.toHexString(random.nextInt()));
            ack.loginData.cookie = new JSONObject().put("cookie", cookie).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ack;
    }

    private static LoginAck2 tokenRequest(int tokenType) {
        LoginAck2 ack = new LoginAck2(2, tokenType == 8 ? "请输入短信验证码" : "请输入动态口令");
        ack.dynamicTokenReqs.add(new LoginAck2.DynamicTokenReq(tokenType));
        return ack;
    }

    /** Draws a new 4-digit code for the account on a PNG and remembers it. */
    private LoginAck2 picture(LoginAck2 ack, String account) {
        picAccount = account;
        picId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        picCode = String.format(Locale.US, "%04d", random.nextInt(10000));
        Log.i(TAG, "picture " + picId + " shows " + picCode);
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x33, 0x33, 0x99));
        paint.setTextSize(32);
        canvas.drawText(picCode, 18, 36, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ack.picId = picId;
        ack.picData = out.toByteArray();
        return ack;
    }

    private static int tokenType(String account) {
        if (!account.startsWith("tk") || account.indexOf('_') < 3)
            return 0;
        try {
            return Integer.parseInt(account.substring(2, account.indexOf('_')));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long uid(String account) {
        long h = 1125899906842597L;
        for (int i = 0; i < account.length(); i++)
            h = 31 * h + account.charAt(i);
        return 100000000L + (h & Long.MAX_VALUE) % 900000000L;
    }

    private void answer(final OnResultListener listener, final IUdbResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private void fail(final OnResultListener listener, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(error);
            }
        });
    }
}
