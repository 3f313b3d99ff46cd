/*
 * Maps a CloneableStyle through a static RichEditText helper as a Callable1, bound to the
 * StyleSetRange captured at construction. call casts its argument, passes it with the captured
 * range to _lambda$null$6, and returns the result.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$47 implements Callable1 {
    private final StyleSetRange arg$1;

    private RichEditText$$Lambda$47(StyleSetRange styleSetRange) {
        this.arg$1 = styleSetRange;
    }

    private static Callable1 get$Lambda(StyleSetRange styleSetRange) {
        return new RichEditText$$Lambda$47(styleSetRange);
    }

    public static Callable1 lambdaFactory$(StyleSetRange styleSetRange) {
        return new RichEditText$$Lambda$47(styleSetRange);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // The argument must be a CloneableStyle, or the cast throws ClassCastException. The
            // captured StyleSetRange is always passed first.
            return RichEditText._lambda$null$6(this.arg$1, (CloneableStyle) obj);
        } catch (Throwable undeclared$) {
            // call may throw anything the helper throws. Because rethrow$ itself throws, the throw
            // on this line never runs; it only lets the code compile.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time. So the original Throwable, checked or
        // not, leaves without being wrapped.
        throw (T) thrown;
    }
}
