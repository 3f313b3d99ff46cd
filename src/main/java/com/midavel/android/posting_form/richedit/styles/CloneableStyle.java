package com.midavel.android.posting_form.richedit.styles;

/**
 * A text style span that can serve as a prototype: every new span of the style is a clone.
 */
public interface CloneableStyle {
    /**
     * A new span with the same attributes, not yet attached to any text.
     */
    CloneableStyle cloneStyle();
}
