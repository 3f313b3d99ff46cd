/*
 * Stores a boolean and, for each WebViewPage it is given, passes the boolean and the page to
 * _lambda$enableScroll$35.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class EnableScrollAction implements Fn.VoidUnary {
    /**
     * Set at construction, so one instance always applies the same setting; each factory call
     * builds a new instance.
     */
    private final boolean enabled;

    private EnableScrollAction(boolean enabled) {
        this.enabled = enabled;
    }

    private static Fn.VoidUnary newInstance(boolean enabled) {
        return new EnableScrollAction(enabled);
    }

    public static Fn.VoidUnary lambdaFactory$(boolean enabled) {
        return new EnableScrollAction(enabled);
    }

    /**
     * The argument must be a WebViewPage or null; other types fail the cast.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object page) {
        BitrixMobile._lambda$enableScroll$35(enabled, (WebViewPage) page);
    }
}
