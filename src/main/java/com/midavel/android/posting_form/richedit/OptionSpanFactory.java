/*
 * A BBTagSpanFactory that builds a tag's spans through lambdaCreateOptionSpans, an instance method
 * of RichEditText. It carries the edit field itself and two totallylazy Options captured at
 * construction.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;
import com.googlecode.totallylazy.Option;

final class OptionSpanFactory implements BBTagSpanFactory {
    /**
     * An instance is needed because lambdaCreateOptionSpans is not static, so the result can
     * depend on this field's state at call time.
     */
    private final RichEditText text;
    /**
     * Passed first to lambdaCreateOptionSpans; it may be empty, and that method decides what empty
     * means.
     */
    private final Option option;
    /**
     * Passed second; keep this order when constructing the factory, because the two Options are
     * not interchangeable in the call.
     */
    private final Option otherOption;

    private OptionSpanFactory(RichEditText text, Option option, Option otherOption) {
        this.text = text;
        this.option = option;
        this.otherOption = otherOption;
    }

    private static BBTagSpanFactory create(RichEditText text, Option option, Option otherOption) {
        return new OptionSpanFactory(text, option, otherOption);
    }

    public static BBTagSpanFactory newInstance(RichEditText text, Option option, Option otherOption) {
        return new OptionSpanFactory(text, option, otherOption);
    }

    @Override
    public Iterable createSpans(BBTag bBTag) {
        return text.lambdaCreateOptionSpans(option, otherOption, bBTag);
    }
}
