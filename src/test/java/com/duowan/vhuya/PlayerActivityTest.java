/*
 * Opens PlayerActivity with a bare intent and checks four things. It plays its sample address, and
 * its control button jumps the seek bar. The play button toggles between pause and play. Once the
 * activity is destroyed, nothing it posted stays on the main looper. The local server runs once
 * for the whole class.
 */
package com.duowan.vhuya;

import static com.duowan.vhuya.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.Events;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void playsTheSampleAndItsButtonsPauseAndSeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        final Button play = (Button) activity.findViewById(R.id.vhuya_btn_play);
        // The button text changes to pause once playback has begun, so this waits for the start.
        await(new Events.Condition() {
            @Override
            public boolean done() {
                return "pause".equals(play.getText().toString());
            }
        });
        assertEquals("http://media.example/sample_h264.mp4", ((TextView) activity.findViewById(R.id.vhuya_text_url)).getText().toString());

        activity.findViewById(R.id.vhuya_control).performClick();
        // The control click is expected to jump to 95 percent of the seek bar's max; the extra
        // 1000 is the one second of looper time run afterwards. For a max of 10000 that gives
        // 10500, checked within 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar seek = (SeekBar) activity.findViewById(R.id.vhuya_seek);
        assertEquals(seek.getMax() * 95 / 100 + 1000, seek.getProgress(), 1);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("play", play.getText().toString());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", play.getText().toString());

        // once destroyed, nothing of the screen is left on the main looper
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The paused looper reports zero when no task is scheduled, so any runnable the screen
        // left posted would fail this check.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
