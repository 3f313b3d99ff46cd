/*
 * Lets a static RichEditText helper serve as a StyleToBBTagConverter for any CloneableStyle.
 * convert passes the style, the IsOpen value and the spec to
 * _lambda$createStyleToBBTagConverter$37.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$45 implements StyleToBBTagConverter {
    private static final RichEditText$$Lambda$45 instance = new RichEditText$$Lambda$45();

    private RichEditText$$Lambda$45() {
    }

    public static StyleToBBTagConverter lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public String convert(CloneableStyle cloneableStyle, StyleToBBTagConverter.IsOpen isOpen, BBTagSpec spec) {
        // There is no cast here, unlike the converters for URL, color and font styles. Any
        // CloneableStyle reaches the helper as it is.
        return RichEditText._lambda$createStyleToBBTagConverter$37(cloneableStyle, isOpen, spec);
    }
}
