/*
 * Shared, stateless function that maps a WebView to the result of its getParentFragment;
 * lambdaFactory$ hands out the single instance, so every caller reuses it.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebView;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$66 implements Callable1 {
    private static final BitrixMobile$$Lambda$66 instance = new BitrixMobile$$Lambda$66();

    private BitrixMobile$$Lambda$66() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return ((WebView) obj).getParentFragment();
    }
}
