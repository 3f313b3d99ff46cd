/*
 * A single shared, stateless Action2 that forwards a view and a flag to the static
 * ActionBar._lambda$updateTitleBarVisibility$44.
 */
package com.midavel.android.navigation;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action2;

final class ActionBarLambda40 implements Action2 {
    private static final ActionBarLambda40 instance = new ActionBarLambda40();

    private ActionBarLambda40() {
    }

    public static Action2 lambdaFactory$() {
        return instance;
    }

    /**
     * The arguments must be a View and a Boolean; any other types fail with ClassCastException
     * before the ActionBar method runs.
     */
    @Override
    @LambdaForm$Hidden
    public void call(Object obj, Object obj2) {
        ActionBar._lambda$updateTitleBarVisibility$44((View) obj, (Boolean) obj2);
    }
}
