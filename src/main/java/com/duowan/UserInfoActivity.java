/*
 * Shows and edits the signed-in user's profile. The save button and the avatar picker only start
 * ApiClient or ApiClient2 requests. Their results come back as EventBus events, handled on the
 * main thread, and those handlers update the views. onResume rereads the login state on every
 * resume and closes the screen if nobody is signed in.
 */
package com.duowan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.api.ApiClient;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.helper.SelectImageHelper;
import com.duowan.login.LoginController;
import com.duowan.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

/**
 * The signed-in user's profile: avatar and nickname (both editable) and the account manager.
 */
public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mNicknameTextView;
    private EditText mNicknameEditText;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mNicknameTextView = (TextView) findViewById(R.id.tv_nickname);
        mNicknameEditText = (EditText) findViewById(R.id.et_nickname);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_avatar).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.ll_account_manager).setOnClickListener(this);
        // Registered for the whole lifetime rather than only while visible, so a reply that
        // arrives while the image picker or the account manager is in front still reaches the
        // handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account manager may have switched or signed out the user.
        if (!LoginStatus.getLoginUser().isLogin()) {
            finish();
            return;
        }
        // The text is built from the USER_NAME preference key, with the login's user name as the
        // second argument. It is reread on every resume, so a change made on another screen shows
        // up.
        mNicknameTextView.setText(AppPreferencesHelper.loadStringPreferenceByKey(
                AppPreferencesHelper.USER_NAME, LoginStatus.getLoginUser().getUserName()));
        showAvatar();
    }

    /**
     * Loads the big avatar for the current user id. The URL is built only from the id and the
     * "big" size, so a newly uploaded picture shows only after its cached image is cleared (see
     * the EditProfileEvent handler).
     */
    private void showAvatar() {
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(
                StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "big"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_save:
                // Blank or whitespace-only input sends nothing. The field keeps the typed text
                // until the success event clears it.
                String nickname = mNicknameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(nickname)) {
                    ApiClient.editUserNickname(nickname);
                }
                break;
            case R.id.ll_account_manager:
                startActivity(LoginController.getAccountManagerIntent(this));
                break;
            case R.id.iv_avatar:
                // The callback routes the picker's intents through this activity so that
                // onActivityResult gets their results. A chosen image is sent as the new avatar,
                // with null as the first argument to editUserProfile.
                SelectImageHelper.init(this, new SelectImageHelper.SelectImageCallback() {
                    @Override
                    public void startForResult(Intent intent, int requestCode) {
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void selectImage(String imagePath) {
                        ApiClient2.editUserProfile(null, imagePath);
                    }
                }).toggleUpdateAvatarPopup();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to the SelectImageHelper instance set
        // up by init in onClick.
        SelectImageHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the cached avatar for this user id is dropped before reloading; otherwise the
     * unchanged URL would keep showing the old picture.
     */
    public void onEventMainThread(EditProfileEvent event) {
        if (event.isSuccess()) {
            AppContext.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
            showAvatar();
        }
    }

    /**
     * Success shows the nickname the request carried, not one read back from the server. Failure
     * toasts the server's message only when a reply with a non-empty msg came back; a failure with
     * an exception (rsp null) shows nothing.
     */
    public void onEventMainThread(EditNicknameEvent event) {
        if (event.isSuccess()) {
            mNicknameTextView.setText(event.nickname);
            mNicknameEditText.setText("");
            AppToast.makeText(this, getString(R.string.nickname_changed), Toast.LENGTH_SHORT).show();
        } else if (event.rsp != null && !TextUtils.isEmpty(event.rsp.msg)) {
            AppToast.makeText(this, event.rsp.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
