/*
 * Does the same mapping as FindPageLayerCallable: it takes a page and returns what the stored
 * Navigator's findPageLayer gives for it, as a one-argument function.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.web.WebViewPage;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class FindPageLayerCallableDup implements Callable1 {
    /**
     * Read on every call, so later changes to the navigator's layers show up in later results.
     */
    private final Navigator navigator;

    private FindPageLayerCallableDup(Navigator navigator) {
        this.navigator = navigator;
    }

    private static Callable1 newInstance(Navigator navigator) {
        return new FindPageLayerCallableDup(navigator);
    }

    public static Callable1 lambdaFactory$(Navigator navigator) {
        return new FindPageLayerCallableDup(navigator);
    }

    /**
     * The input must be a WebViewPage, which is passed on as a Page; other types fail the cast,
     * and the result is returned as an untyped Object.
     */
    @LambdaForm$Hidden
    @Override
    public Object call(Object page) {
        return navigator.findPageLayer((Page) (WebViewPage) page);
    }
}
