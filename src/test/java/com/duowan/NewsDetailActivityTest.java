/*
 * Opens article 1001 for game "1" in NewsDetailActivity and waits until its fragment's adapter
 * holds more than four items. The test then checks the title, author, body text and image URLs,
 * that item 4 is the first comment under the hottest header, and that the footer count is "4". It
 * also checks tag links, the body's URL listener sending a plain link to WebActivity, and the
 * bar's share and comment buttons. The fragment's mAdapter and mRecyclerView are read directly,
 * and the view's private mUrlClickListener by reflection.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.duowan.api.comm.Comment;
import com.duowan.bbcode.BBCodeUtils;
import com.duowan.bbcode.BBCodeView;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.login.LoginActivity;
import com.duowan.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import duowan.com.sharesdk.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest extends ArticleTestCase {

    @Test
    public void articleShowsBodyTagsRecommendationsAndComments() throws Exception {
        NewsDetailActivity.start(caller(), "1", "1001");
        NewsDetailActivity activity = launch(NewsDetailActivity.class);
        final NewsDetailFragment fragment = (NewsDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                // More than four items means index 4 exists, so the getItem(4) check below cannot
                // go out of range.
                return fragment.mAdapter.getDataCount() > 4;
            }
        });
        NewsInfoView info = (NewsInfoView) activity.findViewById(R.id.news_info_view);
        assertEquals("新赛季今日开启：全新竞技场与卡牌", text(info, R.id.news_detail_title));
        assertEquals("卡组君", text(info, R.id.news_detail_nickname));
        BBCodeView body = (BBCodeView) info.findViewById(R.id.news_detail_content);
        // The body text is passed as the failure message, so a mismatch shows what the view
        // actually holds.
        assertTrue(body.getText(), body.getText().startsWith("新赛季今日开启。"));
        // The list must hold exactly this one URL; any other image found in the body would fail
        // the check.
        assertEquals(Arrays.asList("http://pic.example/news/1001/arena.jpg"), body.getImageUrls());

        // the article, 3 recommended news, then the comments under their "hottest" header
        assertTrue(fragment.mAdapter.getItem(4) instanceof Comment);
        fragment.mRecyclerView.scrollToPosition(4);
        // Scrolling only asks for layout, so the wait is until the holder at position 4 is bound
        // before its header is read.
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return fragment.mRecyclerView.findViewHolderForAdapterPosition(4) != null;
            }
        });
        RecyclerView.ViewHolder first = fragment.mRecyclerView.findViewHolderForAdapterPosition(4);
        assertEquals("最热评论", text(first.itemView, R.id.news_comment_header));
        assertEquals("4", text(activity.findViewById(R.id.news_comment_footer_fl), R.id.news_comment_total));

        // tag links open the tag's news list
        FlowLayout tags = (FlowLayout) info.findViewById(R.id.news_tag_links);
        // Two tag links are expected, and the first one opens the tag list with that tag's name
        // and the same game id.
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        Intent tag = started(NewsTagActivity.class);
        assertEquals("赛季", tag.getStringExtra(NewsListFragment.NEWS_TAB));
        assertEquals("1", tag.getStringExtra(NewsListFragment.NEWS_GAME_ID));

        // an in-body link that is neither a picture nor a forum page opens as a web page
        Field field = BBCodeView.class.getDeclaredField("mUrlClickListener");
        field.setAccessible(true);
        BBCodeUtils.OnUrlClickListener links = (BBCodeUtils.OnUrlClickListener) field.get(body);
        links.onClick("http://cr.app.example/baoxiang/");
        // The web screen gets the link under the extra key "com.duowan.bbs.URL".
        assertEquals("http://cr.app.example/baoxiang/", started(WebActivity.class).getStringExtra("com.duowan.bbs.URL"));

        // the bar: share, and writing a comment asks to sign in first
        activity.findViewById(R.id.news_comment_share).performClick();
        started(ShareActivity.class);
        // No sign-in happens in this test, so writing a comment leads to LoginActivity.
        activity.findViewById(R.id.news_comment_edit).performClick();
        started(LoginActivity.class);
    }
}
