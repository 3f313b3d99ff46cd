/*
 * Wraps a no-argument call to the captured ActionBar's _lambda$null$35 in a Runnable so it can be
 * stored and run later.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda52 implements Runnable {
    private final ActionBar actionBar;

    private ActionBarLambda52(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Runnable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda52(actionBar);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda52(actionBar);
    }

    /**
     * Each run repeats the same call on the same ActionBar; nothing is returned.
     */
    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$null$35();
    }
}
