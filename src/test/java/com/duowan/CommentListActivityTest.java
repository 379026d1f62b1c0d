/*
 * Exercises the article comment list against the local server: paging, section headers, likes, and
 * posting as a signed-in user. openComments starts the list for an article and waits until its
 * adapter holds data. row scrolls to a position and waits for its view holder, and comment reads
 * the adapter's model. The fragment field is set by openComments and shared by these helpers, so
 * each test must call openComments first.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.api.comm.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest extends ArticleTestCase {

    private CommentListFragment fragment;

    private CommentListFragment openComments(String articleId) throws Exception {
        CommentListActivity.start(caller(), articleId, "http://apps.example/article/" + articleId + ".html");
        CommentListActivity activity = launch(CommentListActivity.class);
        fragment = (CommentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return fragment.mAdapter.getDataCount() > 0;
            }
        });
        return fragment;
    }

    private View row(final int position) throws Exception {
        // Scrolling first matters: a position that is off screen has no view holder, and the wait
        // would end in a timeout.
        fragment.mRecyclerView.scrollToPosition(position);
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return fragment.mRecyclerView.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return fragment.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private Comment comment(int position) {
        return (Comment) fragment.mAdapter.getItem(position);
    }

    /** Hot comments come first under "hottest", then the newest under "newest" and their count, ten a page. */
    @Test
    public void hotBlockThenNewestPagedByTen() throws Exception {
        for (int i = 1; i <= 10; i++) {
            postComment("http://apps.example/article/1001.html", "null", "评论" + i);
        }
        openComments("1001");
        // Two hot comments plus a first page of ten newest make 12; the newest total of 12 is the
        // ten posted comments plus two already on the server.
        assertEquals(12, fragment.mAdapter.getDataCount());
        assertEquals("新竞技场太好看了！", comment(0).contents);
        assertEquals("最热评论", text(row(0), R.id.news_comment_header));
        // Only the first row of each block carries the section header.
        assertEquals(View.GONE, row(1).findViewById(R.id.section_view).getVisibility());
        // The last comment posted comes first among the newest.
        assertEquals("评论10", comment(2).contents);
        assertEquals("最新评论", text(row(2), R.id.news_comment_header));
        assertEquals("12", text(row(2), R.id.news_comment_sum));

        // scrolling to the end loads page 2: the two oldest comments
        fragment.mRecyclerView.smoothScrollToPosition(fragment.mAdapter.getItemCount() - 1);
        // Advances the main looper's clock by two seconds, so the smooth scroll can reach the end
        // that triggers page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return fragment.mAdapter.getDataCount() == 14;
            }
        });
        // Page 2 ends with the oldest comment, the same one that heads the hot block.
        assertEquals("新竞技场太好看了！", comment(13).contents);
    }

    @Test
    public void withoutHotCommentsTheFirstHeaderIsNewest() throws Exception {
        postComment("http://apps.example/article/1002.html", "null", "沙发");
        openComments("1002");
        // Without hot comments, the newest header moves up to the first row and counts the single
        // comment.
        assertEquals("最新评论", text(row(0), R.id.news_comment_header));
        assertEquals("1", text(row(0), R.id.news_comment_sum));
    }

    /** A like adds one and marks the comment; a second tap takes both back. */
    @Test
    public void likeTogglesTheVote() throws Exception {
        openComments("1001");
        final TextView zan = (TextView) row(1).findViewById(R.id.news_comment_zan_num);
        // The second hot comment starts at three likes.
        assertEquals("3", zan.getText().toString());
        zan.performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // The wait reads the model's vote rather than the label, so it ends once the model
                // holds the new count.
                return comment(1).vote == 4;
            }
        });
        // Looks up the row afresh rather than reusing zan after the update.
        assertTrue(((TextView) row(1).findViewById(R.id.news_comment_zan_num)).isSelected());
        row(1).findViewById(R.id.news_comment_zan_num).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return comment(1).vote == 3;
            }
        });
        assertFalse(((TextView) row(1).findViewById(R.id.news_comment_zan_num)).isSelected());
    }

    @Test
    public void signedInUserPostsAndReplies() throws Exception {
        // Signs in before the list opens, so the posts go out under amy.
        signIn("amy", "amy");
        postComment("http://apps.example/article/1005.html", "null", "沙发");
        openComments("1005");
        View footer = fragment.mFooterView;
        ((EditText) footer.findViewById(R.id.comment_box_edit)).setText("我也来说两句");
        footer.findViewById(R.id.comment_box_send).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // The guest comment plus the new one.
                return fragment.mAdapter.getDataCount() == 2;
            }
        });
        // the new comment leads the newest ones
        assertEquals("我也来说两句", comment(0).contents);
        assertEquals("amy", comment(0).username);

        // tapping a comment replies to it
        ((View) row(0).findViewById(R.id.news_comment_content).getParent()).performClick();
        ((EditText) footer.findViewById(R.id.comment_box_edit)).setText("回复自己");
        // Because the comment was tapped, the text is sent as a reply to it rather than as a new
        // comment.
        footer.findViewById(R.id.comment_box_send).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // reply stays null until the comment has a reply, so a non-null value shows the
                // answer has been applied.
                return comment(0).reply != null;
            }
        });
        assertEquals("回复自己", comment(0).reply.get(0).contents);
        // The reply total rises to one, matching the single reply.
        assertEquals(1, comment(0).comment_reply_total);
    }
}
