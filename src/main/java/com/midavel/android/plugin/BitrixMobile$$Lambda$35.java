/*
 * Stateless Fn.VoidUnary that passes each WebViewPage it receives to the static
 * BitrixMobile._lambda$removeButtons$24.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$35 implements Fn.VoidUnary {

    /**
     * Nothing is captured, so every caller reuses this one instance.
     */
    private static final BitrixMobile$$Lambda$35 instance = new BitrixMobile$$Lambda$35();

    private BitrixMobile$$Lambda$35() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        BitrixMobile._lambda$removeButtons$24((WebViewPage) obj);
    }
}
