/*
 * Bold span with no attributes, so every clone equals the original.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Bold text, [B].
 */
public class BoldStyle extends StyleSpan implements CloneableStyle {
    public BoldStyle() {
        super(Typeface.BOLD);
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new BoldStyle();
    }
}
