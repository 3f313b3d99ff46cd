/*
 * Action1 that delivers each received Configuration to the captured ActionBar's _lambda$new$3.
 */
package com.midavel.android.navigation;

import android.content.res.Configuration;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class ActionBarLambda5 implements Action1 {
    private final ActionBar actionBar;

    private ActionBarLambda5(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Action1 get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda5(actionBar);
    }

    public static Action1 lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda5(actionBar);
    }

    /**
     * The value is cast to android.content.res.Configuration, so other types throw
     * ClassCastException before reaching the ActionBar.
     */
    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.actionBar._lambda$new$3((Configuration) obj);
    }
}
