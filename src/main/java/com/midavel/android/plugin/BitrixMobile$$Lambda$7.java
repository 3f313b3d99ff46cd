/*
 * Integer callback bound to one WebViewPage: apply casts its argument to Integer and passes it,
 * together with the captured page, to BitrixMobile._lambda$setTopBarColors$3.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$7 implements Fn.VoidUnary {
    private final WebViewPage arg$1;

    private BitrixMobile$$Lambda$7(WebViewPage webViewPage) {
        this.arg$1 = webViewPage;
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$7(webViewPage);
    }

    @LambdaForm$Hidden
    public void apply(Object obj) {
        BitrixMobile._lambda$setTopBarColors$3(this.arg$1, (Integer) obj);
    }
}
