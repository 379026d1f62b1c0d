/*
 * Player activity that centers the player view inside a full-size container of its own layout,
 * instead of making the view the whole content. Callers launch it through the two start helpers,
 * which carry either appId and vid or a url.
 */
package com.duowan.vhuya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

public class FullscreenPlayerActivity extends BasePlayerActivity {

    public static void start(Context context, String appId, String vid) {
        Intent intent = new Intent(context, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_VID, vid);
        context.startActivity(intent);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void createView(Bundle savedInstanceState) {
        // The inherited onCreate calls this override first. It must call a view builder such as
        // getPlayerView, because onStart needs playerController.
        setContentView(R.layout.vhuya_fullscreen_activity);

        FrameLayout containerView = (FrameLayout) findViewById(R.id.vhuya_fl_player_container);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        containerView.addView(getPlayerView(), params);
    }
}
