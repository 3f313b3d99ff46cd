/*
 * Wraps a captured ActionBar as a View.OnClickListener; each click forwards the clicked view to
 * that ActionBar's _lambda$setTitleOnClickListener$39, which does the actual handling.
 */
package com.midavel.android.navigation;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda35 implements View.OnClickListener {
    private final ActionBar actionBar;

    private ActionBarLambda35(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static View.OnClickListener get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda35(actionBar);
    }

    /**
     * Builds a new listener on every call, so two listeners made for the same ActionBar are
     * distinct objects.
     */
    public static View.OnClickListener lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda35(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.actionBar._lambda$setTitleOnClickListener$39(view);
    }
}
