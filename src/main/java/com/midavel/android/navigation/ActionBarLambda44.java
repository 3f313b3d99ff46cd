/*
 * Adapts the captured ActionBar's _lambda$null$50 into a Fn.VoidUnary taking one argument.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda44 implements Fn.VoidUnary {
    private final ActionBar actionBar;

    private ActionBarLambda44(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Fn.VoidUnary get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda44(actionBar);
    }

    public static Fn.VoidUnary lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda44(actionBar);
    }

    /**
     * The argument is cast to String, so a non-String value throws ClassCastException, while null
     * passes the cast and reaches the ActionBar method.
     */
    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        this.actionBar._lambda$null$50((String) obj);
    }
}
