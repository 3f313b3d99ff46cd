/*
 * Callback bound to one WebViewPage that passes each Integer color it receives, together with the
 * page, to _lambda$setTopBarColors$2.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class SetTopBarColorsAction implements Fn.VoidUnary {
    /**
     * The page whose top bar is affected, the same for every color applied.
     */
    private final WebViewPage page;

    private SetTopBarColorsAction(WebViewPage page) {
        this.page = page;
    }

    private static Fn.VoidUnary newInstance(WebViewPage page) {
        return new SetTopBarColorsAction(page);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage page) {
        return new SetTopBarColorsAction(page);
    }

    /**
     * The input must be an Integer or null; other numeric boxes such as Long throw
     * ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object color) {
        BitrixMobile._lambda$setTopBarColors$2(page, (Integer) color);
    }
}
