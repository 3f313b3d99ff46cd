/*
 * Shared, stateless Rx action that calls removeRightButton on each ActionBar it receives;
 * lambdaFactory$ always returns the same instance, and a non-ActionBar item fails the cast.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.ActionBar;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class BitrixMobile$$Lambda$73 implements Action1 {
    private static final BitrixMobile$$Lambda$73 instance = new BitrixMobile$$Lambda$73();

    private BitrixMobile$$Lambda$73() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        ((ActionBar) obj).removeRightButton();
    }
}
