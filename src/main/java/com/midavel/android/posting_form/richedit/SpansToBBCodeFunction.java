/*
 * A shared, stateless Callable1 that passes each element straight to
 * RichEditText.lambdaSpansToBBCodeCallable, which takes a plain Object, so no cast happens here.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Callable1;

final class SpansToBBCodeFunction implements Callable1 {
    /**
     * One instance suffices because there are no fields.
     */
    private static final SpansToBBCodeFunction instance = new SpansToBBCodeFunction();

    private SpansToBBCodeFunction() {
    }

    public static Callable1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        try {
            return RichEditText.lambdaSpansToBBCodeCallable(object);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased unchecked cast that lets any throwable, including checked ones, escape call
        // without being declared.
        throw (T) thrown;
    }
}
