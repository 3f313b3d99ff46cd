/*
 * The matrix is the single record of the image's position. fitImage sets the base scale, zoomBy
 * scales around the gesture focus, and scrolling translates it. Every change passes through
 * applyMatrix, which clamps the translation and hands the matrix to the view. zoom is measured
 * against the fitted size, so it is reset whenever the fit is recomputed for a new drawable or
 * view size. Touches feed the scale detector first, and the tap and scroll detector only while no
 * pinch runs.
 */
package com.midavel.android.touchimageview_gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for the photo gallery: the image is fitted into the view, zoomed by pinch (up to
 * MAX_ZOOM) or double tap, and panned when zoomed. A single tap clicks. While the zoomed image
 * can still move sideways, the pager does not take the drag.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused on every gesture instead of being allocated each
     * time.
     */
    private final float[] values = new float[9];
    /** Zoom relative to the fitted image. */
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles. When zoomed in, the factor 1 / zoom returns to the fitted
                // size; otherwise 2.5 / 1 zooms in around the tap point.
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY point against the finger's movement, hence the negation.
                // applyMatrix then pulls the image back so no gap shows, which makes panning a
                // fitted image at zoom 1 change nothing.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor calls this too, before the fields of this class are set.
        if (matrix != null) fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, the default ImageView handling applies.
        if (getDrawable() == null) return super.onTouchEvent(event);

        if (event.getPointerCount() > 1 && getParent() != null) {
            // A second finger means a pinch, so the parent (such as the pager) is asked not to
            // take over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch keeps the fingers' movement from also
        // panning the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) return false;

        matrix.getValues(values);
        float contentWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float x = values[Matrix.MTRANS_X];
        // Uses a 1 pixel tolerance to check whether the left edge is hidden (direction < 0) or the
        // right edge lies past the view. Float rounding at the edges therefore does not keep the
        // pager from paging.
        return direction < 0 ? x < -1f : x + contentWidth > getWidth() + 1f;
    }

    /** Scales the image to fit the view, centred, and resets the zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;

        // A 1000 by 1500 view and a 500 by 500 image give min(2, 3) = 2. setScale also clears any
        // translation, which applyMatrix then sets so the image is centred.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        zoom = 1f;
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped to [1, MAX_ZOOM] and applied as a ratio: at zoom 3, a factor of 2 yields 4, so
        // the matrix is scaled by 4 / 3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyMatrix();
    }

    /** Keeps the image centred where it is smaller than the view and without gaps where larger. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // The correction is added with postTranslate, so the scale read here stays untouched.
        matrix.getValues(values);
        matrix.postTranslate(
                correction(values[Matrix.MTRANS_X], drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X], getWidth()),
                correction(values[Matrix.MTRANS_Y], drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y], getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the offset to add on one axis. An 800 wide image in a 1000 wide view is centred, so
     * at translation 0 it returns 100. A 2000 wide image at translation 50 returns -50 to close
     * the left gap, and at -1200 it returns 200 so the right edge meets the view.
     */
    private static float correction(float translation, float contentSize, float viewSize) {
        if (contentSize <= viewSize) return (viewSize - contentSize) / 2 - translation;
        if (translation > 0) return -translation;
        if (translation < viewSize - contentSize) return viewSize - contentSize - translation;
        return 0;
    }
}
