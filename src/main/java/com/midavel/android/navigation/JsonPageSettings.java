/*
 * Copies settings from a JSON object onto a WebViewPage: data and title only when present, and the
 * modal, unique and bx24ModernStyle flags through Utils.yesOrTrue.
 */
package com.midavel.android.navigation;

import com.midavel.android.Utils;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;

import org.json.JSONObject;

public class JsonPageSettings {
    static public void apply(WebViewPage page, JSONObject settings) {
        Fn.ifSome(JsonUtils
                .optString(settings, "data"),
                page.getFragment()::setData);

        Fn.ifSome(JsonUtils
                .optString(settings, "title"),
                page::setTitle);

        // Unlike data and title, these flags are written on every call, so a missing key still
        // overwrites the page's current setting.
        page.setIsModal(Utils.yesOrTrue(settings.optString("modal")));
        page.setIsUnique(Utils.yesOrTrue(settings.optString("unique")));
        page.setUsingBx24ModernStyle(Utils.yesOrTrue(settings.optString("bx24ModernStyle")));
    }
}
