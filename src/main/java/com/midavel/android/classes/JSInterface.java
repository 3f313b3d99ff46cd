/*
 * Bridges JavaScript calls into the app. A JSON message with a key looks up a pending entry in the
 * activity's pass-variable controller, runs that entry's callback in its web view with the
 * message's variable, and removes the entry. A static string slot is also exposed that is read
 * once and then reset.
 */
package com.midavel.android.classes;

import android.webkit.JavascriptInterface;

import com.midavel.android.AppActivity;
import com.midavel.android.controllers.PassVarController;
import com.midavel.android.web.WebUtils;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {
    private final CordovaWebView webView;

    public JSInterface(CordovaWebView c) {
        webView = c;
    }

    private static String mValue;

    @JavascriptInterface
    public void receiveStringValue(String value) {
        passVariable(value);
    }

    @JavascriptInterface
    private void passVariable(String value) {
        JSONObject jsonObject;
        try {
            // Input that is not a JSON object is ignored silently.
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            return;
        }
        if (jsonObject.has("key")) {
            try {
                // The key is used as the map key in its parsed JSON form; an unknown key does
                // nothing.
                PassVarController.VarMap varMap = AppActivity.instance.passVarController.getPassVarMap().get(jsonObject.get("key"));
                if (varMap != null){

                    // An empty callback skips the JavaScript call, but the entry is still removed.
                    if(varMap.getCallback().length() > 0){
                        // the variable is passed as an escaped JS string literal
                        final String callJS = String.format("window.app.CallBackExecute(%s,%s);", varMap.getCallback(), JSONObject.quote(String.valueOf(jsonObject.get("variable"))));

                        WebUtils.evaluateJavascript(varMap.getWeb(),callJS);
                    }
                    // Removal happens only if the steps above did not throw; an exception, such as
                    // one from a missing variable field, leaves the entry in the map.
                    AppActivity.instance.passVarController.getPassVarMap().remove(jsonObject.get("key"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public static String getValue() {
        // Read-then-reset: each value is returned at most once, and later reads give "empty".
        // mValue is otherwise never assigned here, so a read before any reset returns null.
        String value = mValue;
        mValue = "empty";
        return value;
    }

    @JavascriptInterface
    public static void clearValue() {
        mValue = "empty";
    }
}
