/*
 * Stateless Predicate that tests a WebViewFragment by delegating to
 * BitrixMobile._lambda$pullDownLoadingStart$13 and returning that boolean unchanged.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$20 implements Predicate {

    /**
     * One instance serves all callers because nothing is captured.
     */
    private static final BitrixMobile$$Lambda$20 instance = new BitrixMobile$$Lambda$20();

    private BitrixMobile$$Lambda$20() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return BitrixMobile._lambda$pullDownLoadingStart$13((WebViewFragment) obj);
    }
}
