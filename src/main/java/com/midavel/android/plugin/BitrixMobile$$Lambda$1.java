/*
 * Wraps one boolean in a Fn.VoidUnary. When it is applied to a WebViewFragment, it passes the flag
 * and the fragment to the static BitrixMobile._lambda$enablePagerSwiping$0.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$1 implements Fn.VoidUnary {

    /**
     * Fixed at construction, so every apply call passes this same value.
     */
    private final boolean enabled;

    private BitrixMobile$$Lambda$1(boolean enabled) {
        this.enabled = enabled;
    }

    private static Fn.VoidUnary get$Lambda(boolean enabled) {
        return new BitrixMobile$$Lambda$1(enabled);
    }

    public static Fn.VoidUnary lambdaFactory$(boolean enabled) {
        return new BitrixMobile$$Lambda$1(enabled);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        BitrixMobile._lambda$enablePagerSwiping$0(this.enabled, (WebViewFragment) obj);
    }
}
