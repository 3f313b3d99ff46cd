/*
 * A stateless StyleToBBTagConverter that passes mention styles to
 * RichEditText.lambdaConvertMentionStyle to build their BBCode text. A single shared instance
 * serves all callers.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.posting_form.richedit.styles.MentionStyle;

final class MentionStyleConverter implements StyleToBBTagConverter {
    /**
     * Has no fields, so sharing one instance is enough.
     */
    private static final MentionStyleConverter instance = new MentionStyleConverter();

    private MentionStyleConverter() {
    }

    public static StyleToBBTagConverter newInstance() {
        return instance;
    }

    @Override
    public String convert(CloneableStyle cloneableStyle, StyleToBBTagConverter.IsOpen isOpen, BBTagSpec bBTagSpec) {
        // A style that is not a MentionStyle raises ClassCastException, so this converter must
        // only be paired with MentionStyle.
        return RichEditText.lambdaConvertMentionStyle((MentionStyle)cloneableStyle, isOpen, bBTagSpec);
    }
}
