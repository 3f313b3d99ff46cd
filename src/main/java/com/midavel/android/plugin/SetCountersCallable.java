/*
 * Function that combines a string stored at construction with each Integer it receives, through
 * _lambda$setCounters$41, and returns the result.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class SetCountersCallable implements Callable1 {
    /**
     * The same string is used on every call.
     */
    private final String value;

    private SetCountersCallable(String value) {
        this.value = value;
    }

    private static Callable1 newInstance(String value) {
        return new SetCountersCallable(value);
    }

    public static Callable1 lambdaFactory$(String value) {
        return new SetCountersCallable(value);
    }

    /**
     * The argument must be an Integer or null; a boxed int qualifies, while a Long throws
     * ClassCastException.
     */
    @LambdaForm$Hidden
    @Override
    public Object call(Object counter) {
        return BitrixMobile._lambda$setCounters$41(value, (Integer) counter);
    }
}
