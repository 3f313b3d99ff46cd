/*
 * Typeface span whose family name is kept in a public field for cloning and for writing the tag
 * value.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.TypefaceSpan;

/**
 * Font family, [FONT=name].
 */
public class FontNameStyle extends TypefaceSpan implements CloneableStyle {
    public final String name;

    public FontNameStyle(String name) {
        super(name);
        this.name = name;
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new FontNameStyle(name);
    }
}
