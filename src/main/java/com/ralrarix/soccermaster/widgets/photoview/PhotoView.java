/*
 * Keeps three matrices: mBase fits the drawable in the view, mZoom holds the user's pinch,
 * double-tap and drag changes, and mDisplay is their product, handed to setImageMatrix. Each
 * gesture edits mZoom and then calls apply, which recomputes mDisplay and shifts both it and mZoom
 * so the picture keeps covering the view or stays centred. A new drawable or a new view size drops
 * the zoom and refits the picture through resetZoom.
 */
package com.ralrarix.soccermaster.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the view and zooms it with a pinch (up to 3x) or a double
 * tap (2x, and back). A zoomed picture can be dragged; while it is zoomed the parent (a ViewPager)
 * is kept from taking the drag.
 */
public class PhotoView extends ImageView {

    /**
     * These limits are relative to the fitted size, because mZoom is applied after mBase.
     */
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBase = new Matrix(), mZoom = new Matrix(), mDisplay = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                // Clamps each step so the total zoom stays between 1 and 3; at zoom 2.5 a factor
                // of 1.5 becomes 1.2, giving exactly 3.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything above 1.01 counts as zoomed, so tiny float drift near 1 is treated as
                // unzoomed.
                if (getZoom() > 1.01f) {
                    mZoom.reset();
                } else {
                    // Zooms 2x about the tapped point, so that point stays under the finger.
                    mZoom.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getZoom() > 1.01f) {
                    // The distances are old minus new position, so they are negated to move the
                    // picture with the finger; drags at fit size are ignored.
                    mZoom.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While the picture is zoomed or two fingers are down, the parent may not intercept,
            // so the pager cannot swipe away from a zoomed picture; at fit size a one-finger drag
            // passes on to the pager.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getZoom() {
        mZoom.getValues(mValues);
        // Reads only the x scale; mZoom is only scaled uniformly and translated, so this equals
        // the y scale.
        return mValues[Matrix.MSCALE_X];
    }

    /** Fits the picture in the view, centred, and drops any zoom. */
    private void resetZoom() {
        mZoom.reset();
        Drawable d = getDrawable();
        // Before layout (width 0), or with a drawable that has no intrinsic size, the base is
        // identity; onSizeChanged calls this again once the size is known.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mBase.reset();
        } else {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the picture over the view (centred where it is smaller) and shows it. */
    private void apply() {
        mDisplay.set(mBase);
        mDisplay.postConcat(mZoom);
        Drawable d = getDrawable();
        if (d != null) {
            // The drawable's bounds mapped into view coordinates give where the picture would be
            // drawn.
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDisplay.mapRect(r);
            float dx = offset(r.left, r.right, getWidth()), dy = offset(r.top, r.bottom, getHeight());
            // The correction also goes into mZoom, so the next gesture starts from the corrected
            // position.
            mZoom.postTranslate(dx, dy);
            mDisplay.postTranslate(dx, dy);
        }
        setImageMatrix(mDisplay);
    }

    private static float offset(float start, float end, int size) {
        // If the picture is no larger than the view along this axis, it is moved so its centre
        // matches the view's; otherwise whichever edge left a gap is pulled back. For size 100,
        // 10..70 gives 10, 20..220 gives -20 and -150..50 gives 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
