/*
 * Typeface span fixed to the monospace family; clones are fresh spans of the same family.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.TypefaceSpan;

/**
 * Monospace font; goes with CodeStyle on [CODE] text and is not written out itself.
 */
public class MonospaceStyle extends TypefaceSpan implements CloneableStyle {
    public MonospaceStyle() {
        super("monospace");
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new MonospaceStyle();
    }
}
