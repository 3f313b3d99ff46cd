/*
 * Action1 that passes each received Page, together with the captured rx Subscription, to the
 * static ActionBar._lambda$null$49.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Subscription;
import rx.functions.Action1;

final class ActionBarLambda48 implements Action1 {
    /**
     * Captured at construction, so every Page delivered to this action is paired with the same
     * Subscription.
     */
    private final Subscription subscription;

    private ActionBarLambda48(Subscription subscription) {
        this.subscription = subscription;
    }

    private static Action1 get$Lambda(Subscription subscription) {
        return new ActionBarLambda48(subscription);
    }

    public static Action1 lambdaFactory$(Subscription subscription) {
        return new ActionBarLambda48(subscription);
    }

    /**
     * The value is cast to Page, so any other type throws ClassCastException before the ActionBar
     * method runs.
     */
    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        ActionBar._lambda$null$49(this.subscription, (Page) obj);
    }
}
