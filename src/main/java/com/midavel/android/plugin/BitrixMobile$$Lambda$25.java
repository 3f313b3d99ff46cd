/*
 * Runnable that calls the instance method _lambda$hideSlidingPanel$17 on a captured BitrixMobile,
 * so the call can be passed on as a task instead of made directly.
 */
package com.midavel.android.plugin;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$25 implements Runnable {

    /**
     * Receiver for the call, fixed at construction.
     */
    private final BitrixMobile mobile;

    private BitrixMobile$$Lambda$25(BitrixMobile bitrixMobile) {
        this.mobile = bitrixMobile;
    }

    private static Runnable get$Lambda(BitrixMobile bitrixMobile) {
        return new BitrixMobile$$Lambda$25(bitrixMobile);
    }

    public static Runnable lambdaFactory$(BitrixMobile bitrixMobile) {
        return new BitrixMobile$$Lambda$25(bitrixMobile);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.mobile._lambda$hideSlidingPanel$17();
    }
}
