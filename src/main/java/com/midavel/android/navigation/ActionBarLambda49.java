/*
 * Shared, stateless click listener that forwards every clicked view to the static
 * ActionBar._lambda$null$46.
 */
package com.midavel.android.navigation;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda49 implements View.OnClickListener {
    private static final ActionBarLambda49 instance = new ActionBarLambda49();

    private ActionBarLambda49() {
    }

    /**
     * Always returns the same instance, since the listener holds no state.
     */
    public static View.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        ActionBar._lambda$null$46(view);
    }
}
