/*
 * Stateless one-argument callback that casts its argument to WebViewFragment and forwards it to
 * the static helper _lambda$enableCaptureKeyboard$36.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class EnableCaptureKeyboardAction implements Fn.VoidUnary {
    /**
     * The factory returns this one instance to every caller, because nothing is captured.
     */
    private static final EnableCaptureKeyboardAction instance = new EnableCaptureKeyboardAction();

    private EnableCaptureKeyboardAction() {}

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * An argument that is not a WebViewFragment throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object fragment) {
        BitrixMobile._lambda$enableCaptureKeyboard$36((WebViewFragment) fragment);
    }
}
