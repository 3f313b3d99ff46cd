/*
 * Action1 that passes each received Integer to the captured ActionBar's updateInfoCounter.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class ActionBarLambda6 implements Action1 {
    private final ActionBar actionBar;

    private ActionBarLambda6(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Action1 get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda6(actionBar);
    }

    public static Action1 lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda6(actionBar);
    }

    /**
     * The value is cast to Integer; other types throw ClassCastException, while null passes the
     * cast and reaches updateInfoCounter as null.
     */
    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.actionBar.updateInfoCounter((Integer) obj);
    }
}
