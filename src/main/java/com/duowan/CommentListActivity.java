/*
 * Lists an article's comments: start stores the article id and URL under CommentListFragment's
 * keys, and onCreate hands the intent's extras straight to that fragment under a titled bar whose
 * back arrow calls onBackPressed.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * All comments of an article (CommentListFragment).
 */
public class CommentListActivity extends BaseFragmentActivity {

    public static void start(Context context, String articleId, String articleUrl) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListFragment.EXTRA_ID, articleId);
        intent.putExtra(CommentListFragment.EXTRA_ARTICLE_URL, articleUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_container);
        ((TextView) findViewById(R.id.tv_title)).setText("评论");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Skipped when restoring from saved state, since the fragment manager brings the old
        // fragment back itself; adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CommentListFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
