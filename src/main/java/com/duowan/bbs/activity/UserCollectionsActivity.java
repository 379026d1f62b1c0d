/*
 * Reuses the follow-forums layout for its title bar and container, sets the favourites title on
 * it, and adds UserCollectionsFragment on first creation.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * Hosts UserCollectionsFragment: the signed-in user's favourite threads.
 */
public class UserCollectionsActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserCollectionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_forums);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.my_collections);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on first creation: after a restore the fragment manager brings back the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, UserCollectionsFragment.newInstance()).commit();
        }
    }
}
