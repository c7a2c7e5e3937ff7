package com.bridania.master.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user zooms with two fingers, between the fitted image and the maximum zoom,
 * and drags while zoomed in. A new image starts fitted.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps zoom between 1 and maxZoom: at zoom 2.5 with maxZoom 3, a gesture factor
                // of 1.5 becomes 1.2.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                // Before postScale, so the first pinch builds on the fitted matrix.
                takeMatrix();
                // Scales about the fingers' focus, so the point between them stays in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resets the zoom and goes back to fitting for the new image.
        zoom = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags only while zoomed in and not pinching, so a pinch is not also a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
            takeMatrix();
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, including the first touch, so a move's delta counts from the
        // last position.
        lastX = event.getX();
        lastY = event.getY();
        // Consumes every event, so the detector sees whole gestures.
        return true;
    }

    /** Zooming starts from the fitted image as shown. */
    private void takeMatrix() {
        // Copies once; after the switch to MATRIX the view shows this matrix.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }
}
