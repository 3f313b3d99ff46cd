/*
 * Stateless function that resolves a string through UrlRecognizer.getFinalURL; the factory hands
 * out one shared instance.
 */
package com.midavel.android.plugin;

import com.midavel.android.helpers.UrlRecognizer;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class GetFinalUrlCallable implements Callable1 {
    private static final GetFinalUrlCallable instance = new GetFinalUrlCallable();

    private GetFinalUrlCallable() {}

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    /**
     * The argument must be a String or null, and the helper's result is returned unchanged.
     */
    @LambdaForm$Hidden
    @Override
    public Object call(Object url) {
        return UrlRecognizer.getFinalURL((String) url);
    }
}
