/*
 * Starts the tag page through NewsTagActivity's own start call and opens the screen that call
 * asked for. It checks that the title shows the tag name and that the list fragment's first item
 * is the expected tagged article.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static org.junit.Assert.assertEquals;

import com.duowan.api.comm.NewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTagActivityTest extends ArticleTestCase {

    @Test
    public void tagPageListsTheTaggedNews() throws Exception {
        NewsTagActivity.start(caller(), "1", "赛事", "赛事");
        NewsTagActivity activity = launch(NewsTagActivity.class);
        assertEquals("赛事", text(activity.getWindow().getDecorView(), R.id.tv_title));
        final NewsListFragment list = (NewsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The adapter fills after the screen is up, so the test polls until at least one row has
        // arrived before it reads item 0.
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return list.mAdapter.getDataCount() > 0;
            }
        });
        assertEquals("冠军赛决赛回顾：一张火球逆转比赛", ((NewsModel) list.mAdapter.getItem(0)).title);
    }
}
