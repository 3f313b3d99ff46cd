/*
 * The spec is passed in so implementations can build the tag text with its generateOpening and
 * generateClosing.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

/**
 * Writes the opening (IsOpen.YES) or closing (IsOpen.NO) BB tag for a style span.
 */
public interface StyleToBBTagConverter<S extends CloneableStyle> {
    enum IsOpen { YES, NO }

    String convert(S style, IsOpen isOpen, BBTagSpec spec);
}
