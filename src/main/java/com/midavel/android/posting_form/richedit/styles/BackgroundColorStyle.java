/*
 * Plain background color span; the clone reads the color back from the span itself, so it always
 * matches the original.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.BackgroundColorSpan;

/**
 * Background color; used behind mentions and not written out.
 */
public class BackgroundColorStyle extends BackgroundColorSpan implements CloneableStyle {
    public BackgroundColorStyle(int color) {
        super(color);
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new BackgroundColorStyle(getBackgroundColor());
    }
}
