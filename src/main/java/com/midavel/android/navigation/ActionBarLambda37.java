/*
 * Defers a call to the captured ActionBar's _lambda$setDescription$41 with a captured string,
 * packaged as a Runnable.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda37 implements Runnable {
    private final ActionBar actionBar;
    /**
     * Fixed at construction, so every run of one instance passes the same string reference,
     * including null if null was given.
     */
    private final String    description;

    private ActionBarLambda37(ActionBar actionBar, String str) {
        this.actionBar = actionBar;
        this.description = str;
    }

    private static Runnable get$Lambda(ActionBar actionBar, String str) {
        return new ActionBarLambda37(actionBar, str);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar, String str) {
        return new ActionBarLambda37(actionBar, str);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$setDescription$41(this.description);
    }
}
