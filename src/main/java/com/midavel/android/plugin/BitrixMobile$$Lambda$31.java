/*
 * Stateless Predicate, shared as one instance, that matches a WebViewPage when its
 * discardOnOpeningNewPage method returns true.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$31 implements Predicate {

    /**
     * A single instance is enough because nothing is captured.
     */
    private static final BitrixMobile$$Lambda$31 instance = new BitrixMobile$$Lambda$31();

    private BitrixMobile$$Lambda$31() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return ((WebViewPage) obj).discardOnOpeningNewPage();
    }
}
