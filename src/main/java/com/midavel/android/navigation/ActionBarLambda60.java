/*
 * Packages a no-argument call to the captured ActionBar's _lambda$null$16 as a Runnable for later
 * execution.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda60 implements Runnable {
    private final ActionBar actionBar;

    private ActionBarLambda60(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Runnable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda60(actionBar);
    }

    /**
     * Builds a new Runnable on every call; none is cached or shared.
     */
    public static Runnable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda60(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$null$16();
    }
}
