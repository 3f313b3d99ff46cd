/*
 * Stateless strikethrough span; cloning just makes a new one.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.StrikethroughSpan;

/**
 * Struck-through text, [S].
 */
public class StrikethroughStyle extends StrikethroughSpan implements CloneableStyle {
    @Override
    public CloneableStyle cloneStyle() {
        return new StrikethroughStyle();
    }
}
