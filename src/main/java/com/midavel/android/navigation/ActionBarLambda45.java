/*
 * Click listener that pairs an ActionBar with one ActionBarButton: each click calls the
 * ActionBar's _lambda$null$47 with that button and the clicked view.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.midavel.android.buttons.ActionBarButton;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda45 implements View.OnClickListener {
    private final ActionBar      actionBar;
    /**
     * Carried per listener, so listeners built for different buttons reach the same ActionBar
     * method with different button arguments.
     */
    private final ActionBarButton button;

    private ActionBarLambda45(ActionBar actionBar, ActionBarButton actionBarButton) {
        this.actionBar = actionBar;
        this.button = actionBarButton;
    }

    private static View.OnClickListener get$Lambda(ActionBar actionBar, ActionBarButton actionBarButton) {
        return new ActionBarLambda45(actionBar, actionBarButton);
    }

    public static View.OnClickListener lambdaFactory$(ActionBar actionBar, ActionBarButton actionBarButton) {
        return new ActionBarLambda45(actionBar, actionBarButton);
    }

    /**
     * The button comes first and the clicked view second; the view is whatever Android reports as
     * clicked, passed on unchanged.
     */
    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.actionBar._lambda$null$47(this.button, view);
    }
}
