/*
 * Defers a call to the captured ActionBar's _lambda$null$22 with a captured View, packaged as a
 * Runnable.
 */
package com.midavel.android.navigation;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda59 implements Runnable {
    private final ActionBar actionBar;
    /**
     * Bound at construction, so each run passes the same View object, whatever has happened to it
     * since.
     */
    private final View view;

    private ActionBarLambda59(ActionBar actionBar, View view) {
        this.actionBar = actionBar;
        this.view = view;
    }

    private static Runnable get$Lambda(ActionBar actionBar, View view) {
        return new ActionBarLambda59(actionBar, view);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar, View view) {
        return new ActionBarLambda59(actionBar, view);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$null$22(this.view);
    }
}
