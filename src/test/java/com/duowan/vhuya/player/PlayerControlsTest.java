/*
 * Plays vid 3001 in FragmentActivity and drives the portrait controls by hand. It covers the seek
 * bar after two seconds, the play button, the seek bar listener, and horizontal swipes that seek.
 * It also covers a right-side vertical swipe that raises the volume, the barrage checkbox saved in
 * preferences, and a double tap that turns to landscape. touch sends one MotionEvent; swipe sends
 * a down, a move to the midpoint, a move to the end and an up.
 */
package com.duowan.vhuya.player;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.vhuya.PlayerTestSupport.awaitPlaying;
import static com.duowan.vhuya.PlayerTestSupport.controllerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.FragmentActivity;
import com.duowan.vhuya.PlayerFragment;
import com.duowan.vhuya.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time both use the current uptime, so the events of one swipe carry
        // the same clock reading unless the looper clock moves.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void buttonsSeekBarAndSwipesDriveThePlayer() throws Exception {
        Activity from = caller();
        FragmentActivity.start(from, "YOUR_APP_ID", "3001");
        PlayerFragment fragment = (PlayerFragment) launch(FragmentActivity.class)
                .getSupportFragmentManager().findFragmentById(R.id.vhuya_fragment_container);
        PlayerController controller = fragment.playerController;
        awaitPlaying(controller);
        PlayerView view = (PlayerView) ((ViewGroup) fragment.getView()).getChildAt(0);
        BaseControllerView controls = controllerOf(view);

        // Two seconds of looper time are expected to give progress 2000 and the play time 00:02;
        // the seek bar's max equals the video duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SeekBar seekBar = (SeekBar) controls.findViewById(R.id.vhuya_seekbar);
        assertEquals(view.getDuration(), seekBar.getMax());
        assertEquals(2000, seekBar.getProgress());
        assertEquals("00:02", ((TextView) controls.findViewById(R.id.vhuya_tv_play_time)).getText().toString());

        View play = controls.findViewById(R.id.vhuya_btn_play);
        // Pausing deselects the play button and keeps the bottom bar showing.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isPlaying());
        assertFalse(play.isSelected());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.vhuya_bottom_bar).getVisibility());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPlaying());
        assertTrue(play.isSelected());

        // The seek bar listener is called directly with fromUser true, and the view seeks to 30000
        // ms at once.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals(30000, view.getCurrentPosition());
        // A 300 px swipe to the right is expected to seek from 30000 to 40000. The same distance
        // back lands at 34000, 6000 earlier.
        swipe(view, 100, 100, 400, 110);
        assertEquals(40000, view.getCurrentPosition());
        swipe(view, 400, 110, 100, 100);
        assertEquals(34000, view.getCurrentPosition());

        AudioManager audio = (AudioManager) fragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 0 first so any rise shows. The swipe runs up the right tenth of the
        // view, from 80 to 20 percent of its height.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        float right = view.getWidth() * 0.9f;
        swipe(view, right, view.getHeight() * 0.8f, right, view.getHeight() * 0.2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        View barrage = controls.findViewById(R.id.vhuya_cb_barrage);
        // Toggling the barrage checkbox writes show_barrage as true into the player preferences.
        barrage.performClick();
        assertTrue(fragment.getActivity().getSharedPreferences("player", Context.MODE_PRIVATE)
                .getBoolean("show_barrage", false));

        // Two down-up pairs at the same spot count as a double tap, which requests landscape. The
        // controller view found afterwards still has barrage showing.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fragment.getActivity().getRequestedOrientation());
        assertTrue(controllerOf(view).mShowBarrage);
    }
}
