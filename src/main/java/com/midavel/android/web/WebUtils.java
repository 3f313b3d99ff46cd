/*
 * Builds JavaScript callback calls, runs JavaScript in a Cordova web view, and sends a URL either
 * to an in-app web page or to an external app. executeBxCallback quotes the callback id and turns
 * each argument into JSON with the shared serializer. It then builds a
 * window.<receiver>.CallBackExecute(...) call and hands it to evaluateJavascript.
 * evaluateJavascript posts the code to the UI handler on KitKat and later, and uses Cordova's
 * sendJavascript on older versions. openUrl pushes recognised or whitelisted URLs onto the
 * activity's navigator as a WebViewPage, and sends all other URLs out through an ACTION_VIEW
 * intent.
 */
package com.midavel.android.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.midavel.android.AppActivity;
import com.midavel.android.Utils;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.JsonPageSettings;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequences;

import flexjson.JSONSerializer;
import flexjson.transformer.AbstractTransformer;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

// TODO: move this functional to JavaScript interface???
public class WebUtils {

    /**
     * The numeric id becomes a string, so id 5 is sent as '5'.
     */
    public static void executeBxCallback(CordovaWebView webView, String receiver, int callbackId, Object... args) {
        executeBxCallback(webView, receiver, String.valueOf(callbackId), args);
    }

    public static void executeBxCallback(CordovaWebView webView, String receiver, String callbackId, Object... args) {
        // With callbackId "7" and args ("a", 2), the list becomes '7', "a", 2, which gives
        // window.r.CallBackExecute('7', "a", 2); for receiver r.
        Iterable<String> callBackExecuteArgs = Sequences.one(String.format("'%s'", callbackId))
                .join(Sequences.sequence(args).map(jsonSerializer::deepSerialize));

        String jsCode = String.format("window.%s.CallBackExecute(%s);", receiver, StringUtils.join(callBackExecuteArgs, ", "));

        evaluateJavascript(webView, jsCode);
    }

    public static void openUrl(final AppActivity activity, final String rawUrl, final Option<JSONObject> pageSettings) {

        UrlRecognizer urlRecognizer = UrlRecognizer.get(rawUrl);

        // Both branches use getFinalUrl, so whatever URL the recognizer resolves is what gets
        // opened.
        if (urlRecognizer.isValidMobileAppUrl() || UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl())) {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setInitialUrl(urlRecognizer.getFinalUrl());
            WebViewPage page = new WebViewPage(activity, webViewFragment);
            // Settings are applied before the page is added to the navigator, so the page is shown
            // already configured.
            Fn.ifSome(pageSettings, settings -> JsonPageSettings.apply(page, settings));
            activity.getNavigator().addPage(page);
        }
        else {
            final Uri uri = Uri.parse(urlRecognizer.getFinalUrl());
            final Intent openlink = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(openlink);
            }
            catch (ActivityNotFoundException e) {
                // No installed app handles this link, so it is not opened.
            }
        }
    }

    public static void evaluateJavascript(CordovaWebView webView, String jsCall) {
        // Evaluating JS is different, depending on Android versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The view is read and cast before posting, and the null check runs inside the posted
            // task, because the JavaScript runs later on the UI handler's thread.
            WebView web = webView != null ? (WebView) webView.getView() : null;
            Utils.UI_HANDLER.post(() -> {
                if (web != null) {
                    web.evaluateJavascript(jsCall, null);
                }
            });
        }
        else if (webView != null) {
            webView.sendJavascript(jsCall);
        }
    }

    /**
     * One static serializer is shared by every callback. JSONObject and JSONArray go through the
     * transformer so that their JSON text is emitted, not their Java fields.
     */
    private static final JSONSerializer jsonSerializer = new JSONSerializer().transform(
            new ToStringTransformer(),
            JSONObject.class, JSONArray.class
    );

    private final static class ToStringTransformer extends AbstractTransformer {
        @Override
        public void transform(Object object) {
            // The toString text is written as it stands, with no extra quoting, so org.json values
            // come out as nested JSON.
            getContext().write(object.toString());
        }
    }

}
