/*
 * Builds the personal "mine" screen: a header with nickname and avatar, an unread-message badge,
 * the cache size, notification and night-mode switches, and rows that open other screens. The
 * fragment registers with the default EventBus in onViewCreated and unregisters in onDestroyView.
 * While registered, the onEventMainThread handlers receive user info, profile, nickname, login and
 * message results and update the view. Those handlers share mUserInfo: the user info response sets
 * it, and the nickname and message handlers patch it afterwards. loginStatsChanged runs on
 * creation and on every login change; it requests fresh user info and rebinds push for the current
 * state.
 */
package com.duowan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.duowan.api.ApiClient;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.api.event.GetUserInfoEvent;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.helper.CacheHelper;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginStatus;
import com.duowan.login.LoginUserChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView mNicknameTextView;
    private SimpleDraweeView mAvatarImageView;
    private TextView mUnreadMessageTextView;
    private TextView mUnreadFeedbackTextView;
    private TextView mCacheTextView;
    private CheckBox mNotificationCheckBox;
    private CheckBox mNightModeCheckBox;
    private GetUserInfoEvent.UserInfo mUserInfo;

    /**
     * Takes no arguments; everything shown comes from login status, preferences and server events
     * rather than from fragment arguments.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mNicknameTextView = (TextView) view.findViewById(R.id.tv_nickname);
        mAvatarImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        mUnreadMessageTextView = (TextView) view.findViewById(R.id.tv_unread_message);
        mUnreadFeedbackTextView = (TextView) view.findViewById(R.id.tv_unread_feedback);
        mCacheTextView = (TextView) view.findViewById(R.id.tv_cache_size);

        view.findViewById(R.id.ll_user_info).setOnClickListener(this);
        view.findViewById(R.id.ll_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_history).setOnClickListener(this);
        view.findViewById(R.id.ll_message).setOnClickListener(this);
        view.findViewById(R.id.ll_card_group).setOnClickListener(this);
        view.findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_check_update).setOnClickListener(this);
        view.findViewById(R.id.ll_about).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        mNotificationCheckBox = (CheckBox) view.findViewById(R.id.cb_notification);
        // Notifications default to on when nothing is stored. setChecked runs before the listener
        // is attached, so restoring the saved value neither writes it back nor calls PushManager.
        mNotificationCheckBox.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey(
                AppPreferencesHelper.NOTIFICATION_SETTING, true));
        mNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the choice first, then resumes or stops push work with the application
                // context, so the service state follows the saved setting.
                AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.NOTIFICATION_SETTING,
                        isChecked);
                if (isChecked) {
                    PushManager.resumeWork(getActivity().getApplicationContext());
                } else {
                    PushManager.stopWork(getActivity().getApplicationContext());
                }
            }
        });

        mNightModeCheckBox = (CheckBox) view.findViewById(R.id.cb_night_mode);
        // Night mode defaults to off; this screen only stores the flag and applies nothing itself.
        mNightModeCheckBox.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey(
                AppPreferencesHelper.NIGHT_MODE, false));
        mNightModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.NIGHT_MODE, isChecked);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before loginStatsChanged means any event posted after its requests can
        // already reach the handlers below; registration and unregistration follow the view's
        // lifetime, and the handlers write into view fields.
        EventBus.getDefault().register(this);
        loginStatsChanged();
        refreshCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The user info row opens the profile when logged in
        // and the login screen otherwise.
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.ll_user_info:
                if (LoginStatus.getLoginUser().isLogin()) {
                    UserInfoActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.ll_message:
                MessageActivity.start(getActivity());
                break;
            case R.id.ll_card_group:
                RecommendedCardGroupActivity.start(getActivity());
                break;
            case R.id.ll_clear_cache:
                clearCache();
                break;
            case R.id.ll_feedback:
                feedback();
                break;
            case R.id.ll_check_update:
                checkUpdate();
                break;
            case R.id.ll_about:
                AboutUsActivity.start(getActivity());
                break;
        }
    }

    public void onEventMainThread(GetUserInfoEvent event) {
        // Each handler returns early once the fragment is detached, because the updates below need
        // the activity and its resources.
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            mUserInfo = event.rsp.data;
            // The response is kept even when logged out, so the unread badge and the saved user
            // name still update. Nickname and avatar change only for a logged-in user.
            if (LoginStatus.getLoginUser().isLogin()) {
                mNicknameTextView.setText(mUserInfo.username);
                updateAvatar();
            }
            updateUnReadMsg();
            saveUserInfo();
        }
    }

    public void onEventMainThread(EditProfileEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            if (!TextUtils.isEmpty(event.req.avatar)) {
                // A new avatar was uploaded, so the cached image for this user id is dropped
                // before the avatar is reloaded.
                AppContext.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
                updateAvatar();
            }
        }
    }

    public void onEventMainThread(LoginUserChangedEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Rebinds header and push for the new user, then scrolls back to the top; the scroll view
        // is skipped if the lookup finds nothing.
        loginStatsChanged();
        View scrollView = getView().findViewById(R.id.scrollview);
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
    }

    public void onEventMainThread(EditNicknameEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            // The new nickname is shown at once. mUserInfo is patched and saved only if a user
            // info response has already arrived.
            mNicknameTextView.setText(event.nickname);
            if (mUserInfo != null) {
                mUserInfo.username = event.nickname;
                saveUserInfo();
            }
        }
    }

    public void onEventMainThread(GetMessageEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess() && mUserInfo != null) {
            // Opening a message list removes that list's share from the total. For example, with
            // unread 7, c_unread 4 and t_unread 3, a type 0 read leaves unread 3 and c_unread 0.
            // Any other type subtracts t_unread instead.
            if (event.req.type == 0) {
                mUserInfo.unread = mUserInfo.unread - mUserInfo.c_unread;
                mUserInfo.c_unread = 0;
            } else {
                mUserInfo.unread = mUserInfo.unread - mUserInfo.t_unread;
                mUserInfo.t_unread = 0;
            }
            updateUnReadMsg();
        }
    }

    public void hasUpdate(String version) {
        // ignore
    }

    private void updateUnReadMsg() {
        // Needs mUserInfo to be non-null; one caller sets it just before and the other checks for
        // null. A count above zero shows the badge through unread_message_format; zero or less
        // hides it.
        if (mUserInfo.unread > 0) {
            mUnreadMessageTextView.setVisibility(View.VISIBLE);
            mUnreadMessageTextView.setText(String.format(getString(R.string.unread_message_format), mUserInfo.unread));
        } else {
            mUnreadMessageTextView.setVisibility(View.GONE);
        }
    }

    private void loginStatsChanged() {
        // User info is requested whether or not someone is logged in. Logged in: shows the stored
        // user name and avatar, and binds push with 1. Logged out: shows the login prompt, clears
        // the avatar, and binds with 2.
        getUserInfo();
        if (LoginStatus.getLoginUser().isLogin()) {
            mNicknameTextView.setText(LoginStatus.getLoginUser().getUserName());
            updateAvatar();
            bindPush(1);
        } else {
            mNicknameTextView.setText(R.string.to_login);
            mAvatarImageView.setImageURI((String) null);
            bindPush(2);
        }
    }

    private void getUserInfo() {
        ApiClient.getUserInfo();
    }

    private void bindPush(int bindType) {
        // Sends the stored push channel id to the server together with the bind type.
        String channelId = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.PUSH_CHANNEL_ID);
        ApiClient.bindPush(bindType, channelId);
    }

    private void saveUserInfo() {
        AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.USER_NAME, mUserInfo.username);
    }

    private void updateAvatar() {
        String url = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "big");
        // The current-time query makes every call a new URI, so the image pipeline fetches again
        // instead of reusing the image it cached for the previous URL.
        url += "?time=" + System.currentTimeMillis();
        mAvatarImageView.setImageURI(url);
    }

    private void feedback() {
        AttentionActivity.start(getActivity(), 2666);
    }

    /**
     * The host (MainActivity or MineActivity) shows the answer.
     */
    private void checkUpdate() {
        ApiClient.checkUpdate(false);
    }

    private void clearCache() {
        CacheHelper.getInstance().clearCache(new CacheHelper.ClearCacheCallback() {
            @Override
            public void onFinish() {
                // After the clear finishes, the size is read again 1000 ms later. Posting through
                // the cache view runs the refresh on the UI thread.
                mCacheTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCache();
                    }
                }, 1000);
            }
        });
    }

    private void refreshCache() {
        // The reported size text is inserted into cache_size_format and shown in the cache row.
        CacheHelper.getInstance().refreshCacheSize(new CacheHelper.CacheSizeCallback() {
            @Override
            public void onResult(String size) {
                // The size can come back after the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                mCacheTextView.setText(getString(R.string.cache_size_format, size));
            }
        });
    }
}
