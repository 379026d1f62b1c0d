package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import server.LocalServer;

/**
 * Screens of the article area against a fresh local server per test class. Each test starts
 * signed out, as a new install would.
 */
public abstract class ArticleTestCase {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /**
     * Lets background threads (HTTP, images) and the main looper run until done; 15 s at most. The
     * looper runs once before the first look.
     */
    protected static void waitFor(Events.Condition done) {
        shadowOf(Looper.getMainLooper()).idle();
        Events.until(done);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Posts a comment (or a reply to comment parentId) as a guest, straight to the server. */
    protected static void postComment(String articleUrl, String parentId, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://apps.example/index.php?r=comment/add&app_id=31&version=2&url="
                + URLEncoder.encode(articleUrl, "UTF-8") + "&parent_id=" + parentId + "&key=c&c=" + URLEncoder.encode(content, "UTF-8")).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
