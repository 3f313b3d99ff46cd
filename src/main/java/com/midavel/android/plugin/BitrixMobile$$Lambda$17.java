/*
 * Callable1 bound to one WebViewPage. It maps a String through
 * BitrixMobile._lambda$titleAction$10, passing the captured page first and the string second, and
 * returns whatever that method returns.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$17 implements Callable1 {

    /**
     * Captured at construction and reused for every call.
     */
    private final WebViewPage page;

    private BitrixMobile$$Lambda$17(WebViewPage webViewPage) {
        this.page = webViewPage;
    }

    private static Callable1 get$Lambda(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$17(webViewPage);
    }

    public static Callable1 lambdaFactory$(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$17(webViewPage);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return BitrixMobile._lambda$titleAction$10(this.page, (String) obj);
        } catch (Throwable thrown) {
            // The original throwable is rethrown without wrapping, so its type reaches the caller
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
