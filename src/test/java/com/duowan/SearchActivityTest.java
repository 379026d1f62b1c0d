package com.duowan;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ArticleTestCase {

    private SearchActivity.ResultFragment results;

    private SearchActivity search(int type) {
        NewsTagActivity.start(host(), "1", "版本", "版本");
        SearchActivity.start(open(NewsTagActivity.class), type);
        return open(SearchActivity.class);
    }

    private void waitForResults(final SearchActivity activity, final int count) throws Exception {
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                results = (SearchActivity.ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return results != null && results.mAdapter.getDataCount() == count;
            }
        });
    }

    @Test
    public void typedKeywordFindsNews() throws Exception {
        SearchActivity activity = search(0);
        ((EditText) activity.findViewById(R.id.search_keyword)).setText("卡组");
        activity.findViewById(R.id.search_go).performClick();
        waitForResults(activity, 3);
        assertEquals("本周天梯前十卡组统计", ((NewsModel) results.mAdapter.getItem(0)).title);
    }

    /** The hot keyword stands in for an empty field; a picked keyword searches at once. */
    @Test
    public void hotAndPickedKeywordsFindVideos() throws Exception {
        SearchActivity activity = search(1);
        activity.setHotKeyword("冠军");
        activity.findViewById(R.id.search_go).performClick();
        waitForResults(activity, 2);
        assertEquals("冠军赛决赛第三局", ((VideoModel) results.mAdapter.getItem(0)).video_title);
        activity.selectKeyword("教学");
        waitForResults(activity, 2);
        assertEquals("新手教学：圣水管理", ((VideoModel) results.mAdapter.getItem(0)).video_title);
        assertEquals("教学", ((EditText) activity.findViewById(R.id.search_keyword)).getText().toString());
    }
}
