/*
 * Packages a no-argument call to the captured ActionBar's _lambda$null$37 as a Runnable for later
 * execution.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda51 implements Runnable {
    private final ActionBar actionBar;

    private ActionBarLambda51(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Runnable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda51(actionBar);
    }

    /**
     * A new Runnable is built per call, and it keeps the given ActionBar reachable for as long as
     * the Runnable is held.
     */
    public static Runnable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda51(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$null$37();
    }
}
