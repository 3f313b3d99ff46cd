/*
 * Wraps another drawable and lays it out over this drawable's bounds according to a FillMode. The
 * constructor prepares a tiled copy for REPEAT, onBoundsChange places the inner drawable for each
 * mode, and draw clips to the bounds before drawing it. Alpha, colour filter and opacity go
 * straight to the inner drawable.
 */
package com.midavel.tools.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a background drawable over the whole bounds in the given fill mode. A drawable without an
 * intrinsic size (a ColorDrawable) fills the bounds in every mode. Having no intrinsic size itself,
 * it never makes a view grow to the image's size.
 */
public class BackgroundDrawable extends Drawable {

    public enum FillMode {
        /** Scaled to the bounds, ignoring the aspect ratio. */
        STRETCH,
        /** Tiled at its own size from the top left corner. */
        REPEAT,
        /** Scaled, keeping the aspect ratio, to cover the bounds, centred and cropped. */
        FIT_WITH_CROP,
    }

    private final Drawable drawable;
    private final FillMode fillMode;

    public BackgroundDrawable(Resources resources, Drawable drawable, FillMode fillMode) {
        // Only a BitmapDrawable that holds a bitmap can tile. Any other drawable in REPEAT mode
        // simply gets the full bounds, as in STRETCH.
        if (fillMode == FillMode.REPEAT && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A copy, so the tile mode does not change the drawable the caller passed.
            BitmapDrawable tiled = new BitmapDrawable(resources, ((BitmapDrawable) drawable).getBitmap());
            tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable = tiled;
        }

        this.drawable = drawable;
        this.fillMode = fillMode;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Example: bounds 100x50 and an image of 20x20 give scale = max(5, 2.5) = 5, so the image
        // becomes 100x100 with left 0 and top (50 - 100) / 2 = -25. It spans -25..75 vertically
        // and the clip in draw cuts off the overflow.
        if (fillMode == FillMode.FIT_WITH_CROP && width > 0 && height > 0) {
            float scale = Math.max((float) bounds.width() / width, (float) bounds.height() / height);
            int scaledWidth = Math.round(width * scale);
            int scaledHeight = Math.round(height * scale);
            int left = bounds.left + (bounds.width() - scaledWidth) / 2;
            int top = bounds.top + (bounds.height() - scaledHeight) / 2;
            drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        } else {
            // STRETCH, REPEAT, and FIT_WITH_CROP without an intrinsic size all take the exact
            // bounds. A tiled BitmapDrawable fills them with copies at the bitmap's size starting
            // from the top left.
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip is what keeps the oversized FIT_WITH_CROP image inside this drawable's bounds.
        // save and restore keep the clip from reaching later drawing on the same canvas.
        canvas.clipRect(getBounds());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
