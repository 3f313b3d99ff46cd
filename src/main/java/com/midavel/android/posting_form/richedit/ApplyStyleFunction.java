/*
 * Wraps RichEditText.lambdaApplyStyle as a totallylazy Callable1 bound to one Spannable. This lets
 * a sequence of CloneableStyle objects be mapped onto that same text, one style per call.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Spannable;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.googlecode.totallylazy.Callable1;

final class ApplyStyleFunction implements Callable1 {
    /**
     * The target text shared by every call; each call applies the one style it receives to it.
     */
    private final Spannable spannable;

    private ApplyStyleFunction(Spannable spannable) {
        this.spannable = spannable;
    }

    private static Callable1 create(Spannable spannable) {
        return new ApplyStyleFunction(spannable);
    }

    public static Callable1 newInstance(Spannable spannable) {
        return new ApplyStyleFunction(spannable);
    }

    @Override
    public Object call(Object object) {
        try {
            return RichEditText.lambdaApplyStyle(spannable, (CloneableStyle) object);
        } catch (Throwable thrown) {
            // Any throwable from the style step, checked or not, leaves this method unchanged even
            // though the override declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it cannot fail at run time. The
        // RuntimeException return type only lets callers write throw rethrow(...) as a terminating
        // statement.
        throw (T) thrown;
    }
}
