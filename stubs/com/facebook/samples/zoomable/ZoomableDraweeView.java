package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * Small replacement for Fresco's sample zoomable view: a DraweeView that feeds its touches to its
 * zoomable controller and draws the image through the controller's transform. While zoomed in it
 * keeps its parent (a pager) from taking the drag.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> implements DefaultZoomableController.Listener {

    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    /**
     * Null until setZoomableController, unlike Fresco's view, which makes its own controller when
     * built.
     */
    private DefaultZoomableController zoomableController;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomableController(DefaultZoomableController zoomableController) {
        this.zoomableController = zoomableController;
        zoomableController.setListener(this);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomableController == null)
            return super.onTouchEvent(event);
        viewBounds.set(0, 0, getWidth(), getHeight());
        imageBounds.setEmpty();
        if (hasHierarchy())
            getHierarchy().getActualImageBounds(imageBounds);
        zoomableController.setBounds(viewBounds, imageBounds);
        boolean handled = zoomableController.onTouchEvent(event);
        // The parent is held whenever zoomed in, even for unhandled events; Fresco's view does
        // this only for handled ones and passes others to super.
        if (zoomableController.getScaleFactor() > 1 && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        if (zoomableController != null)
            canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
