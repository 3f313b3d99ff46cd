/*
 * Lets a static RichEditText helper serve as a BBTagSpec.ValueValidator. validate passes both
 * strings, in order, to _lambda$addDefaultBBTags$29 and returns its boolean.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$37 implements BBTagSpec.ValueValidator {
    /**
     * Holds no state, so a single instance is shared.
     */
    private static final RichEditText$$Lambda$37 instance = new RichEditText$$Lambda$37();

    private RichEditText$$Lambda$37() {
    }

    public static BBTagSpec.ValueValidator lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public boolean validate(String str, String str2) {
        return RichEditText._lambda$addDefaultBBTags$29(str, str2);
    }
}
