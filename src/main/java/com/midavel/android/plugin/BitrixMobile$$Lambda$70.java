/*
 * Rx action over views that carries one boolean fixed at creation; call casts each received item
 * to View and passes the flag and the view to BitrixMobile._lambda$null$38.
 */
package com.midavel.android.plugin;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class BitrixMobile$$Lambda$70 implements Action1 {
    private final boolean arg$1;

    private BitrixMobile$$Lambda$70(boolean flag) {
        this.arg$1 = flag;
    }

    public static Action1 lambdaFactory$(boolean flag) {
        return new BitrixMobile$$Lambda$70(flag);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        BitrixMobile._lambda$null$38(this.arg$1, (View) obj);
    }
}
