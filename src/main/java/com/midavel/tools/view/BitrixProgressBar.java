/*
 * A ProgressBar whose indeterminate drawable can be recoloured at runtime.
 */
package com.midavel.tools.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner whose colour can be changed at runtime.
 */
public class BitrixProgressBar extends ProgressBar {

    public BitrixProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        Drawable indeterminateDrawable = getIndeterminateDrawable();

        if (indeterminateDrawable != null) {
            // mutate() so other progress bars sharing the drawable keep their colour.
            indeterminateDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The view is redrawn at once so the new colour shows without waiting for the next
            // animation frame.
            invalidate();
        }
    }
}
