/*
 * Stateless function that maps a WebViewFragment to its CordovaWebView; create returns one shared
 * instance because the function holds no per-call state.
 */
package com.midavel.android.lists;

import com.midavel.android.web.WebViewFragment;
import com.googlecode.totallylazy.Callable1;

final class CordovaWebViewFunction implements Callable1 {
    private static final CordovaWebViewFunction instance = new CordovaWebViewFunction();

    private CordovaWebViewFunction() {
    }

    @Override
    public Object call(Object argument) {
        return ((WebViewFragment) argument).cordovaWebView();
    }

    public static Callable1 create() {
        return instance;
    }
}
