/*
 * Fn.VoidUnary holding one ActionSheetDescriptor. When applied to a WebViewFragment, it passes the
 * descriptor and the fragment to the static BitrixMobile._lambda$showActionSheet$12.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$19 implements Fn.VoidUnary {

    /**
     * The same descriptor reference is handed over on every apply.
     */
    private final BitrixMobile.ActionSheetDescriptor descriptor;

    private BitrixMobile$$Lambda$19(BitrixMobile.ActionSheetDescriptor actionSheetDescriptor) {
        this.descriptor = actionSheetDescriptor;
    }

    private static Fn.VoidUnary get$Lambda(BitrixMobile.ActionSheetDescriptor actionSheetDescriptor) {
        return new BitrixMobile$$Lambda$19(actionSheetDescriptor);
    }

    public static Fn.VoidUnary lambdaFactory$(BitrixMobile.ActionSheetDescriptor actionSheetDescriptor) {
        return new BitrixMobile$$Lambda$19(actionSheetDescriptor);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The cast throws ClassCastException if the argument is not a WebViewFragment.
        BitrixMobile._lambda$showActionSheet$12(this.descriptor, (WebViewFragment) obj);
    }
}
