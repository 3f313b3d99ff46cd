/*
 * Stateless callback that calls hidePopupLoader directly on the WebViewFragment it receives.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class HidePopupLoaderAction implements Fn.VoidUnary {
    /**
     * The factory returns this shared instance to every caller.
     */
    private static final HidePopupLoaderAction instance = new HidePopupLoaderAction();

    private HidePopupLoaderAction() {}

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * A null argument throws NullPointerException at the method call, and an argument that is not
     * a fragment throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object fragment) {
        ((WebViewFragment) fragment).hidePopupLoader();
    }
}
