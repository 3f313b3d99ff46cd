/*
 * Stateless callback that casts its argument to WebViewFragment and forwards it to
 * _lambda$pullDownLoadingStop$34.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PullDownLoadingStopAction implements Fn.VoidUnary {
    /**
     * The factory returns this shared instance to every caller.
     */
    private static final PullDownLoadingStopAction instance = new PullDownLoadingStopAction();

    private PullDownLoadingStopAction() {}

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * Input that is not a WebViewFragment throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object fragment) {
        BitrixMobile._lambda$pullDownLoadingStop$34((WebViewFragment) fragment);
    }
}
