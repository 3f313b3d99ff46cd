/*
 * Tests each SpanRange against an int captured at construction as a Predicate. matches passes that
 * int and the cast range to the static _lambda$stripSpansWhereDisallowed$5 and returns its
 * boolean.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$9 implements Predicate {
    /**
     * The int is fixed for the life of this predicate.
     */
    private final int arg$1;

    private RichEditText$$Lambda$9(int i) {
        this.arg$1 = i;
    }

    private static Predicate get$Lambda(int i) {
        return new RichEditText$$Lambda$9(i);
    }

    public static Predicate lambdaFactory$(int i) {
        return new RichEditText$$Lambda$9(i);
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return RichEditText._lambda$stripSpansWhereDisallowed$5(this.arg$1, (SpanRange) obj);
    }
}
