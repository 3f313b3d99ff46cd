/*
 * Fn.VoidUnary that, when applied to a Drawable, calls the instance method
 * _lambda$setTopBarColors$1 on a captured BitrixMobile with a captured WebViewPage and the
 * drawable. Both captured references are fixed at construction, so every Drawable it receives is
 * applied against the same page.
 */
package com.midavel.android.plugin;

import android.graphics.drawable.Drawable;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$3 implements Fn.VoidUnary {

    private final BitrixMobile mobile;
    private final WebViewPage page;

    private BitrixMobile$$Lambda$3(BitrixMobile bitrixMobile, WebViewPage webViewPage) {
        this.mobile = bitrixMobile;
        this.page = webViewPage;
    }

    private static Fn.VoidUnary get$Lambda(BitrixMobile bitrixMobile, WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$3(bitrixMobile, webViewPage);
    }

    public static Fn.VoidUnary lambdaFactory$(BitrixMobile bitrixMobile, WebViewPage webViewPage) {
        return new BitrixMobile$$Lambda$3(bitrixMobile, webViewPage);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The page goes first, then the drawable, and the captured BitrixMobile is the receiver.
        this.mobile._lambda$setTopBarColors$1(this.page, (Drawable) obj);
    }
}
