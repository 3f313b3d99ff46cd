/*
 * Stateless Fn.VoidBinary, shared as one instance, that takes a title and a page, casts them to
 * String and WebViewPage, and passes both in that order to BitrixMobile._lambda$setPageTitle$22.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$33 implements Fn.VoidBinary {

    private static final BitrixMobile$$Lambda$33 instance = new BitrixMobile$$Lambda$33();

    private BitrixMobile$$Lambda$33() {
    }

    public static Fn.VoidBinary lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object title, Object page) {
        BitrixMobile._lambda$setPageTitle$22((String) title, (WebViewPage) page);
    }
}
