/*
 * Packages a no-argument call to the captured ActionBar's _lambda$setNotificationsGravity$45 as a
 * Runnable that can be run later.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda41 implements Runnable {
    private final ActionBar actionBar;

    private ActionBarLambda41(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Runnable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda41(actionBar);
    }

    /**
     * Each call returns a new Runnable bound to the given ActionBar.
     */
    public static Runnable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda41(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$setNotificationsGravity$45();
    }
}
