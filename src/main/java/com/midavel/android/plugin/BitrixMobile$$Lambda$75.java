/*
 * Runnable that defers work on one WebViewFragment: the fragment is captured when lambdaFactory$
 * is called, and run later passes it to BitrixMobile._lambda$null$14, so the reference is held
 * until then.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$75 implements Runnable {
    private final WebViewFragment arg$1;

    private BitrixMobile$$Lambda$75(WebViewFragment webViewFragment) {
        this.arg$1 = webViewFragment;
    }

    public static Runnable lambdaFactory$(WebViewFragment webViewFragment) {
        return new BitrixMobile$$Lambda$75(webViewFragment);
    }

    @LambdaForm$Hidden
    public void run() {
        BitrixMobile._lambda$null$14(this.arg$1);
    }
}
