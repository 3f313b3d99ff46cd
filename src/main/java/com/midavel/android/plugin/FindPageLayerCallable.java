/*
 * Maps a page to its navigation layer by calling findPageLayer on the stored Navigator, so it can
 * serve as a one-argument mapping function over pages.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.web.WebViewPage;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class FindPageLayerCallable implements Callable1 {
    /**
     * Queried on each call, so the result reflects the navigator's layers at call time rather than
     * at construction.
     */
    private final Navigator navigator;

    private FindPageLayerCallable(Navigator navigator) {
        this.navigator = navigator;
    }

    private static Callable1 newInstance(Navigator navigator) {
        return new FindPageLayerCallable(navigator);
    }

    public static Callable1 lambdaFactory$(Navigator navigator) {
        return new FindPageLayerCallable(navigator);
    }

    /**
     * The argument is cast to WebViewPage and then passed as a Page to fit findPageLayer's
     * parameter; any other type throws ClassCastException. The layer comes back as a plain Object.
     */
    @LambdaForm$Hidden
    @Override
    public Object call(Object page) {
        return navigator.findPageLayer((Page) (WebViewPage) page);
    }
}
