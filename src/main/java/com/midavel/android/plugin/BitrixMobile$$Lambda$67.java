/*
 * Function that, given a WebViewFragment, returns the result of BitrixMobile._lambda$null$44
 * applied to the Authorization.Response captured at creation and that fragment. Any throwable from
 * that call, checked or not, leaves call unchanged through rethrow$.
 */
package com.midavel.android.plugin;

import com.midavel.android.auth.Authorization;
import com.midavel.android.web.WebViewFragment;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$67 implements Callable1 {
    private final Authorization.Response arg$1;

    private BitrixMobile$$Lambda$67(Authorization.Response response) {
        this.arg$1 = response;
    }

    public static Callable1 lambdaFactory$(Authorization.Response response) {
        return new BitrixMobile$$Lambda$67(response);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return BitrixMobile._lambda$null$44(this.arg$1, (WebViewFragment) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape a method that declares none; the
        // RuntimeException return type only lets callers write throw, since this method never
        // returns normally.
        throw (T) thrown;
    }
}
