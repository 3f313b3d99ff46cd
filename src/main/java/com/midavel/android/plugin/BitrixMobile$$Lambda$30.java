/*
 * Fn.VoidUnary bound to one WebViewPage. When applied to a JSONObject, it passes the page and the
 * object to the static BitrixMobile._lambda$loadPageBlank$21.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class BitrixMobile$$Lambda$30 implements Fn.VoidUnary {

    /**
     * Shared by every application of this function.
     */
    private final WebViewPage page;

    private BitrixMobile$$Lambda$30(WebViewPage webViewPage) {
        this.page = webViewPage;
    }

    private static Fn.VoidUnary get$Lambda(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$30(webViewPage);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$30(webViewPage);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // An argument that is not a JSONObject throws ClassCastException at the cast.
        BitrixMobile._lambda$loadPageBlank$21(this.page, (JSONObject) obj);
    }
}
