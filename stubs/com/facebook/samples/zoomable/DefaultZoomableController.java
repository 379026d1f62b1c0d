package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.facebook.samples.gestures.TransformGestureDetector;

/**
 * Small replacement for Fresco's sample zoom controller: pinch and drag gestures build a
 * transform, kept between 1x and 4x, with the image kept over the view (centred on an axis where
 * it is smaller than the view).
 */
public class DefaultZoomableController implements TransformGestureDetector.Listener {

    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    /**
     * Fixed here; Fresco's controller has setters for its min and max scale, which default to 1
     * and 2.
     */
    private static final float MAX_SCALE = 4;

    private final TransformGestureDetector gestureDetector;
    private final Matrix transform = new Matrix();
    private final Matrix gestureStart = new Matrix();
    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final RectF mapped = new RectF();
    private Listener listener;

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        gestureDetector.setListener(this);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setBounds(RectF view, RectF image) {
        viewBounds.set(view);
        imageBounds.set(image.isEmpty() ? view : image);
    }

    Matrix getTransform() {
        return transform;
    }

    float getScaleFactor() {
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        gestureStart.set(transform);
    }

    @Override
    public void onGestureUpdate(TransformGestureDetector detector) {
        transform.set(gestureStart);
        transform.postScale(detector.getScale(), detector.getScale(), detector.getPivotX(), detector.getPivotY());
        transform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        float scale = getScaleFactor();
        float limited = Math.max(1, Math.min(MAX_SCALE, scale));
        if (limited != scale)
            transform.postScale(limited / scale, limited / scale, detector.getPivotX(), detector.getPivotY());
        transform.mapRect(mapped, imageBounds);
        transform.postTranslate(offset(mapped.left, mapped.right, viewBounds.left, viewBounds.right),
                offset(mapped.top, mapped.bottom, viewBounds.top, viewBounds.bottom));
        if (listener != null)
            listener.onTransformChanged(transform);
    }

    @Override
    public void onGestureEnd(TransformGestureDetector detector) {
    }

    /** The shift that keeps the image's span over the view's on one axis. */
    private static float offset(float start, float end, float viewStart, float viewEnd) {
        if (end - start < viewEnd - viewStart)
            return (viewStart + viewEnd) / 2 - (start + end) / 2;
        if (start > viewStart)
            return viewStart - start;
        return end < viewEnd ? viewEnd - end : 0;
    }
}
