/*
 * Fn.VoidUnary that carries a WebViewPage fixed at construction. Each JSONObject it receives is
 * passed, together with that page, to the static JsonListBuilder._lambda$null$24.
 */
package com.midavel.android.lists;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class JsonListBuilder$$Lambda$55 implements Fn.VoidUnary {
    private final WebViewPage arg$1;

    private JsonListBuilder$$Lambda$55(WebViewPage webViewPage) {
        this.arg$1 = webViewPage;
    }

    private static Fn.VoidUnary get$Lambda(WebViewPage webViewPage) {
        return new JsonListBuilder$$Lambda$55(webViewPage);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage webViewPage) {
        return new JsonListBuilder$$Lambda$55(webViewPage);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The page comes first and the JSON object second. A non-JSONObject argument throws
        // ClassCastException.
        JsonListBuilder._lambda$null$24(this.arg$1, (JSONObject) obj);
    }
}
