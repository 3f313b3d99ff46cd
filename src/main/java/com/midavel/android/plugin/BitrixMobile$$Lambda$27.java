/*
 * Stateless Callable1, shared as one instance, that maps a WebViewPage to the value of its layer
 * method, returned as Object.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$27 implements Callable1 {

    private static final BitrixMobile$$Lambda$27 instance = new BitrixMobile$$Lambda$27();

    private BitrixMobile$$Lambda$27() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // An argument that is not a WebViewPage throws ClassCastException.
        return ((WebViewPage) obj).layer();
    }
}
