/*
 * Lists the news for one tag. start puts the channel id and tag value under NewsListFragment's
 * keys and the display name under a local key. onCreate titles the bar with that name and passes
 * the whole extras bundle, name included, to NewsListFragment.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The news of one tag of a channel (NewsListFragment in tab mode), titled with the tag's name.
 */
public class NewsTagActivity extends BaseFragmentActivity {
    /**
     * A key read only by this activity, to set the title bar.
     */
    private static final String TAG_NAME = "tag_name";

    public static void start(Context context, String channelId, String tagName, String tagValue) {
        Intent intent = new Intent(context, NewsTagActivity.class);
        intent.putExtra(NewsListFragment.NEWS_GAME_ID, channelId);
        intent.putExtra(NewsListFragment.NEWS_TAB, tagValue);
        intent.putExtra(TAG_NAME, tagName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_container);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(TAG_NAME));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs only on first creation; a restored instance already holds the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, NewsListFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
