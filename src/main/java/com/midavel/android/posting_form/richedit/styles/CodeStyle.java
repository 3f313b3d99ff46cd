/*
 * Background span with a fixed color, so clones need no state.
 */
package com.midavel.android.posting_form.richedit.styles;

import android.text.style.BackgroundColorSpan;

/**
 * A code block, [CODE], shown on a light grey background.
 */
public class CodeStyle extends BackgroundColorSpan implements CloneableStyle {
    /**
     * Shared by every instance, so all code blocks look alike.
     */
    private static final int BACKGROUND = 0x1F000000;

    public CodeStyle() {
        super(BACKGROUND);
    }

    @Override
    public CloneableStyle cloneStyle() {
        return new CodeStyle();
    }
}
