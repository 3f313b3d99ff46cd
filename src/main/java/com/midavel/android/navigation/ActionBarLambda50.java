/*
 * Shared, stateless Fn.VoidUnary that invokes a Page.TitleOnClickListener by calling it as a
 * Fn.VoidProcedure.
 */
package com.midavel.android.navigation;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda50 implements Fn.VoidUnary {
    private static final ActionBarLambda50 instance = new ActionBarLambda50();

    private ActionBarLambda50() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * The argument must be a Page.TitleOnClickListener that is also a Fn.VoidProcedure, or a
     * ClassCastException is thrown before call runs.
     */
    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        ((Fn.VoidProcedure) ((Page.TitleOnClickListener) obj)).call();
    }
}
