/*
 * Keeps a JSONObject until a page and its navigation layer are available, then passes all three,
 * object first, to the static helper _lambda$closeController$31 in this package.
 */
package com.midavel.android.plugin;

import com.midavel.android.navigation.NavigationLayer;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import org.json.JSONObject;

import java.lang.invoke.LambdaForm$Hidden;

final class CloseControllerAction implements Fn.VoidBinary {
    /**
     * Set once at construction and passed by reference on every apply call.
     */
    private final JSONObject object;

    private CloseControllerAction(JSONObject object) {
        this.object = object;
    }

    private static Fn.VoidBinary newInstance(JSONObject object) {
        return new CloseControllerAction(object);
    }

    public static Fn.VoidBinary lambdaFactory$(JSONObject object) {
        return new CloseControllerAction(object);
    }

    /**
     * The first argument must be a WebViewPage and the second a NavigationLayer, or the casts
     * throw ClassCastException; null arguments reach the helper as null.
     */
    @LambdaForm$Hidden
    @Override
    public void apply(Object page, Object layer) {
        BitrixMobile._lambda$closeController$31(object, (WebViewPage) page, (NavigationLayer) layer);
    }
}
