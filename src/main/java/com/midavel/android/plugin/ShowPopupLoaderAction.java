/*
 * Stores a string at creation and, for each WebViewFragment it receives, passes the string and the
 * fragment to _lambda$showPopupLoader$26.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowPopupLoaderAction implements Fn.VoidUnary {
    /**
     * Set once and reused, so every fragment this action is applied to gets the same string.
     */
    private final String value;

    private ShowPopupLoaderAction(String value) {
        this.value = value;
    }

    private static Fn.VoidUnary newInstance(String value) {
        return new ShowPopupLoaderAction(value);
    }

    public static Fn.VoidUnary lambdaFactory$(String value) {
        return new ShowPopupLoaderAction(value);
    }

    /**
     * Input that is not a WebViewFragment throws ClassCastException at the cast.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object fragment) {
        BitrixMobile._lambda$showPopupLoader$26(value, (WebViewFragment) fragment);
    }
}
