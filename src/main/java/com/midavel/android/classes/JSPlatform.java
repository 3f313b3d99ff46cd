/*
 * Exposes platform facts to page JavaScript through the WebView bridge: a fixed platform name, the
 * bridge API version, whether the app is in the background, and the last push notification as
 * JSON. An activity is needed only for the background check.
 */
package com.midavel.android.classes;

import android.webkit.JavascriptInterface;

import com.midavel.android.AppActivity;
import com.midavel.android.PushNotifications;
import com.midavel.android.plugin.BitrixMobile;

import org.json.JSONObject;

public class JSPlatform {
    private AppActivity activity;

    public JSPlatform() { }

    public JSPlatform(AppActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface()
    public String getPlatform() {
        return "android";
    }

    @JavascriptInterface()
    public boolean isBackground() {
        // Built with the no-argument constructor, there is no activity, so this reports foreground
        // (false).
        return activity != null ? !activity.isInFront() : false;
    }

    @JavascriptInterface()
    public int getApiVersion() {
        // Parses the `API_VERSION` string each call; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(BitrixMobile.API_VERSION);
    }

    @JavascriptInterface()
    public String getLastNotification() {
        JSONObject data = PushNotifications.getLastNotificationData();
        // Returns the JSON text "{}" when no notification data is stored, so callers always get an
        // object.
        return data != null ? data.toString() : "{}";
    }
}
