/*
 * Predicate in Func1 form that reports whether a given Page equals the captured WebViewPage,
 * returning a boxed Boolean.
 */
package com.midavel.android.navigation;

import com.midavel.android.web.WebViewPage;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class ActionBarLambda47 implements Func1 {
    private final WebViewPage webViewPage;

    private ActionBarLambda47(WebViewPage webViewPage) {
        this.webViewPage = webViewPage;
    }

    private static Func1 get$Lambda(WebViewPage webViewPage) {
        return new ActionBarLambda47(webViewPage);
    }

    public static Func1 lambdaFactory$(WebViewPage webViewPage) {
        return new ActionBarLambda47(webViewPage);
    }

    /**
     * The argument is cast to Page first, so a non-Page throws ClassCastException; a null passes
     * the cast, and the result then rests on WebViewPage.equals(null).
     */
    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return Boolean.valueOf(this.webViewPage.equals((Page) obj));
    }
}
