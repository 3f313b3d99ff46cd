/*
 * Defers a call to the captured ActionBar's _lambda$null$33 with a captured Drawable, packaged as
 * a Runnable.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda53 implements Runnable {
    private final ActionBar actionBar;
    /**
     * The same Drawable object is passed on every run, so any state changed on it in the meantime
     * is what the ActionBar method will see.
     */
    private final Drawable drawable;

    private ActionBarLambda53(ActionBar actionBar, Drawable drawable) {
        this.actionBar = actionBar;
        this.drawable = drawable;
    }

    private static Runnable get$Lambda(ActionBar actionBar, Drawable drawable) {
        return new ActionBarLambda53(actionBar, drawable);
    }

    public static Runnable lambdaFactory$(ActionBar actionBar, Drawable drawable) {
        return new ActionBarLambda53(actionBar, drawable);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.actionBar._lambda$null$33(this.drawable);
    }
}
