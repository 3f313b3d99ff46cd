/*
 * Runnable that binds an AppActivity and a NavigationLayer at creation and, when run, hands both
 * to BitrixMobile._lambda$null$18, so the call can happen at a later point with the objects chosen
 * at creation.
 */
package com.midavel.android.plugin;

import com.midavel.android.AppActivity;
import com.midavel.android.navigation.NavigationLayer;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$74 implements Runnable {
    private final AppActivity arg$1;
    private final NavigationLayer arg$2;

    private BitrixMobile$$Lambda$74(AppActivity appActivity, NavigationLayer navigationLayer) {
        this.arg$1 = appActivity;
        this.arg$2 = navigationLayer;
    }

    public static Runnable lambdaFactory$(AppActivity appActivity, NavigationLayer navigationLayer) {
        return new BitrixMobile$$Lambda$74(appActivity, navigationLayer);
    }

    @LambdaForm$Hidden
    public void run() {
        BitrixMobile._lambda$null$18(this.arg$1, this.arg$2);
    }
}
