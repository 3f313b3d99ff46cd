/*
 * Tests each SpanRange against a captured IntervalTree as a Predicate. matches passes the tree and
 * the cast range to the static _lambda$stripSpansWhereDisallowed$4 and returns its answer.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.IntervalTree;
import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$8 implements Predicate {
    /**
     * The same tree is used for every matches call made on this instance. lambdaFactory$ creates a
     * new predicate each time it is called.
     */
    private final IntervalTree arg$1;

    private RichEditText$$Lambda$8(IntervalTree intervalTree) {
        this.arg$1 = intervalTree;
    }

    private static Predicate get$Lambda(IntervalTree intervalTree) {
        return new RichEditText$$Lambda$8(intervalTree);
    }

    public static Predicate lambdaFactory$(IntervalTree intervalTree) {
        return new RichEditText$$Lambda$8(intervalTree);
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // The tree is passed first, then the object cast to SpanRange. A non-SpanRange argument
        // throws ClassCastException.
        return RichEditText._lambda$stripSpansWhereDisallowed$4(this.arg$1, (SpanRange) obj);
    }
}
