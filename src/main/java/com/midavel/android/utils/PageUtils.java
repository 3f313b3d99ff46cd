/*
 * Static helper that turns push message parameters into a ready WebViewPage. It creates the
 * fragment, sets its start URL from the resolved "url", wraps it in a page and lets
 * JsonPageSettings copy the remaining options. Callers must handle the null returned when there is
 * no url.
 */
package com.midavel.android.utils;

import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.JsonPageSettings;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;

import org.json.JSONObject;

public final class PageUtils {

    private PageUtils() {
    }

    /**
     * Builds the page for the "params" of a push message's "openUrl" action: its "url" resolved
     * against the server, with the page settings (title, data, modal, unique, bx24ModernStyle)
     * the params carry. Null when there is no url.
     */
    public static WebViewPage createPageFromPush(SliderContext context, JSONObject params) {
        // optString returns the default for a missing key, so a missing url and an empty one are
        // treated alike.
        String url = params.optString("url", "");
        if (url.isEmpty()) {
            return null;
        }
        WebViewFragment fragment = new WebViewFragment();
        fragment.setInitialUrl(UrlRecognizer.getFinalURL(url));
        WebViewPage page = new WebViewPage(context, fragment);
        JsonPageSettings.apply(page, params);
        return page;
    }
}
