/*
 * Stores a visibility flag and, for each WebViewPage it receives, passes the flag and the page to
 * _lambda$visibleNavigationBar$37.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

final class VisibleNavigationBarAction implements Fn.VoidUnary {
    /**
     * Set per instance, so showing and hiding need separate instances.
     */
    private final boolean visible;

    private VisibleNavigationBarAction(boolean visible) {
        this.visible = visible;
    }

    private static Fn.VoidUnary newInstance(boolean visible) {
        return new VisibleNavigationBarAction(visible);
    }

    public static Fn.VoidUnary lambdaFactory$(boolean visible) {
        return new VisibleNavigationBarAction(visible);
    }

    /**
     * Input that is not a WebViewPage throws ClassCastException.
     */
    @Override
    public void apply(Object page) {
        BitrixMobile._lambda$visibleNavigationBar$37(visible, (WebViewPage) page);
    }
}
