/*
 * Tests a SpanRange as a totallylazy Predicate. matches casts the object and returns what
 * _lambda$stripSpansWhereDisallowed$1 decides for it.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$5 implements Predicate {
    /**
     * Holds no state, so a single instance is shared.
     */
    private static final RichEditText$$Lambda$5 instance = new RichEditText$$Lambda$5();

    private RichEditText$$Lambda$5() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return RichEditText._lambda$stripSpansWhereDisallowed$1((SpanRange) obj);
    }
}
