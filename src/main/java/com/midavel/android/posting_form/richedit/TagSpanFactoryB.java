/*
 * A shared, stateless BBTagSpanFactory whose createSpans delegates every BBTag to
 * RichEditText.lambdaTagSpansB.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;

final class TagSpanFactoryB implements BBTagSpanFactory {
    private static final TagSpanFactoryB instance = new TagSpanFactoryB();

    private TagSpanFactoryB() {
    }

    public static BBTagSpanFactory newInstance() {
        return instance;
    }

    @Override
    public Iterable createSpans(BBTag bBTag) {
        // The resulting Iterable comes directly from lambdaTagSpansB.
        return RichEditText.lambdaTagSpansB(bBTag);
    }
}
