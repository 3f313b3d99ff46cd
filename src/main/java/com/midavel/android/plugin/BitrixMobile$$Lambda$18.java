/*
 * Fn.VoidUnary that, when applied to a WebViewFragment, calls the instance method
 * _lambda$createActionSheet$11 on a captured BitrixMobile with a captured ActionSheetConfig and
 * the fragment. Both captured values are fixed at construction, so every apply reuses the same
 * config.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$18 implements Fn.VoidUnary {

    /**
     * Receiver for the call. It is needed because the target is an instance method, unlike the
     * static targets in several sibling classes.
     */
    private final BitrixMobile mobile;
    private final BitrixMobile.ActionSheetConfig config;

    private BitrixMobile$$Lambda$18(BitrixMobile bitrixMobile, BitrixMobile.ActionSheetConfig actionSheetConfig) {
        this.mobile = bitrixMobile;
        this.config = actionSheetConfig;
    }

    private static Fn.VoidUnary get$Lambda(BitrixMobile bitrixMobile, BitrixMobile.ActionSheetConfig actionSheetConfig) {
        return new BitrixMobile$$Lambda$18(bitrixMobile, actionSheetConfig);
    }

    public static Fn.VoidUnary lambdaFactory$(BitrixMobile bitrixMobile, BitrixMobile.ActionSheetConfig actionSheetConfig) {
        return new BitrixMobile$$Lambda$18(bitrixMobile, actionSheetConfig);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        this.mobile._lambda$createActionSheet$11(this.config, (WebViewFragment) obj);
    }
}
