/*
 * Defers setting the title gravity: when run, passes the captured Page.TitleGravity to the
 * captured ActionBar's _lambda$setTitleBarGravity$43.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda39 implements Runnable {
    private final ActionBar actionBar;
    /**
     * Bound once at construction, so every run of this instance applies the same gravity value,
     * even if run repeatedly.
     */
    private final Page.TitleGravity titleGravity;

    private ActionBarLambda39(ActionBar actionBar, Page.TitleGravity titleGravity) {
        this.actionBar = actionBar;
        this.titleGravity = titleGravity;
    }

    private static Runnable get$Lambda(ActionBar actionBar, Page.TitleGravity titleGravity) {
        return new ActionBarLambda39(actionBar, titleGravity);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar, Page.TitleGravity titleGravity) {
        return new ActionBarLambda39(actionBar, titleGravity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$setTitleBarGravity$43(this.titleGravity);
    }
}
