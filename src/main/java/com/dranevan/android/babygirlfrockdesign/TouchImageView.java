/*
 * Zooms by scaling the whole view, not an image matrix. Each scale step multiplies the stored zoom
 * by the gesture's factor, clamps the result to 1..MAX_ZOOM and applies it with the pinch focus as
 * the pivot.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view that a two-finger pinch zooms, around the pinch's centre, between 1x and
 * MAX_ZOOM.
 */
public class TouchImageView extends AppCompatImageView {
    static final float MAX_ZOOM = 3f;
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // At zoom 2, a factor of 1.8 gives 3.6, clamped to 3; at zoom 1, a factor
                        // of 0.5 gives 0.5, raised to 1.
                        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                        setPivotX(detector.getFocusX());
                        setPivotY(detector.getFocusY());
                        setScaleX(zoom);
                        setScaleY(zoom);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claiming every event keeps the gesture's later events coming here, which the detector
        // needs to follow the pinch.
        return true;
    }
}
