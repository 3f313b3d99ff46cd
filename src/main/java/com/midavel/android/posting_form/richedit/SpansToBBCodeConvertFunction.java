/*
 * Wraps RichEditText.lambdaSpansToBBCodeConvert as a totallylazy Callable1 bound to one Spanned
 * text. Each CloneableStyle in a mapped sequence is converted against that same text.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Spanned;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.googlecode.totallylazy.Callable1;

final class SpansToBBCodeConvertFunction implements Callable1 {
    /**
     * The text whose spans are read on every call; it is fixed at construction.
     */
    private final Spanned spanned;

    private SpansToBBCodeConvertFunction(Spanned spanned) {
        this.spanned = spanned;
    }

    private static Callable1 create(Spanned spanned) {
        return new SpansToBBCodeConvertFunction(spanned);
    }

    public static Callable1 newInstance(Spanned spanned) {
        return new SpansToBBCodeConvertFunction(spanned);
    }

    @Override
    public Object call(Object object) {
        try {
            // The argument must be a CloneableStyle; otherwise ClassCastException is thrown and
            // rethrown as is.
            return RichEditText.lambdaSpansToBBCodeConvert(spanned, (CloneableStyle) object);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Unchecked erased cast, so the caught throwable passes out unchanged; returning
        // RuntimeException just lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
