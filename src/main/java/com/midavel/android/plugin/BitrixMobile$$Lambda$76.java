/*
 * Title-click listener for a page: it keeps the WebViewPage and String given to lambdaFactory$,
 * and each call, which takes no arguments of its own, passes both to BitrixMobile._lambda$null$9,
 * so every click uses the same page and string.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.Page;
import com.midavel.android.web.WebViewPage;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$76 implements Page.TitleOnClickListener {
    private final WebViewPage arg$1;
    private final String arg$2;

    private BitrixMobile$$Lambda$76(WebViewPage webViewPage, String str) {
        this.arg$1 = webViewPage;
        this.arg$2 = str;
    }

    public static Page.TitleOnClickListener lambdaFactory$(WebViewPage webViewPage, String str) {
        return new BitrixMobile$$Lambda$76(webViewPage, str);
    }

    @LambdaForm$Hidden
    public void call() {
        BitrixMobile._lambda$null$9(this.arg$1, this.arg$2);
    }
}
