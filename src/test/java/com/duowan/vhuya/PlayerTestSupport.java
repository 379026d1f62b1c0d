package com.duowan.vhuya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.player.BaseControllerView;
import com.duowan.vhuya.player.BasePlayerController;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Starting player screens as the app does, and waiting for the local server and the player. */
public final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity that the caller's last startActivity named. */
    public static <T extends Activity> T launch(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void awaitPlaying(final BasePlayerController controller) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.isPlaying();
            }
        });
    }

    public static BaseControllerView controllerOf(View root) {
        if (root instanceof BaseControllerView) {
            return (BaseControllerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BaseControllerView found = controllerOf(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
