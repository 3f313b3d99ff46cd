/*
 * Adapts RichEditText.lambdaAddRangeResolvingOverlapping to a totallylazy Predicate. It binds one
 * StyleSetRange, and each candidate range passed to matches is tested against it.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Predicate;

final class AddRangeResolvingOverlappingPredicate implements Predicate {
    /**
     * The fixed range that every candidate passed to matches is compared with.
     */
    private final StyleSetRange range;

    private AddRangeResolvingOverlappingPredicate(StyleSetRange range) {
        this.range = range;
    }

    private static Predicate create(StyleSetRange range) {
        return new AddRangeResolvingOverlappingPredicate(range);
    }

    public static Predicate newInstance(StyleSetRange range) {
        return new AddRangeResolvingOverlappingPredicate(range);
    }

    @Override
    public boolean matches(Object object) {
        // A candidate that is not a StyleSetRange fails the cast with ClassCastException before
        // the check runs.
        return RichEditText.lambdaAddRangeResolvingOverlapping(range, (StyleSetRange)object);
    }
}
