/*
 * Checks the reply thread from its list entry. Four guest replies are posted to comment 1 of
 * article 1001, the list entry shows how many replies remain, and its link starts CommentActivity
 * with that comment id. The thread screen is built from the started intent, must hold the parent
 * plus its replies, and then takes a reply from a signed-in user.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.Screens.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.duowan.api.comm.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends ArticleTestCase {

    /** "Remaining N" under a comment opens its thread: the comment, all replies, and a reply box. */
    @Test
    public void threadListsAllRepliesAndTakesANewOne() throws Exception {
        for (int i = 1; i <= 4; i++) {
            postComment("http://apps.example/article/1001.html", "1", "回复" + i);
        }
        signIn("ben", "ben");
        CommentListActivity.start(caller(), "1001", "http://apps.example/article/1001.html");
        CommentListActivity list = launch(CommentListActivity.class);
        final CommentListFragment comments = (CommentListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // Data in the adapter is not enough: the view holder for position 0 must also be
                // laid out before its views can be read.
                return comments.mAdapter.getDataCount() > 0 && comments.mRecyclerView.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View first = comments.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("查看剩余1条回复", text(first, R.id.news_all_reply_text));
        first.findViewById(R.id.news_all_reply).performClick();

        Intent intent = started(CommentActivity.class);
        assertEquals("1", intent.getStringExtra(CommentFragment.COMMENT_ID));
        // The started intent is replayed by hand into a new activity, carrying the comment id.
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        final CommentFragment thread = (CommentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // The count includes the parent comment at index 0, which the next assertion
                // reads.
                return thread.mAdapter.getDataCount() == 5;
            }
        });
        assertEquals("新竞技场太好看了！", ((Comment) thread.mAdapter.getItem(0)).contents);

        ((EditText) thread.mFooterView.findViewById(R.id.comment_box_edit)).setText("楼中楼");
        thread.mFooterView.findViewById(R.id.comment_box_send).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return thread.mAdapter.getDataCount() == 6;
            }
        });
        // The new reply sits at index 1, right after the parent, and the count has grown by one.
        assertEquals("楼中楼", ((Comment) thread.mAdapter.getItem(1)).contents);
    }
}
