/*
 * Pairs any span object with the start and end offsets it has in a Spanned text. fromSpan builds a
 * mapper that reads those offsets for span objects from one text.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Spanned;

import com.midavel.android.text.TextRange;
import com.googlecode.totallylazy.Callable1;

class SpanRange extends TextRange {
    public final Object span;

    /**
     * The mapper reads offsets when it is called, not when it is built. Spans mapped later reflect
     * edits made to the text in between.
     */
    public static Callable1<Object, SpanRange> fromSpan(Spanned spanned) {
        return span -> _lambda$fromSpan$0(spanned, span);
    }

    static SpanRange _lambda$fromSpan$0(Spanned spanned, Object span) throws Exception {
        return new SpanRange(spanned.getSpanStart(span), spanned.getSpanEnd(span), span);
    }

    public SpanRange(int start, int end, Object span) {
        super(start, end);
        this.span = span;
    }
}
