/*
 * A totallylazy Predicate that filters elements through RichEditText's instance method
 * lambdaSpansToBBCodeFilter on a bound edit field.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Predicate;

final class SpansToBBCodePredicate implements Predicate {
    /**
     * Needed because the filter is an instance method, so its answer may depend on this field's
     * current state.
     */
    private final RichEditText text;

    private SpansToBBCodePredicate(RichEditText text) {
        this.text = text;
    }

    private static Predicate create(RichEditText text) {
        return new SpansToBBCodePredicate(text);
    }

    public static Predicate newInstance(RichEditText text) {
        return new SpansToBBCodePredicate(text);
    }

    @Override
    public boolean matches(Object object) {
        return text.lambdaSpansToBBCodeFilter(object);
    }
}
