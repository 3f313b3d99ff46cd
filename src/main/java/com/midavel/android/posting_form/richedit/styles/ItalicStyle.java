/*
 * Italic span without attributes; each clone is a fresh, equal span.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Italic text, [I].
 */
public class ItalicStyle extends StyleSpan implements CloneableStyle {
    public ItalicStyle() {
        super(Typeface.ITALIC);
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new ItalicStyle();
    }
}
