/*
 * Lets a static RichEditText helper serve as a StyleToBBTagConverter for URL styles. convert
 * passes the style, the IsOpen value and the BBTagSpec to _lambda$addDefaultBBTags$26 and returns
 * the String it builds.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.posting_form.richedit.styles.UrlStyle;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$34 implements StyleToBBTagConverter {
    private static final RichEditText$$Lambda$34 instance = new RichEditText$$Lambda$34();

    private RichEditText$$Lambda$34() {
    }

    public static StyleToBBTagConverter lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public String convert(CloneableStyle cloneableStyle, StyleToBBTagConverter.IsOpen isOpen, BBTagSpec spec) {
        // The cast means this converter must only get UrlStyle objects. Any other CloneableStyle
        // fails here with a ClassCastException before the helper runs.
        return RichEditText._lambda$addDefaultBBTags$26((UrlStyle) cloneableStyle, isOpen, spec);
    }
}
