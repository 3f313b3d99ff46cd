/*
 * Callback bound to one WebViewPage that sets each Option it receives as that page's right button,
 * through setRightButton.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import java.lang.invoke.LambdaForm$Hidden;

final class SetRightButtonAction implements Fn.VoidUnary {
    /**
     * The target page, fixed at construction, so each page needs its own action.
     */
    private final WebViewPage page;

    private SetRightButtonAction(WebViewPage page) {
        this.page = page;
    }

    private static Fn.VoidUnary newInstance(WebViewPage page) {
        return new SetRightButtonAction(page);
    }

    public static Fn.VoidUnary lambdaFactory$(WebViewPage page) {
        return new SetRightButtonAction(page);
    }

    /**
     * The Option is forwarded unchanged, whether empty or not; an argument that is not an Option
     * throws ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object button) {
        page.setRightButton((Option) button);
    }
}
