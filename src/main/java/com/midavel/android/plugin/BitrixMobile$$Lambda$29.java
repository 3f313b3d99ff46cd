/*
 * A java.util.concurrent.Callable over a captured JSONArray, whose call returns the result of
 * BitrixMobile._lambda$loadPageBlank$20 for that array. Because call() takes no arguments, the
 * array must be supplied at construction.
 */
package com.midavel.android.plugin;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

import org.json.JSONArray;

final class BitrixMobile$$Lambda$29 implements Callable {

    /**
     * Held by reference and passed as-is on each call, so later calls see any changes made to the
     * array after construction.
     */
    private final JSONArray array;

    private BitrixMobile$$Lambda$29(JSONArray jsonArray) {
        this.array = jsonArray;
    }

    private static Callable get$Lambda(JSONArray jsonArray) {
        return new BitrixMobile$$Lambda$29(jsonArray);
    }

    public static Callable lambdaFactory$(JSONArray jsonArray) {
        return new BitrixMobile$$Lambda$29(jsonArray);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return BitrixMobile._lambda$loadPageBlank$20(this.array);
        } catch (Throwable thrown) {
            // The throwable is rethrown as it is, without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
