/*
 * Stateless Callable1, shared as one instance, that passes a String to
 * BitrixMobile._lambda$titleAction$8 and returns that method's result.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$13 implements Callable1 {

    private static final BitrixMobile$$Lambda$13 instance = new BitrixMobile$$Lambda$13();

    private BitrixMobile$$Lambda$13() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return BitrixMobile._lambda$titleAction$8((String) obj);
        } catch (Throwable thrown) {
            // The throwable that was caught is rethrown unwrapped, so callers see the original
            // exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave without a throws clause. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
