/*
 * Action1 that hands each received value, together with the captured WebViewFragment, to the
 * static ActionBar._lambda$null$48.
 */
package com.midavel.android.navigation;

import com.midavel.android.web.WebViewFragment;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class ActionBarLambda46 implements Action1 {
    private final WebViewFragment webViewFragment;

    private ActionBarLambda46(WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    private static Action1 get$Lambda(WebViewFragment webViewFragment) {
        return new ActionBarLambda46(webViewFragment);
    }

    public static Action1 lambdaFactory$(WebViewFragment webViewFragment) {
        return new ActionBarLambda46(webViewFragment);
    }

    /**
     * The value is passed on as a plain Object with no cast, so any type, including null, reaches
     * the ActionBar method; no ActionBar instance is involved.
     */
    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        ActionBar._lambda$null$48(this.webViewFragment, obj);
    }
}
