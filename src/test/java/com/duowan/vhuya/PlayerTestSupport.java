package com.duowan.vhuya;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.Events;
import com.duowan.vhuya.player.BaseControllerView;
import com.duowan.vhuya.player.BasePlayerController;

/** Waiting for the local server and the player (screens start through Screens.caller and launch). */
public final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    /** Idles the main looper until the condition holds, for at most 10 s; it runs once before the first look. */
    public static void await(Events.Condition condition) {
        shadowOf(Looper.getMainLooper()).idle();
        Events.until(condition, 10000);
    }

    public static void awaitPlaying(final BasePlayerController controller) {
        await(new Events.Condition() {
            @Override
            public boolean done() {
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
