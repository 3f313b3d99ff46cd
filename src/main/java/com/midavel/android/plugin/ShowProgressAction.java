/*
 * Stateless callback that calls showProgress directly on the WebViewFragment it receives.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowProgressAction implements Fn.VoidUnary {
    /**
     * One shared instance, since nothing is captured.
     */
    private static final ShowProgressAction instance = new ShowProgressAction();

    private ShowProgressAction() {}

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * A null argument throws NullPointerException at the call, and other types fail the cast.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object fragment) {
        ((WebViewFragment) fragment).showProgress();
    }
}
