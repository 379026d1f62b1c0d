/*
 * Opens an article page: start stores the channel id and article id under fragment key constants,
 * and onCreate passes the extras bundle to NewsDetailFragment in a bare container.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * An article with its recommended news and comments (NewsDetailFragment).
 */
public class NewsDetailActivity extends BaseFragmentActivity {

    public static void start(Context context, String channelId, String articleId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(NewsDetailFragment.EXTRA_GAME_ID, channelId);
        // The article id goes under CommentListFragment.EXTRA_ID rather than a NewsDetailFragment
        // key; the same bundle becomes the fragment's arguments.
        intent.putExtra(CommentListFragment.EXTRA_ID, articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, NewsDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
