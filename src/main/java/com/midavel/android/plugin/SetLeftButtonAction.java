/*
 * Callback bound to one WebViewPage that sets any Option it receives as that page's left button,
 * through setLeftButton.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import java.lang.invoke.LambdaForm$Hidden;

final class SetLeftButtonAction implements Fn.VoidUnary {
    /**
     * The target page, fixed per instance, so each page needs its own action.
     */
    private final WebViewPage page;

    private SetLeftButtonAction(WebViewPage page) {
        this.page = page;
    }

    private static Fn.VoidUnary newInstance(WebViewPage page) {
        return new SetLeftButtonAction(page);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage page) {
        return new SetLeftButtonAction(page);
    }

    /**
     * The Option is passed on as it is, whether or not it holds a value; other types throw
     * ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object button) {
        page.setLeftButton((Option) button);
    }
}
