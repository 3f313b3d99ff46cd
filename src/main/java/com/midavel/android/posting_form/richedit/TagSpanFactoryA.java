/*
 * A shared, stateless BBTagSpanFactory that builds spans for each BBTag through
 * RichEditText.lambdaTagSpansA.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;

final class TagSpanFactoryA implements BBTagSpanFactory {
    private static final TagSpanFactoryA instance = new TagSpanFactoryA();

    private TagSpanFactoryA() {
    }

    public static BBTagSpanFactory newInstance() {
        return instance;
    }

    @Override
    public Iterable createSpans(BBTag bBTag) {
        // Returns whatever Iterable lambdaTagSpansA produces for the tag, without further
        // processing.
        return RichEditText.lambdaTagSpansA(bBTag);
    }
}
