/*
 * Defers a call to the captured ActionBar's _lambda$setDescriptionColor$42 with a captured
 * totallylazy Option, packaged as a Runnable for later execution.
 */
package com.midavel.android.navigation;

import com.googlecode.totallylazy.Option;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda38 implements Runnable {
    private final ActionBar actionBar;
    /**
     * Handed over as is; run does not inspect it, so whether the Option holds a value is left to
     * the ActionBar method.
     */
    private final Option    color;

    private ActionBarLambda38(ActionBar actionBar, Option option) {
        this.actionBar = actionBar;
        this.color = option;
    }

    private static Runnable get$Lambda(ActionBar actionBar, Option option) {
        return new ActionBarLambda38(actionBar, option);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar, Option option) {
        return new ActionBarLambda38(actionBar, option);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$setDescriptionColor$42(this.color);
    }
}
