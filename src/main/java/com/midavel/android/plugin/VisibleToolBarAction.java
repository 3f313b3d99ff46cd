/*
 * Stores a JSONArray and, for each WebViewPage it receives, passes the array and the page to
 * _lambda$visibleToolBar$39.
 */
package com.midavel.android.plugin;

import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;

import org.json.JSONArray;

final class VisibleToolBarAction implements Fn.VoidUnary {
    /**
     * Held by reference and passed on every call; the array is not copied.
     */
    private final JSONArray array;

    private VisibleToolBarAction(JSONArray array) {
        this.array = array;
    }

    private static Fn.VoidUnary newInstance(JSONArray array) {
        return new VisibleToolBarAction(array);
    }

    public static Fn.VoidUnary lambdaFactory$(JSONArray array) {
        return new VisibleToolBarAction(array);
    }

    /**
     * Input that is not a WebViewPage throws ClassCastException, while null reaches the helper as
     * null.
     */
    @Override
    public void apply(Object page) {
        BitrixMobile._lambda$visibleToolBar$39(array, (WebViewPage) page);
    }
}
