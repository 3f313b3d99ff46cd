/*
 * Quote span with QuoteSpan's default look; clones hold no state.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.QuoteSpan;

/**
 * A quote block, [QUOTE].
 */
public class QuoteStyle extends QuoteSpan implements CloneableStyle {
    @Override
    public CloneableStyle cloneStyle() {
        return new QuoteStyle();
    }
}
