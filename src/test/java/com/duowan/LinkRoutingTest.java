/*
 * Checks where links lead from a news tag screen launched for game "1". UrlModel.clickUrlMode is
 * tried for types 1, 2, 3, 5 and 6, and NavigationHelper.parseUrl for links found in an article
 * body: a known picture, a forum page, a thread page and a find-post redirect. Each step reads the
 * intent it expects through Screens.started, in the order the clicks happen. Type 6 is resolved
 * later: the test waits until the model's type field is no longer 6 and then expects the gallery
 * for article 2001 to have been started.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.api.comm.UrlModel;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.helper.NavigationHelper;
import com.duowan.login.LoginWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest extends ArticleTestCase {

    /**
     * Builds a UrlModel by setting its public fields directly. Callers pass null for whichever of
     * id or url their type does not use.
     */
    private static UrlModel link(int type, String id, String url) {
        UrlModel model = new UrlModel();
        model.type = type;
        model.id = id;
        model.url = url;
        return model;
    }

    /** Types 1-5 open their screens (4 takes 2's branch); type 6 asks the server for the type first. */
    @Test
    public void urlModelTypesOpenTheirScreens() throws Exception {
        NewsTagActivity.start(caller(), "1", "版本", "版本");
        NewsTagActivity from = launch(NewsTagActivity.class);
        // Type 1 uses only the id, which arrives in the detail screen's EXTRA_ID.
        link(1, "1002", null).clickUrlMode(from, "1", null, null);
        assertEquals("1002", started(NewsDetailActivity.class).getStringExtra(CommentListFragment.EXTRA_ID));
        // Type 2 uses the URL and the last argument, a title, and is expected to open the login
        // web screen.
        link(2, null, "http://cr.app.example/baoxiang/").clickUrlMode(from, "1", null, "宝箱");
        started(LoginWebActivity.class);
        link(3, "1", null).clickUrlMode(from, "1", null, null);
        started(ThreadActivity.class);
        // Type 5 takes the gallery page URL as its third argument, and the gallery receives the id
        // under "article_id".
        link(5, "2001", null).clickUrlMode(from, "1", "http://apps.example/gallery/2001.html", null);
        assertEquals("2001", started(GalleryActivity.class).getStringExtra("article_id"));

        final UrlModel topic = link(6, "1003", null);
        topic.clickUrlMode(from, "1", null, null);
        // The changed type field is the only sign the server's answer has been applied, so the
        // gallery check must wait for it.
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return topic.type != 6;
            }
        });
        assertEquals("2001", started(GalleryActivity.class).getStringExtra("article_id"));
    }

    @Test
    public void bodyLinksRouteToPicturesForumsAndThreads() {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add("http://pic.example/x.png");
        NewsTagActivity.start(caller(), "1", "版本", "版本");
        NewsTagActivity from = launch(NewsTagActivity.class);
        // The URL is in the pictures list, so it opens the image gallery, and true means the link
        // was handled.
        assertTrue(NavigationHelper.parseUrl(from, pictures, "http://pic.example/x.png"));
        started(ImageGalleryActivity.class);
        assertTrue(NavigationHelper.parseUrl(from, pictures, "http://bbs.example/forum-7-1.html"));
        started(AttentionActivity.class);
        assertTrue(NavigationHelper.parseUrl(from, pictures, "http://bbs.example/thread-42-1-1.html"));
        started(ThreadActivity.class);
        // The redirect form carries the thread as ptid, and it is routed to the thread screen like
        // the thread-42 page.
        assertTrue(NavigationHelper.parseUrl(from, pictures, "http://bbs.example/forum.php?mod=redirect&goto=findpost&pid=9&ptid=42"));
        started(ThreadActivity.class);
        // A link matching none of the patterns returns false and starts nothing, leaving it to the
        // caller.
        assertFalse(NavigationHelper.parseUrl(from, pictures, "http://cr.app.example/baoxiang/"));
    }
}
