package com.facebook.samples.gestures;

import android.view.MotionEvent;

/**
 * Small replacement for Fresco's sample transform detector: from the first two pointers it
 * reports a gesture's pivot (where it began), its translation and, with two fingers, its scale.
 * A finger added or lifted ends the gesture and begins a new one from where the fingers are.
 */
public class TransformGestureDetector {

    public interface Listener {
        void onGestureBegin(TransformGestureDetector detector);

        void onGestureUpdate(TransformGestureDetector detector);

        void onGestureEnd(TransformGestureDetector detector);
    }

    private final float[] startX = new float[2], startY = new float[2];
    private final float[] currentX = new float[2], currentY = new float[2];
    private int pointers;
    private Listener listener;

    public static TransformGestureDetector newInstance() {
        return new TransformGestureDetector();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                read(event, -1);
                if (pointers > 0 && listener != null)
                    listener.onGestureUpdate(this);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pointers > 0 && listener != null)
                    listener.onGestureEnd(this);
                int action = event.getActionMasked();
                boolean up = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
                read(event, up ? event.getActionIndex() : -1);
                System.arraycopy(currentX, 0, startX, 0, 2);
                System.arraycopy(currentY, 0, startY, 0, 2);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    pointers = 0;
                if (pointers > 0 && listener != null)
                    listener.onGestureBegin(this);
                break;
        }
        return true;
    }

    /** Reads up to two pointers, skipping the one being lifted. */
    private void read(MotionEvent event, int skip) {
        pointers = 0;
        for (int i = 0; i < event.getPointerCount() && pointers < 2; i++) {
            if (i == skip)
                continue;
            currentX[pointers] = event.getX(i);
            currentY[pointers] = event.getY(i);
            pointers++;
        }
    }

    public float getPivotX() {
        return pointers > 1 ? (startX[0] + startX[1]) / 2 : startX[0];
    }

    public float getPivotY() {
        return pointers > 1 ? (startY[0] + startY[1]) / 2 : startY[0];
    }

    public float getTranslationX() {
        return (pointers > 1 ? (currentX[0] + currentX[1]) / 2 : currentX[0]) - getPivotX();
    }

    public float getTranslationY() {
        return (pointers > 1 ? (currentY[0] + currentY[1]) / 2 : currentY[0]) - getPivotY();
    }

    /**
     * Fresco's detector also reports the gesture's rotation; this one does not, so two fingers
     * turning about each other change only pivot, translation and scale here.
     */
    public float getScale() {
        if (pointers < 2)
            return 1;
        double start = Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        double current = Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        return start > 0 ? (float) (current / start) : 1;
    }
}
