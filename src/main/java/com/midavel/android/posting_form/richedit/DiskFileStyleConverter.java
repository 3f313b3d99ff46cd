/*
 * A stateless StyleToBBTagConverter that passes disk-file styles to
 * RichEditText.lambdaConvertDiskFileStyle to produce their BBCode text. One shared instance is
 * returned to every caller.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.DiskFileStyle;
import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

final class DiskFileStyleConverter implements StyleToBBTagConverter {
    /**
     * Safe to share because the converter holds no fields.
     */
    private static final DiskFileStyleConverter instance = new DiskFileStyleConverter();

    private DiskFileStyleConverter() {
    }

    public static StyleToBBTagConverter newInstance() {
        return instance;
    }

    @Override
    public String convert(CloneableStyle cloneableStyle, StyleToBBTagConverter.IsOpen isOpen, BBTagSpec bBTagSpec) {
        // Any style that is not a DiskFileStyle fails here with ClassCastException, so this
        // converter must only be used for that style type.
        return RichEditText.lambdaConvertDiskFileStyle((DiskFileStyle)cloneableStyle, isOpen, bBTagSpec);
    }
}
