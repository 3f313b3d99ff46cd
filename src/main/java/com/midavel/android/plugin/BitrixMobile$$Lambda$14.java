/*
 * Fn.VoidUnary bound to one WebViewPage that sets that page's title to each String it is applied
 * to. Both factories build a new instance for each page.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$14 implements Fn.VoidUnary {

    private final WebViewPage page;

    private BitrixMobile$$Lambda$14(WebViewPage webViewPage) {
        this.page = webViewPage;
    }

    private static Fn.VoidUnary get$Lambda(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$14(webViewPage);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$14(webViewPage);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The argument is cast to String, so any other type throws ClassCastException.
        this.page.setTitle((String) obj);
    }
}
