/*
 * Shared, stateless totallylazy Callable1 that maps a Drawable through the static
 * ActionBar._lambda$null$28 and returns its result.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class ActionBarLambda54 implements Callable1 {
    private static final ActionBarLambda54 instance = new ActionBarLambda54();

    private ActionBarLambda54() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Any throwable from the cast or the ActionBar method, checked ones included, is caught
        // and thrown again unchanged.
        try {
            return ActionBar._lambda$null$28((Drawable) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so checked exceptions escape
        // undeclared.
        throw (T) thrown;
    }
}
