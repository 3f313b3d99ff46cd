/*
 * Turns a no-argument call to the captured ActionBar's _lambda$setTitleOnClickListener$40 into a
 * Runnable that can be stored and run later.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda36 implements Runnable {
    private final ActionBar actionBar;

    private ActionBarLambda36(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Runnable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda36(actionBar);
    }

    /**
     * Returns a new Runnable each time; running it any number of times repeats the same call.
     */
    public static Runnable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda36(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$setTitleOnClickListener$40();
    }
}
