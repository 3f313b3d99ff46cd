/*
 * Absolute size span; the second constructor argument makes the size count in dp, and size is kept
 * for cloning and writing.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.AbsoluteSizeSpan;

/**
 * Font size, [SIZE=12pt]; the number of points is shown as that many dp.
 */
public class FontSizeStyle extends AbsoluteSizeSpan implements CloneableStyle {
    public final int size;

    public FontSizeStyle(int size) {
        super(size, true);
        this.size = size;
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new FontSizeStyle(size);
    }
}
