/*
 * Opens video 3001 on a 360x640dp xhdpi screen through VideoDetailActivity's own start call, with
 * the local server started once for the whole class. The first test checks that the video plays,
 * lists its rows, shows its digest and share description, and switches rate. It also checks that a
 * recommended video replaces the current one in the same activity. The second test checks that the
 * page gets its height back after full screen. Both tests start from detail(), which waits for
 * playback and for more than three rows before anything touches the page.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.vhuya.PlayerTestSupport.await;
import static com.duowan.vhuya.PlayerTestSupport.awaitPlaying;
import static com.duowan.vhuya.PlayerTestSupport.controllerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.comm.VideoModel;
import com.duowan.vhuya.player.PlayerView;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import duowan.com.sharesdk.ShareActivity;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Opens video 3001 as a tap in the video tab does; returns once it plays and its rows are listed. */
    private static VideoDetailActivity detail() throws Exception {
        // Built from JSON with Gson, so fields are set under their serialized names. The title,
        // play count and intro given here are what the header row, digest popup and share must
        // show.
        VideoModel video = new Gson().fromJson("{\"vid\":\"3001\",\"video_channel\":\"11\",\"video_tags\":\"赛事\","
                + "\"video_title\":\"冠军赛决赛第三局\",\"video_intro\":\"决赛第三局完整录像\",\"video_play_num\":\"15230\","
                + "\"article_url\":\"http://apps.example/video/3001.html\"}", VideoModel.class);
        Activity from = caller();
        VideoDetailActivity.start(from, video);
        final VideoDetailActivity activity = launch(VideoDetailActivity.class);
        awaitPlaying(activity.playerController);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        await(new Events.Condition() {
            @Override
            public boolean done() {
                // Waiting for more than three rows ensures that the recommended row at index 1,
                // used by the first test, is bound.
                return list.getAdapter().getItemCount() > 3;
            }
        });
        return activity;
    }

    @Test
    public void playsTheVideoShowsItsRowsAndOpensAnotherInPlace() throws Exception {
        VideoDetailActivity activity = detail();
        PlayerView player = (PlayerView) ((android.view.ViewGroup) activity.findViewById(R.id.fl_player_container)).getChildAt(0);
        // mUrl identifies both the video and the rate being played: 3001/1.mp4 here, and
        // 3002/2.mp4 after the rate switch.
        assertEquals("http://media.example/3001/1.mp4", player.mUrl);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("冠军赛决赛第三局", ((TextView) list.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("15230", ((TextView) list.findViewById(R.id.tv_play_count)).getText().toString());
        // Row 1 of the list holds the recommended videos in a horizontal view that has its own
        // header and RecyclerView.
        HorizontalVideoView recommended = (HorizontalVideoView) list.getChildAt(1).findViewById(R.id.video_view);
        assertEquals("推荐视频", ((TextView) recommended.findViewById(R.id.header_view)).getText().toString());

        list.findViewById(R.id.tv_video_digest).performClick();
        View digest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("决赛第三局完整录像", ((TextView) digest.findViewById(R.id.tv_digest)).getText().toString());

        activity.findViewById(R.id.news_comment_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("决赛第三局完整录像", share.getStringExtra(ShareActivity.SHARE_DESCRIPTION));

        View rate = controllerOf(activity.getWindow().getDecorView()).findViewById(R.id.vhuya_tv_rate);
        rate.performClick();
        // The rate popup is opened once for 3001 and closed, so the later check shows that the
        // same rate view then offers 3002's rates.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        RecyclerView row = (RecyclerView) recommended.findViewById(R.id.recycler_view);
        // The second recommended item is 3002. The tap starts the detail screen again, and passing
        // that intent to onNewIntent replaces the video within this same activity.
        row.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("3002", next.getStringExtra("vid"));
        activity.onNewIntent(next);
        awaitPlaying(activity.playerController);
        player = (PlayerView) ((android.view.ViewGroup) activity.findViewById(R.id.fl_player_container)).getChildAt(0);
        assertEquals("http://media.example/3002/1.mp4", player.mUrl);
        // the rate popup offers the new video's rates
        rate.performClick();
        // Choosing the option whose view id is 2 must switch the player to 3002's second file.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2).performClick();
        assertEquals("http://media.example/3002/2.mp4", player.mUrl);
    }

    @Test
    public void leavingFullScreenGivesThePageItsHeightBack() throws Exception {
        VideoDetailActivity activity = detail();
        View decor = activity.getWindow().getDecorView();
        // Entering and leaving full screen each post work to the main looper, which is idled
        // before the next step.
        controllerOf(decor).findViewById(R.id.vhuya_btn_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controllerOf(decor).findViewById(R.id.vhuya_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A zero height after leaving full screen would mean the page stayed collapsed.
        assertTrue(activity.findViewById(R.id.recycler_view).getHeight() > 0);
    }
}
