package com.duowan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

import server.LocalServer;

/**
 * The app's start on its host, Robolectric (README, "Start the app"): starts the local server and
 * its setting, launches MainActivity as the launcher does, lets the splash run out (skipping the
 * first start's guide as a user would), waits for the news tab to fill, prints the texts on
 * screen and, where native graphics load, saves target/start.png. Run by
 * {@code mvn -B -o test -Dtest=Start} only.
 */
@RunWith(Start.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** Robolectric's native graphics, which draw the screenshot, exist for all machines but Linux on Arm. */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE_GRAPHICS = !("Linux".equals(System.getProperty("os.name"))
                && "aarch64".equals(System.getProperty("os.arch")));

        static {
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.duowan", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View splash = activity.findViewById(R.id.splash_container);
        for (int i = 0; i < 200 && (splash.getVisibility() == View.VISIBLE || !newsShown(activity)); i++) {
            View skip = activity.findViewById(R.id.btn_finish_guide);
            if (skip != null && skip.isShown()) {
                skip.performClick();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        if (Runner.NATIVE_GRAPHICS) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Images arrive from the server on Fresco's threads and fade in over the frames drawn.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                root.draw(new Canvas(bitmap));
            }
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        }
        printTexts(root);
        LocalServer.stop();
    }

    private static boolean newsShown(MainActivity activity) {
        View news = activity.findViewById(R.id.news_item_view);
        return news != null && news.isShown();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
