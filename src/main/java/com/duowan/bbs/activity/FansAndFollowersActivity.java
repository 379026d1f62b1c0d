/*
 * Is started with a uid and a list type, and titles the screen fans or following by that type. On
 * first creation only, it adds a FansAndFollowersFragment into fragment_container, with the
 * intent's extras as its arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * Hosts FansAndFollowersFragment: the fans (type FANS) or the followed users (type FOLLOWERS) of
 * uid, 0 meaning the signed-in user.
 */
public class FansAndFollowersActivity extends BaseFragmentActivity {

    public static void start(Context context, int uid, String type) {
        Intent intent = new Intent(context, FansAndFollowersActivity.class);
        intent.putExtra("com.duowan.bbs.UID", uid);
        intent.putExtra("com.duowan.bbs.TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_forums);
        // Any type other than FANS, including a missing one, gets the following title. equals is
        // called on the constant, so a null extra does not throw.
        boolean fans = FansAndFollowersFragment.FANS.equals(getIntent().getStringExtra("com.duowan.bbs.TYPE"));
        ((TextView) findViewById(R.id.tv_title)).setText(fans ? R.string.fans : R.string.following);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments.
        if (savedInstanceState == null) {
            FansAndFollowersFragment fragment = FansAndFollowersFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
