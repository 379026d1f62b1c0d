/*
 * Opens one comment thread: start packs the five thread keys into the intent, and onCreate
 * forwards the whole extras bundle unchanged to CommentFragment inside the titled container
 * layout.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * One comment with all its replies (CommentFragment).
 */
public class CommentActivity extends BaseFragmentActivity {

    /**
     * The extra keys are CommentFragment's own constants, so the bundle the fragment receives uses
     * the same names this method writes.
     */
    public static void start(Context context, String commentId, String articleUrl, String sessionId,
                             String contentKey, String flagId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(CommentFragment.COMMENT_ID, commentId);
        intent.putExtra(CommentFragment.ARTICLE_URL, articleUrl);
        intent.putExtra(CommentFragment.SESSION_ID, sessionId);
        intent.putExtra(CommentFragment.CONTENT_KEY, contentKey);
        intent.putExtra(CommentFragment.FLAG_ID, flagId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_container);
        ((TextView) findViewById(R.id.tv_title)).setText("回复");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CommentFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
