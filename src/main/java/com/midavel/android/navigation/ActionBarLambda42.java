/*
 * Click listener bound to an ActionBar: every click passes the clicked view to that ActionBar's
 * _lambda$initNotificationButton$51.
 */
package com.midavel.android.navigation;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda42 implements View.OnClickListener {
    private final ActionBar actionBar;

    private ActionBarLambda42(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static View.OnClickListener get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda42(actionBar);
    }

    public static View.OnClickListener lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda42(actionBar);
    }

    /**
     * The clicked view is forwarded unchanged and nothing is returned, so any effect of the click
     * comes from the ActionBar method.
     */
    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.actionBar._lambda$initNotificationButton$51(view);
    }
}
