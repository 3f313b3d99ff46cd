/*
 * A shared, stateless Callable1 that maps each StyleSetRange through
 * RichEditText.lambdaResolveOverlappingRanges, for transforming sequences of ranges.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Callable1;

final class ResolveOverlappingRangesFunction implements Callable1 {
    private static final ResolveOverlappingRangesFunction instance = new ResolveOverlappingRangesFunction();

    private ResolveOverlappingRangesFunction() {
    }

    public static Callable1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        try {
            // A non-StyleSetRange argument raises ClassCastException, which leaves through the
            // catch below unchanged.
            return RichEditText.lambdaResolveOverlappingRanges((StyleSetRange)object);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased unchecked cast: it never fails itself and rethrows the original throwable,
        // checked or not.
        throw (T) thrown;
    }
}
