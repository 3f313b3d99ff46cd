/*
 * Runnable that, when run, calls the instance method _lambda$reload$23 on a captured BitrixMobile
 * with a captured JSONObject, so a reload with fixed parameters can be queued as a task.
 */
package com.midavel.android.plugin;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class BitrixMobile$$Lambda$34 implements Runnable {

    private final BitrixMobile mobile;
    /**
     * Held by reference, so the target sees the object's contents at run time, not as they were at
     * construction.
     */
    private final JSONObject params;

    private BitrixMobile$$Lambda$34(BitrixMobile bitrixMobile, JSONObject jsonObject) {
        this.mobile = bitrixMobile;
        this.params = jsonObject;
    }

    private static Runnable get$Lambda(BitrixMobile bitrixMobile, JSONObject jsonObject) {
        return new BitrixMobile$$Lambda$34(bitrixMobile, jsonObject);
    }

    public static Runnable lambdaFactory$(BitrixMobile bitrixMobile, JSONObject jsonObject) {
        return new BitrixMobile$$Lambda$34(bitrixMobile, jsonObject);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.mobile._lambda$reload$23(this.params);
    }
}
