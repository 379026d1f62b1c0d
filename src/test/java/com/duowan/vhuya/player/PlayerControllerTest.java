/*
 * Starts the player through FragmentActivity or FullscreenPlayerActivity for a vid the local
 * server knows. It then reads PlayerController's rate list and current rate, the PlayerView's
 * address, and the controller view that controllerOf finds. The cases cover a picked rate taking
 * over, an error falling through to the next rate, and the retry tip when no rate is left. They
 * also cover the server's message for an unknown vid and the landscape controller, both in the
 * fullscreen screen and after the full-screen button.
 */
package com.duowan.vhuya.player;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.vhuya.PlayerTestSupport.await;
import static com.duowan.vhuya.PlayerTestSupport.awaitPlaying;
import static com.duowan.vhuya.PlayerTestSupport.controllerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.Events;
import com.duowan.vhuya.FragmentActivity;
import com.duowan.vhuya.FullscreenPlayerActivity;
import com.duowan.vhuya.PlayerFragment;
import com.duowan.vhuya.R;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static PlayerFragment playInFragment(String vid) throws Exception {
        // The caller screen starts FragmentActivity with an app id and the vid, launch builds it,
        // and the player fragment is read from its container.
        Activity from = caller();
        FragmentActivity.start(from, "YOUR_APP_ID", vid);
        FragmentActivity activity = launch(FragmentActivity.class);
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.vhuya_fragment_container);
    }

    @Test
    public void firstRatePlaysAndAPickedRateTakesOver() throws Exception {
        PlayerFragment fragment = playInFragment("3001");
        PlayerController controller = fragment.playerController;
        awaitPlaying(controller);
        // Vid 3001 is expected to offer two rates; task 1 plays first, and its name shows on the
        // rate label.
        assertEquals(2, controller.rates.size());
        assertEquals("1", controller.mCurrentPlaybackRate.getTaskId());
        PlayerView view = (PlayerView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals("http://media.example/3001/1.mp4", view.mUrl);
        BaseControllerView controllerView = controllerOf(view);
        assertEquals("标清", ((TextView) controllerView.findViewById(R.id.vhuya_tv_rate)).getText().toString());

        controllerView.findViewById(R.id.vhuya_tv_rate).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // In the rate popup, item id 2 picks the rate with task id 2; its URL replaces the first
        // one on the view.
        popup.findViewById(2).performClick();
        assertEquals("2", controller.mCurrentPlaybackRate.getTaskId());
        assertEquals("http://media.example/3001/2.mp4", view.mUrl);
        awaitPlaying(controller);
    }

    @Test
    public void anErrorMovesToTheNextRateAndTheLastErrorCanBeRetried() throws Exception {
        PlayerFragment fragment = playInFragment("3002");
        final PlayerController controller = fragment.playerController;
        awaitPlaying(controller);
        final PlayerView view = (PlayerView) ((ViewGroup) fragment.getView()).getChildAt(0);
        // Two separate objects come from the same JSON: one goes first in the list and is played
        // now, the other is added last later. Playing this address is expected to fail.
        String json = "{\"taskId\":\"9\",\"taskName\":\"超清\",\"url\":\"http://media.example/none/9.mp4\"}";
        VideoPlaybackModel.PlaybackRateModel broken = new Gson().fromJson(json, VideoPlaybackModel.PlaybackRateModel.class);
        VideoPlaybackModel.PlaybackRateModel last = new Gson().fromJson(json, VideoPlaybackModel.PlaybackRateModel.class);
        controller.rates.add(0, broken);
        controller.changeVideoRate(broken);
        awaitPlaying(controller);
        // After the broken rate fails, the controller is expected to fall through to the next rate
        // in the list, task 1, and update the label.
        assertEquals("1", controller.mCurrentPlaybackRate.getTaskId());
        assertEquals("http://media.example/3002/1.mp4", view.mUrl);
        BaseControllerView controllerView = controllerOf(view);
        assertEquals("标清", ((TextView) controllerView.findViewById(R.id.vhuya_tv_rate)).getText().toString());

        // With the broken rate now last in the list, no rate follows it, so the error tip is
        // expected instead of a switch.
        controller.rates.add(last);
        controller.changeVideoRate(last);
        final TextView error = (TextView) controllerView.findViewById(R.id.vhuya_tv_error_tip);
        await(new Events.Condition() {
            @Override
            public boolean done() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("视频加载失败，点击重试", error.getText().toString());
        // The view is pointed at a working file before the tip is tapped, so the retry plays and
        // the tip hides.
        view.mUrl = "http://media.example/3002/2.mp4";
        error.performClick();
        awaitPlaying(controller);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void anUnknownVidShowsTheServersMessage() throws Exception {
        // Vid 9999 is expected to come back without a video; the server's message shows in the
        // error tip and playback never starts.
        PlayerFragment fragment = playInFragment("9999");
        final TextView error = (TextView) controllerOf(fragment.getView()).findViewById(R.id.vhuya_tv_error_tip);
        await(new Events.Condition() {
            @Override
            public boolean done() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("视频不存在", error.getText().toString());
        assertFalse(fragment.playerController.isInPlaybackState());
    }

    @Test
    public void fullscreenPlayerPlaysAVidInLandscapeAndBackLeaves() throws Exception {
        // The +land qualifier puts the configuration in landscape before the screen starts, and
        // the controller is expected to report it through isLandscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity from = caller();
        FullscreenPlayerActivity.start(from, "dwcrandroidapp", "3004");
        FullscreenPlayerActivity activity = launch(FullscreenPlayerActivity.class);
        awaitPlaying(activity.playerController);
        assertTrue(activity.playerController.isLandscape());
        // With no fragment here, the controller view is searched from the decor view; in landscape
        // it is a LandscapeControllerView with its full-screen button hidden.
        BaseControllerView controller = controllerOf(activity.getWindow().getDecorView());
        assertTrue(controller instanceof LandscapeControllerView);
        assertEquals(View.GONE, controller.findViewById(R.id.vhuya_btn_full_screen).getVisibility());

        // Back in the fullscreen screen stops playback and finishes the whole activity.
        controller.findViewById(R.id.vhuya_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.playerController.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portraitFullScreenSwapsTheControllerAndBackReturns() throws Exception {
        PlayerFragment fragment = playInFragment("3005");
        awaitPlaying(fragment.playerController);
        Activity activity = fragment.getActivity();
        // The full-screen button in the fragment requests landscape and swaps in the landscape
        // controller. That controller keeps the rate label and playback, marks its full-screen
        // button selected and hides the progress bar.
        controllerOf(fragment.getView()).findViewById(R.id.vhuya_btn_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        BaseControllerView landscape = controllerOf(fragment.getView());
        assertTrue(landscape instanceof LandscapeControllerView);
        assertTrue(landscape.findViewById(R.id.vhuya_btn_full_screen).isSelected());
        assertEquals("标清", ((TextView) landscape.findViewById(R.id.vhuya_tv_rate)).getText().toString());
        assertEquals(View.GONE, landscape.findViewById(R.id.vhuya_progress_bar).getVisibility());
        assertTrue(fragment.playerController.isPlaying());

        // Here, back only returns to portrait and the portrait controller; the activity stays
        // open.
        landscape.findViewById(R.id.vhuya_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(controllerOf(fragment.getView()) instanceof PortraitControllerView);
        assertFalse(activity.isFinishing());
    }
}
