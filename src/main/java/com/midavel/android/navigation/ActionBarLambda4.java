/*
 * Defers a status bar background change as a Runnable: run passes the captured AppActivity and
 * Drawable to the static ActionBar._lambda$setStatusBarBackground$2.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import com.midavel.android.AppActivity;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda4 implements Runnable {
    /**
     * No ActionBar instance is held; the target method is static and takes the activity as an
     * argument, so the activity is captured instead.
     */
    private final AppActivity appActivity;
    private final Drawable drawable;

    private ActionBarLambda4(AppActivity appActivity, Drawable drawable) {
        this.appActivity = appActivity;
        this.drawable = drawable;
    }

    private static Runnable get$Lambda(AppActivity appActivity, Drawable drawable) {
        return new ActionBarLambda4(appActivity, drawable);
    }

    public static Runnable lambdaFactory$(AppActivity appActivity, Drawable drawable) {
        return new ActionBarLambda4(appActivity, drawable);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        ActionBar._lambda$setStatusBarBackground$2(this.appActivity, this.drawable);
    }
}
