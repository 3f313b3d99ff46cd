/*
 * Stateless underline span; cloning just makes a new one.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.UnderlineSpan;

/**
 * Underlined text, [U].
 */
public class UnderlineStyle extends UnderlineSpan implements CloneableStyle {
    @Override
    public CloneableStyle cloneStyle() {
        return new UnderlineStyle();
    }
}
