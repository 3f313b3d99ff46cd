/*
 * Stateless Fn.VoidUnary that hands each WebViewFragment to the static
 * BitrixMobile._lambda$pullDownLoadingStart$15. Because nothing is captured, lambdaFactory$
 * returns the same instance every time.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$21 implements Fn.VoidUnary {

    private static final BitrixMobile$$Lambda$21 instance = new BitrixMobile$$Lambda$21();

    private BitrixMobile$$Lambda$21() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        BitrixMobile._lambda$pullDownLoadingStart$15((WebViewFragment) obj);
    }
}
