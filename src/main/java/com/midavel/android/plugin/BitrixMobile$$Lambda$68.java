/*
 * String callback that carries a WebViewFragment and an Authorization.Response fixed at creation;
 * each String given to apply is forwarded with both to the static BitrixMobile._lambda$null$43, in
 * the order fragment, response, string.
 */
package com.midavel.android.plugin;

import com.midavel.android.auth.Authorization;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$68 implements Fn.VoidUnary {
    private final WebViewFragment arg$1;
    private final Authorization.Response arg$2;

    private BitrixMobile$$Lambda$68(WebViewFragment webViewFragment, Authorization.Response response) {
        this.arg$1 = webViewFragment;
        this.arg$2 = response;
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewFragment webViewFragment, Authorization.Response response) {
        return new BitrixMobile$$Lambda$68(webViewFragment, response);
    }

    @LambdaForm$Hidden
    public void apply(Object obj) {
        // A non-String argument fails the cast with ClassCastException before the call is made.
        BitrixMobile._lambda$null$43(this.arg$1, this.arg$2, (String) obj);
    }
}
