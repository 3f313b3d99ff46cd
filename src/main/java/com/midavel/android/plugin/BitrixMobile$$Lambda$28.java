/*
 * Fn.VoidUnary bound to one AppActivity. When applied to a NavigationLayer, it passes the activity
 * and the layer to the static BitrixMobile._lambda$loadPageBlank$19.
 */
package com.midavel.android.plugin;

import com.midavel.android.AppActivity;
import com.midavel.android.navigation.NavigationLayer;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$28 implements Fn.VoidUnary {

    /**
     * Captured once, so every layer this function is applied to is paired with this same activity.
     */
    private final AppActivity activity;

    private BitrixMobile$$Lambda$28(AppActivity appActivity) {
        this.activity = appActivity;
    }

    private static Fn.VoidUnary get$Lambda(AppActivity appActivity) {
        return new BitrixMobile$$Lambda$28(appActivity);
    }

    public static Fn.VoidUnary lambdaFactory$(AppActivity appActivity) {
        return new BitrixMobile$$Lambda$28(appActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The activity goes first, then the cast layer.
        BitrixMobile._lambda$loadPageBlank$19(this.activity, (NavigationLayer) obj);
    }
}
