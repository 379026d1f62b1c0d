/*
 * Builds a MediaPlayerView in a bare activity and drives it through a PlayerController. It checks
 * play, pause, resume, stop and a stop after release. Robolectric's ShadowMediaPlayer supplies the
 * media, so no real decoding or network takes place.
 */
package com.duowan.vhuya.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerViewTest {

    @Test
    public void playsPausesAndStopsThroughMediaPlayer() {
        String url = "http://media.example/3001/1.mp4";
        // ShadowMediaPlayer prepares only data sources registered with it; this one lasts 90000 ms
        // and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayerView view = new MediaPlayerView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        PlayerController controller = new PlayerController(activity, view, Configuration.ORIENTATION_PORTRAIT);

        controller.playUrl(url);
        // idle runs the prepare callback posted to the main looper; after that, playback has
        // started and the duration is known.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPlaying());
        assertEquals(90000, view.getDuration());

        // Three seconds of looper time move the shadow player's position forward, so at least 2000
        // ms is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(view.getCurrentPosition() >= 2000);

        controller.pausePlay();
        assertFalse(controller.isPlaying());
        controller.play();
        assertTrue(controller.isPlaying());
        controller.stopPlay();
        // After a stop the controller is no longer in a playback state, not merely paused.
        assertFalse(controller.isInPlaybackState());

        // a stop after the release does nothing
        controller.releasePlayer();
        controller.stopPlay();
        assertFalse(controller.isPlaying());
    }
}
