/*
 * Collects a nickname and gender for an account that needs activation and sends them through
 * LoginClient.activateUser, along with the id and cookie from the launch intent. Every input
 * change and the processing flag feed updateView. It disables the fields while a request runs and
 * enables submit only once a gender is chosen and a nickname entered. On success the user is
 * returned to the caller with RESULT_OK and the screen finishes; on error the form is re-enabled
 * and the message shown. Gender is picked from a full-screen popup that is built once and reused.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.login.internal.LoginClient;
import com.duowan.login.internal.LoginUtils;
import com.duowan.login.view.ClearableEditText;

public class ActivateUserActivity extends LoginBaseActivity implements View.OnClickListener,
        ClearableEditText.OnClearTextListener {

    /**
     * Extra keys written by getActivateUserIntent and read back in onCreate.
     */
    public static final String YYUID = "com.duowan.bbs.login.YYUID";

    public static final String UDB_COOKIE = "com.duowan.bbs.login.UDB_COOKIE";

    private ClearableEditText nicknameEditText;

    private TextView genderTextView;

    private ClearableEditText emailEditText;

    private Button submitButton;

    private long yyuid;

    private String userCookie;

    /**
     * 0 until a choice is made, then 1 for male and 2 for female; submit stays disabled while it
     * is 0.
     */
    private int gender;

    /**
     * True from submit until an error comes back; on success it stays set because the screen
     * finishes.
     */
    private boolean processing;

    private View popupView;

    private PopupWindow popupWindow;

    /**
     * A missing id extra reads back as 0 and a missing cookie as null in onCreate.
     */
    public static Intent getActivateUserIntent(Context context, long yyuid, String udbCookie) {
        Intent intent = new Intent(context, ActivateUserActivity.class);
        intent.putExtra(YYUID, yyuid);
        intent.putExtra(UDB_COOKIE, udbCookie);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_user);

        yyuid = getIntent().getLongExtra(YYUID, 0);
        userCookie = getIntent().getStringExtra(UDB_COOKIE);

        gender = 0;

        // Every keystroke in either field re-runs updateView, so the clear icon and submit state
        // follow the text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateView();
            }
        };

        findViewById(R.id.iv_back).setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        nicknameEditText = (ClearableEditText) findViewById(R.id.et_nickname);
        nicknameEditText.setOnClearTextListener(this);
        nicknameEditText.addTextChangedListener(textWatcher);
        nicknameEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        genderTextView = (TextView) findViewById(R.id.tv_gender);
        genderTextView.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        genderTextView.setOnClickListener(this);

        emailEditText = (ClearableEditText) findViewById(R.id.et_email);
        emailEditText.setOnClearTextListener(this);
        emailEditText.addTextChangedListener(textWatcher);
        emailEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.iv_back) {

            hideSoftInput();
            onBackPressed();

        } else if (viewId == R.id.tv_gender) {

            hideSoftInput();
            toggleGenderPopup();

        } else if (viewId == R.id.btn_submit) {

            submit();

        } else if (viewId == R.id.tv_male) {

            gender = 1;
            genderTextView.setText(R.string.male);
            // Choosing closes the popup, and updateView may then enable submit if a nickname is
            // present.
            toggleGenderPopup();
            updateView();
        } else if (viewId == R.id.tv_female) {

            gender = 2;
            genderTextView.setText(R.string.female);
            toggleGenderPopup();
            updateView();
        } else if (viewId == R.id.fl_popup || viewId == R.id.tv_cancel) {

            toggleGenderPopup();
        }
    }

    @Override
    public boolean onClearText(View v) {
        int viewId = v.getId();
        if (viewId == R.id.et_nickname) {
            nicknameEditText.setText(null);
            updateView();
        } else if (viewId == R.id.et_email) {
            emailEditText.setText(null);
            updateView();
        }
        return true;
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.activity_activate_user_bg;
    }

    /**
     * Built on first use and reused after that; with no dismiss listener, closing it by cancel or
     * an outside tap leaves the gender as it was.
     */
    private void toggleGenderPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_gender, null, false);

            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_male).setOnClickListener(this);
            popupView.findViewById(R.id.tv_female).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);

            // The popup covers the whole window.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.login_popup_bg)));

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    private void submit() {
        hideSoftInput();
        // Fields and submit are disabled before the call, so a second tap cannot send again while
        // the request runs.
        processing = true;
        updateView();

        LoginClient.activateUser(nicknameEditText.getText().toString(), gender, yyuid, userCookie, new LoginClient.LoginListener() {
            @Override
            public void onActivationRequired(long yyuid, String udbCookie) {

            }

            @Override
            public void onComplete(LoginUser user) {
                // The user is packed by LoginUtils into the result intent the caller reads.
                setResult(RESULT_OK, LoginUtils.generateLoginResult(user));
                finish();
            }

            @Override
            public void onError(int errorType, String errorMessage, String picId, byte[] picData) {
                // Re-enables the form so the user can correct the input and retry.
                processing = false;
                updateView();
                Toast.makeText(ActivateUserActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void hideSoftInput() {
        // With no focused view there is no window token, so nothing is hidden.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private void updateView() {
        nicknameEditText.setEnabled(!processing);
        // The clear icon shows only while the field has text; 0 removes the drawable.
        nicknameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, nicknameEditText.getText().length() > 0 ? R.drawable.login_delete : 0, 0);

        genderTextView.setEnabled(!processing);

        emailEditText.setEnabled(!processing);
        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, emailEditText.getText().length() > 0 ? R.drawable.login_delete : 0, 0);

        // For example, nickname "a" with gender 2 enables submit, while gender 0 keeps it off
        // whatever the text; email plays no part.
        submitButton.setEnabled(!processing && gender > 0 && !TextUtils.isEmpty(nicknameEditText.getText()));
    }
}
