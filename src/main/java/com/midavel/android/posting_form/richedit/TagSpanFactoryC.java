/*
 * A shared, stateless BBTagSpanFactory that maps each BBTag to spans through
 * RichEditText.lambdaTagSpansC.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;

final class TagSpanFactoryC implements BBTagSpanFactory {
    private static final TagSpanFactoryC instance = new TagSpanFactoryC();

    private TagSpanFactoryC() {
    }

    public static BBTagSpanFactory newInstance() {
        return instance;
    }

    @Override
    public Iterable createSpans(BBTag bBTag) {
        // No state is involved, so the output depends only on the tag.
        return RichEditText.lambdaTagSpansC(bBTag);
    }
}
