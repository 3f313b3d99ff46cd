/*
 * Tests a StyleRange against one RichEditText as a Predicate. The instance captured at
 * construction runs its own _lambda$stripSpansWhereDisallowed$3 on each candidate.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$7 implements Predicate {
    /**
     * The editor whose instance method decides each match. Each lambdaFactory$ call builds a new
     * predicate bound to the editor it was given.
     */
    private final RichEditText arg$1;

    private RichEditText$$Lambda$7(RichEditText richEditText) {
        this.arg$1 = richEditText;
    }

    private static Predicate get$Lambda(RichEditText richEditText) {
        return new RichEditText$$Lambda$7(richEditText);
    }

    public static Predicate lambdaFactory$(RichEditText richEditText) {
        return new RichEditText$$Lambda$7(richEditText);
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // The object must be a StyleRange; a SpanRange or any other type fails the cast.
        return this.arg$1._lambda$stripSpansWhereDisallowed$3((StyleRange) obj);
    }
}
