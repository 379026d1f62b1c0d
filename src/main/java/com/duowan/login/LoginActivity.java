/*
 * Runs the login screen: account and password fields, a verification-code area and three
 * third-party sign-in buttons. Every login request reports back through the shared listener field.
 * On error, updateCode stores errorType and picId, so the next login() call takes the matching
 * verification path. When activation is required, ActivateUserActivity is started for a result,
 * and that result also ends in complete(). The processing flag is set by startLogin and cleared on
 * failure; updateView reads it to keep the inputs and button disabled while a request runs, and
 * success hands the user to LoginController and finishes with RESULT_OK.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.login.internal.LoginClient;
import com.duowan.login.internal.LoginUtils;
import com.duowan.login.internal.ThirdPartClient;
import com.duowan.login.view.ClearableEditText;

import duowan.com.sharesdk.BaseThirdPartActivity;

public class LoginActivity extends BaseThirdPartActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {

    /**
     * Request code for the activation screen; onActivityResult only handles results carrying this
     * code.
     */
    private static final int RC_ACTIVATE_USER = 1;

    private ClearableEditText accountEditText;
    private ClearableEditText passwordEditText;
    private EditText codeEditText;
    private Button loginButton;
    private View codeContainer;
    private ImageView codeImageView;
    private TextView codeText;

    /**
     * True from startLogin until a request fails or activation returns; updateView uses it to lock
     * the inputs against a second submission.
     */
    private boolean processing;
    /**
     * Set by each startLogin and null before the first one, so dismissDialog must null-check it.
     */
    private LoginProgressDialogFragment dialogFragment;
    /**
     * Last error type reported by LoginClient; 0 means no extra code is needed, and login()
     * switches on this value to pick its request.
     */
    private int errorType;
    /**
     * Picture-code identifier from the last error, sent back with the typed code in the
     * picture-code branch of login().
     */
    private String picId;

    /**
     * Meant for startActivityForResult callers, because complete() sets RESULT_OK with a result
     * intent built from the logged-in user.
     */
    public static Intent getLoginIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        accountEditText = (ClearableEditText) findViewById(R.id.et_account);
        accountEditText.setOnClearTextListener(this);
        accountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A new account makes any pending verification stale: updateCode(0, ...) hides the
            // code area, and the next login() falls back to plain account and password. Passing
            // null picData is harmless here because 0 matches no case in the switch.
            @Override
            public void afterTextChanged(Editable s) {
                updateCode(0, null, null);
                updateView();
            }
        });
        accountEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        passwordEditText = (ClearableEditText) findViewById(R.id.et_password);
        passwordEditText.setOnClearTextListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Password edits only refresh the button state; a pending verification requirement is
            // kept.
            @Override
            public void afterTextChanged(Editable s) {
                updateView();
            }
        });
        passwordEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        codeContainer = findViewById(R.id.ll_code);
        codeEditText = (EditText) findViewById(R.id.et_code);
        codeImageView = (ImageView) findViewById(R.id.iv_code);
        codeImageView.setOnClickListener(this);
        codeText = (TextView) findViewById(R.id.tv_code);
        codeText.setOnClickListener(this);

        // Both fields start empty, so this leaves the login button disabled until both have text.
        updateView();

        LoginClient.init(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing processing before complete() matters: if complete() does not finish the
        // activity, the inputs become usable again.
        if (requestCode == RC_ACTIVATE_USER) {
            processing = false;
            updateView();

            LoginUser user = LoginUtils.getLoginResultFromIntent(data);
            complete(user);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are forwarded to ARTPermissionManager, since nothing else here
        // handles them.
        ARTPermissionManager.newInstance(this).handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_register) {
            LoginWebActivity.start(this, "https://signup.example/reg/wap/reg4Wap.do?appid=APP_ID&mode=wap&action=2", getString(R.string.register));
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_forget_password) {
            LoginWebActivity.start(this, "https://account.example/p/pwd/fgt/m/index.do", getString(R.string.forget_password));
        } else if (id == R.id.iv_code) {
            changeCode();
        } else if (id == R.id.tv_code) {
            getSmsCode();
        } else if (id == R.id.iv_wechat) {
            loginWX();
        } else if (id == R.id.iv_weibo) {
            loginWB();
        } else if (id == R.id.iv_qq) {
            loginQQ();
        }
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.login_white;
    }

    /**
     * Clearing the account field also fires its TextWatcher, which resets the verification state.
     * True is returned for every view, including ones with other ids.
     */
    @Override
    public boolean onClearText(View v) {
        int id = v.getId();
        if (id == R.id.et_account) {
            accountEditText.setText(null);
            updateView();
        } else if (id == R.id.et_password) {
            passwordEditText.setText(null);
            updateView();
        }
        return true;
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    private void hideSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each third-party flow has two steps. The first call returns a code or token; if it is empty,
     * nothing happens and no progress dialog appears. Otherwise startLogin runs, and the value is
     * exchanged through ThirdPartClient using the shared listener. From there, errors, activation
     * and success follow the same path as password login.
     */
    private void loginWX() {
        ThirdPartClient.loginWX(this, new ThirdPartClient.LoginListener() {
            @Override
            public void onComplete(String code) {
                if (!TextUtils.isEmpty(code)) {
                    startLogin();
                    ThirdPartClient.authorization(code, listener);
                }
            }
        });
    }

    private void loginQQ() {
        ThirdPartClient.loginQQ(this, new ThirdPartClient.LoginListener() {
            @Override
            public void onComplete(String accessToken) {
                if (!TextUtils.isEmpty(accessToken)) {
                    startLogin();
                    ThirdPartClient.loginQQ(accessToken, listener);
                }
            }
        });
    }

    private void loginWB() {
        ThirdPartClient.loginWB(this, new ThirdPartClient.LoginListener() {
            @Override
            public void onComplete(String code) {
                if (!TextUtils.isEmpty(code)) {
                    startLogin();
                    ThirdPartClient.loginWB(code, listener);
                }
            }
        });
    }

    /**
     * Order matters: the keyboard is hidden and a new progress dialog is shown before processing
     * is set, so updateView locks the fields in the same step.
     */
    private void startLogin() {
        hideSoftInput();
        dialogFragment = LoginProgressDialogFragment.newInstance();
        dialogFragment.showDialog(this);
        processing = true;
        updateView();
    }

    /**
     * The request depends on the last error. For example, after ERROR_SMS_CODE, pressing login
     * sends only the code field's text through loginUdbWithSmsCode. After ERROR_PIC_CODE, it
     * resends account and password together with picId and the typed code. With errorType 0 or an
     * unlisted type, only account and password are sent.
     */
    private void login() {
        startLogin();
        switch (errorType) {
            case LoginClient.ERROR_PIC_CODE:
                LoginClient.loginUdb(accountEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        picId, codeEditText.getText().toString(), listener);
                break;
            case LoginClient.ERROR_MOBILE_TOKEN:
                LoginClient.loginUdbWithMobileToken(codeEditText.getText().toString(), listener);
                break;
            case LoginClient.ERROR_HW_TOKEN:
                LoginClient.loginUdbWithHWToken(codeEditText.getText().toString(), listener);
                break;
            case LoginClient.ERROR_SMS_CODE:
                LoginClient.loginUdbWithSmsCode(codeEditText.getText().toString(), listener);
                break;
            default:
                LoginClient.loginUdb(accountEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        listener);
                break;
        }
    }

    private void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
    }

    /**
     * Success requires a non-null user whose isLogin() is true. The user is then registered with
     * LoginController, the result intent is set and the screen closes. Any other outcome only
     * re-enables the UI and leaves the verification state as it was.
     */
    private void complete(LoginUser loginUser) {
        dismissDialog();
        if (loginUser != null && loginUser.isLogin()) {
            LoginController.getInstance().login(loginUser);
            setResult(RESULT_OK, LoginUtils.generateLoginResult(loginUser));
            finish();
        } else {
            processing = false;
            updateView();
        }
    }

    /**
     * Only onError does anything: the type, new picId and image bytes it receives go straight to
     * updateCode, which replaces the shown picture.
     */
    private void changeCode() {
        LoginClient.refreshIdentifyCode(new LoginClient.LoginListener() {
            @Override
            public void onComplete(LoginUser loginUser) {

            }

            @Override
            public void onActivationRequired(long yyuid, String userTicket) {

            }

            @Override
            public void onError(int errorType, String errorMessage, String picId, byte[] picData) {
                updateCode(errorType, picId, picData);
            }
        });
    }

    /**
     * Asks for an SMS code using the current account and password. Only onError gives feedback, as
     * a toast, and the processing flag and dialog are never touched.
     */
    private void getSmsCode() {
        LoginClient.getSmsCode(accountEditText.getText().toString(),
                passwordEditText.getText().toString(),
                new LoginClient.LoginListener() {

                    @Override
                    public void onComplete(LoginUser loginUser) {

                    }

                    @Override
                    public void onActivationRequired(long yyuid, String userTicket) {

                    }

                    @Override
                    public void onError(int errorType, String errorMessage, String picId, byte[] picData) {
                        Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 根据不同的错误类型显示错误视图
     */
    private void updateCode(int errorType, String picId, byte[] picData) {
        // Stored first so the next login() reads the new type; the code field is cleared on every
        // call, so a stale code is never resent.
        this.errorType = errorType;
        this.picId = picId;
        codeEditText.setText("");
        switch (errorType) {
            case LoginClient.ERROR_PIC_CODE:
                codeEditText.setHint(R.string.code_hint);
                // Marking the bitmap as default density lets Android scale it up on denser screens
                // rather than drawing it at raw pixel size.
                Bitmap bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length);
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                codeImageView.setImageBitmap(bitmap);
                codeImageView.setVisibility(View.VISIBLE);
                codeText.setVisibility(View.GONE);
                break;
            case LoginClient.ERROR_MOBILE_TOKEN:
                codeEditText.setHint(R.string.code_mobile_token_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case LoginClient.ERROR_HW_TOKEN:
                codeEditText.setHint(R.string.code_hw_token_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case LoginClient.ERROR_SMS_CODE:
                codeEditText.setHint(R.string.code_sms_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.VISIBLE);
                break;
        }
        // The code area is hidden only for 0 and ERROR_GENERAL. Any other type shows it, including
        // types missing from the switch, which keep the previous hint and image state.
        codeContainer.setVisibility(errorType == 0
                || errorType == LoginClient.ERROR_GENERAL ? View.GONE : View.VISIBLE);
    }

    /**
     * 根据用户输入显示不同的登录按钮状态
     * Get login button to be clickable only if username and password is not null.
     */
    private void updateView() {
        accountEditText.setEnabled(!processing);
        // A delete icon is drawn at the right of each field only while it holds text; for example,
        // "a" shows login_delete_selector and an empty field gets resource 0, meaning no drawable.
        accountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                accountEditText.getText().length() > 0 ? R.drawable.login_delete_selector : 0, 0);
        passwordEditText.setEnabled(!processing);
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                passwordEditText.getText().length() > 0 ? R.drawable.login_delete_selector : 0, 0);
        // The verification code is not part of this check, so login can be pressed while the code
        // field is empty.
        loginButton.setEnabled(!processing && !TextUtils.isEmpty(accountEditText.getText())
                && !TextUtils.isEmpty(passwordEditText.getText()));
    }

    private Bitmap getAppIconBitmap() {
        try {
            // Returns null if the app icon is not a BitmapDrawable, because the failed cast is
            // caught.
            Bitmap bitmap = ((BitmapDrawable) getApplicationInfo().loadIcon(getPackageManager())).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Shared by password, verification-code and third-party logins, so all of them end in the same
     * three callbacks.
     */
    LoginClient.LoginListener listener = new LoginClient.LoginListener() {
        @Override
        public void onError(int error, String errorMsg, String picId, byte[] picData) {
            // The dialog is closed and the code state recorded before processing is cleared, so
            // updateView runs against the new error state.
            dismissDialog();
            updateCode(error, picId, picData);
            processing = false;
            updateView();
            Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onActivationRequired(long yyuid, String userTicket) {
            // Processing stays true here, which keeps the inputs locked until onActivityResult
            // clears it.
            dismissDialog();
            final Intent intent = ActivateUserActivity.getActivateUserIntent(LoginActivity.this, yyuid, userTicket);
            startActivityForResult(intent, RC_ACTIVATE_USER);
        }

        @Override
        public void onComplete(LoginUser loginUser) {
            complete(loginUser);
        }
    };
}
