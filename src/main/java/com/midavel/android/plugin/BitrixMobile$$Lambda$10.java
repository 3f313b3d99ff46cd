/*
 * Stateless Action1 that calls showTitleBar on the ActionBar it receives. Because it captures
 * nothing, lambdaFactory$ always returns one shared instance.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.ActionBar;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class BitrixMobile$$Lambda$10 implements Action1 {

    private static final BitrixMobile$$Lambda$10 instance = new BitrixMobile$$Lambda$10();

    private BitrixMobile$$Lambda$10() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        ((ActionBar) obj).showTitleBar();
    }
}
