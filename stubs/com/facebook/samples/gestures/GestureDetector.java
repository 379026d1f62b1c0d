package com.facebook.samples.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Small replacement for Fresco's sample click detector (the samples are not served): a tap, a
 * long press and a double tap on the fed touch events reach the click listener, through the
 * platform's gesture detector. A tap is confirmed once no second tap follows.
 */
public class GestureDetector {

    public interface ClickListener {
        boolean onClick();

        boolean onLongClick();

        boolean onDoubleClick();
    }

    private final android.view.GestureDetector detector;
    private ClickListener clickListener;

    private GestureDetector(Context context) {
        detector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return clickListener != null && clickListener.onClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return clickListener != null && clickListener.onDoubleClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (clickListener != null)
                    clickListener.onLongClick();
            }
        });
    }

    public static GestureDetector newInstance(Context context) {
        return new GestureDetector(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
