/*
 * Maps a SpanRange through _lambda$stripSpansWhereDisallowed$2 as a stateless Callable1 and
 * returns whatever that helper gives back.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$6 implements Callable1 {
    private static final RichEditText$$Lambda$6 instance = new RichEditText$$Lambda$6();

    private RichEditText$$Lambda$6() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // The argument must be a SpanRange, or the cast throws ClassCastException.
            return RichEditText._lambda$stripSpansWhereDisallowed$2((SpanRange) obj);
        } catch (Throwable undeclared$) {
            // Any Throwable from the helper goes back out through rethrow$. This lets
            // Callable1.call pass on checked exceptions unchanged instead of wrapping them.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked, erased cast lets the caught Throwable pass through the signature. The
        // declared RuntimeException return type exists only for the throw at the call site.
        throw (T) thrown;
    }
}
