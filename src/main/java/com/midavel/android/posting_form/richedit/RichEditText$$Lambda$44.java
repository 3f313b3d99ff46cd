/*
 * Lets a static RichEditText helper serve as a StyleToBBTagConverter for font-name styles. convert
 * passes the style, the IsOpen value and the BBTagSpec to _lambda$addDefaultBBTags$36 and returns
 * the tag text it builds.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.posting_form.richedit.styles.FontNameStyle;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$44 implements StyleToBBTagConverter {
    private static final RichEditText$$Lambda$44 instance = new RichEditText$$Lambda$44();

    private RichEditText$$Lambda$44() {
    }

    public static StyleToBBTagConverter lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public String convert(CloneableStyle cloneableStyle, StyleToBBTagConverter.IsOpen isOpen, BBTagSpec spec) {
        // The cast means this converter must only get FontNameStyle objects. Any other
        // CloneableStyle throws a ClassCastException here.
        return RichEditText._lambda$addDefaultBBTags$36((FontNameStyle) cloneableStyle, isOpen, spec);
    }
}
