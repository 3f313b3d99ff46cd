/*
 * Stateless two-argument callback that takes a params string and a WebViewFragment, in that order,
 * and forwards both to _lambda$getPageParams$27.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class GetPageParamsAction implements Fn.VoidBinary {
    /**
     * A single shared instance, since nothing is captured.
     */
    private static final GetPageParamsAction instance = new GetPageParamsAction();

    private GetPageParamsAction() {}

    public static Fn.VoidBinary lambdaFactory$() {
        return instance;
    }

    /**
     * The order of the arguments matters: if the string and the fragment are swapped, both casts
     * throw ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object params, Object fragment) {
        BitrixMobile._lambda$getPageParams$27((String) params, (WebViewFragment) fragment);
    }
}
