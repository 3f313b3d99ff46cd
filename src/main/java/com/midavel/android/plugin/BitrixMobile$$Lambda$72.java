/*
 * Runnable that captures a NavigationLayer, a WebViewPage and a JSONObject when built and, once
 * run, passes all three in that order to BitrixMobile._lambda$null$30. Only the references are
 * fixed at creation, so changes made inside the JSONObject before run are still seen.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.NavigationLayer;
import com.midavel.android.web.WebViewPage;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final /* synthetic */ class BitrixMobile$$Lambda$72 implements Runnable {
    private final NavigationLayer arg$1;
    private final WebViewPage arg$2;
    private final JSONObject arg$3;

    private BitrixMobile$$Lambda$72(NavigationLayer navigationLayer, WebViewPage webViewPage, JSONObject jSONObject) {
        this.arg$1 = navigationLayer;
        this.arg$2 = webViewPage;
        this.arg$3 = jSONObject;
    }

    public static Runnable lambdaFactory$(NavigationLayer navigationLayer, WebViewPage webViewPage, JSONObject jSONObject) {
        return new BitrixMobile$$Lambda$72(navigationLayer, webViewPage, jSONObject);
    }

    @LambdaForm$Hidden
    public void run() {
        BitrixMobile._lambda$null$30(this.arg$1, this.arg$2, this.arg$3);
    }
}
