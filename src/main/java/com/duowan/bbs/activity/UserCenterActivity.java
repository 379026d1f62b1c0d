/*
 * Shows a profile that is requested through ApiClient2.getUserProfile on every resume and filled
 * in when the GetUserProfileEvent for this uid arrives through EventBus. The loaded space record
 * is kept and drives the follow button: a tap sends subscriberUser with the opposite state, and a
 * successful SubscribeUserEvent flips isfollow locally before redrawing. Every row and button in
 * CLICKABLE_IDS goes to one click handler, which routes to the list, favourites, profile-editing
 * and settings screens. A response asking for login opens the login screen instead.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.login.LoginController;
import com.duowan.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

/**
 * A user's page: avatar, name, signature and counts, leading to the user's threads and replies,
 * fans, followed users and followed forums. Another user can be followed or unfollowed here; on
 * one's own page follow the favourites, profile editing and the settings screens.
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each id here must exist in activity_user_center, since onCreate sets the listener on each
     * lookup without a null check.
     */
    private static final int[] CLICKABLE_IDS = {R.id.iv_back, R.id.tv_follow, R.id.rl_threads, R.id.rl_fans,
            R.id.rl_following, R.id.rl_forums, R.id.rl_collections, R.id.rl_edit_user_info,
            R.id.rl_setting_browsing, R.id.rl_setting_features, R.id.rl_setting_message_alert};

    /**
     * 0, or the signed-in user's id, means one's own page.
     */
    private int uid;
    private boolean mine;
    private GetUserProfileVar.Space space;

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        uid = getIntent().getIntExtra("uid", 0);
        // An intent without uid gives 0, which is treated as one's own page.
        mine = uid == 0 || uid == LoginStatus.getLoginUser().getUserId();
        for (int id : CLICKABLE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.ll_mine).setVisibility(mine ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so an edited profile or a follow made elsewhere shows.
        ApiClient2.getUserProfile(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GetUserProfileEvent event) {
        // Ignores profile responses for other users.
        if (event.req.uid != uid) {
            return;
        }
        if (event.isSuccess()) {
            // Kept for the follow button, for matching SubscribeUserEvents and for the signature
            // handed to profile editing; the avatar URL below carries the current time as a query,
            // so each load asks for a fresh image rather than a cached one.
            space = event.rsp.Variables.space;
            ((TextView) findViewById(R.id.tv_title)).setText(space.username);
            ((TextView) findViewById(R.id.tv_name)).setText(space.username);
            ((TextView) findViewById(R.id.tv_signature)).setText(space.sign);
            ((TextView) findViewById(R.id.tv_fans_count)).setText(String.valueOf(space.follower));
            ((TextView) findViewById(R.id.tv_following_count)).setText(String.valueOf(space.following));
            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(
                    StringUtils.getAvatarUrl(space.uid, "big") + "?time=" + System.currentTimeMillis());
            updateFollowView();
        } else if (event.rsp != null && event.rsp.needLogin()) {
            startActivity(LoginController.getLoginIntent(this));
        }
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // Before a profile has loaded there is nothing to update, and events for other users are
        // ignored.
        if (space == null || event.req.uid != space.uid) {
            return;
        }
        if (event.isSuccess()) {
            // The new state comes from the request that succeeded: "on" means followed, anything
            // else (such as "del") means not followed.
            space.isfollow = "on".equals(event.req.isSubscribe) ? 1 : 0;
            updateFollowView();
        } else if (event.rsp != null && event.rsp.needLogin()) {
            startActivity(LoginController.getLoginIntent(this));
        }
    }

    private void updateFollowView() {
        TextView followTextView = (TextView) findViewById(R.id.tv_follow);
        followTextView.setVisibility(mine ? View.GONE : View.VISIBLE);
        // On one's own page the button is hidden; elsewhere its text follows isfollow, with 1
        // meaning followed.
        followTextView.setText(space.isfollow == 1 ? R.string.followed : R.string.following);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_follow:
                // Sends the opposite of the current state; the label changes only after the server
                // confirms.
                ApiClient2.subscriberUser(space.uid, space.isfollow == 1 ? "del" : "on");
                break;
            case R.id.rl_threads:
                UserThreadsActivity.start(this, uid);
                break;
            case R.id.rl_fans:
                FansAndFollowersActivity.start(this, uid, FansAndFollowersFragment.FANS);
                break;
            case R.id.rl_following:
                FansAndFollowersActivity.start(this, uid, FansAndFollowersFragment.FOLLOWERS);
                break;
            case R.id.rl_forums:
                // Forums can be unfollowed only from one's own list, which is uid 0.
                FollowForumsActivity.start(this, mine ? 0 : uid);
                break;
            case R.id.rl_collections:
                UserCollectionsActivity.start(this);
                break;
            case R.id.rl_edit_user_info:
                // Passes the loaded signature, or an empty string before a profile has loaded; the
                // id is always the signed-in user's, not this page's uid.
                EditUserInfoActivity.start(this, LoginStatus.getLoginUser().getUserId(), space != null ? space.sign : "");
                break;
            case R.id.rl_setting_browsing:
                SettingBrowsingActivity.start(this);
                break;
            case R.id.rl_setting_features:
                SettingFeaturesActivity.start(this);
                break;
            case R.id.rl_setting_message_alert:
                SettingMessageAlertActivity.start(this);
                break;
        }
    }
}
