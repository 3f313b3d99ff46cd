/*
 * Foreground color span; the color is kept in a public field so clones and tag writing can read
 * it.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.ForegroundColorSpan;

/**
 * Text color, [COLOR=#rrggbb].
 */
public class ColorStyle extends ForegroundColorSpan implements CloneableStyle {
    public final int color;

    public ColorStyle(int color) {
        super(color);
        this.color = color;
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new ColorStyle(color);
    }
}
