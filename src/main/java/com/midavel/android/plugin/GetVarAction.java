/*
 * Stores a string at creation and, for each WebViewPage it is applied to, passes that string and
 * the page to _lambda$getVar$29.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class GetVarAction implements Fn.VoidUnary {
    /**
     * The same string is reused for every page this action is applied to.
     */
    private final String value;

    private GetVarAction(String value) {
        this.value = value;
    }

    private static Fn.VoidUnary newInstance(String value) {
        return new GetVarAction(value);
    }

    public static Fn.VoidUnary lambdaFactory$(String value) {
        return new GetVarAction(value);
    }

    /**
     * Input that is not a WebViewPage throws ClassCastException at the cast.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object page) {
        BitrixMobile._lambda$getVar$29(value, (WebViewPage) page);
    }
}
