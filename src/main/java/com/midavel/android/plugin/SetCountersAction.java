/*
 * Stateless callback that casts its argument to a Pair and forwards it to _lambda$setCounters$42.
 */
package com.midavel.android.plugin;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Pair;

import java.lang.invoke.LambdaForm$Hidden;

final class SetCountersAction implements Fn.VoidUnary {
    /**
     * One instance is shared by every caller.
     */
    private static final SetCountersAction instance = new SetCountersAction();

    private SetCountersAction() {}

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * Input that is not a Pair throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object counter) {
        BitrixMobile._lambda$setCounters$42((Pair) counter);
    }
}
