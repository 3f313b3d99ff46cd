/*
 * Lets one static RichEditText helper serve as a BBTagSpanFactory. createSpans hands the BBTag to
 * _lambda$addDefaultBBTags$24 and returns that Iterable as it is.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$32 implements BBTagSpanFactory {
    /**
     * There is one instance for all callers, and lambdaFactory$ always returns it. This works
     * because the class has no fields.
     */
    private static final RichEditText$$Lambda$32 instance = new RichEditText$$Lambda$32();

    private RichEditText$$Lambda$32() {
    }

    public static BBTagSpanFactory lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Iterable createSpans(BBTag tag) {
        return RichEditText._lambda$addDefaultBBTags$24(tag);
    }
}
