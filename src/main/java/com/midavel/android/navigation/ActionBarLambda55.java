/*
 * Callable that returns the result of the captured ActionBar's _lambda$null$29, passing on any
 * throwable it raises unchanged.
 */
package com.midavel.android.navigation;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final class ActionBarLambda55 implements Callable {
    private final ActionBar actionBar;

    private ActionBarLambda55(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    private static Callable get$Lambda(ActionBar actionBar) {
        return new ActionBarLambda55(actionBar);
    }

    public static Callable lambdaFactory$(ActionBar actionBar) {
        return new ActionBarLambda55(actionBar);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // This call() declares no exceptions, so a checked exception from the ActionBar method is
        // rethrown through rethrow$ instead of being wrapped or swallowed.
        try {
            return this.actionBar._lambda$null$29();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so the original throwable leaves
        // the method unchanged.
        throw (T) thrown;
    }
}
