/*
 * Stateless function that turns a color string into whatever Utils.parseColor returns, handed out
 * as one shared instance.
 */
package com.midavel.android.plugin;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class ParseColorCallable implements Callable1 {
    private static final ParseColorCallable instance = new ParseColorCallable();

    private ParseColorCallable() {}

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    /**
     * The input must be a String or null; parse failures are not handled here, so any exception
     * from Utils.parseColor reaches the caller.
     */
    @LambdaForm$Hidden
    @Override
    public Object call(Object color) {
        return Utils.parseColor((String) color);
    }
}
