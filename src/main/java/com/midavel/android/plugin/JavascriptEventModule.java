/*
 * Bridges custom events between web pages and native code. Page calls to fireEvent and
 * onCustomEvent parse a JSON argument carrying eventName and optional params, then post a
 * JsCustomEventSubscribed or a JsCustomEvent to the shared static Herald bus on the UI thread.
 * subscribeEvent and unsubscribeEvent maintain the associated fragment's subscribedJsEvents list
 * on the Cordova thread pool. In the other direction, postJsCustomEvent turns an event back into a
 * BX.onCustomEvent call that is evaluated in a given web view.
 */
package com.midavel.android.plugin;

import com.midavel.android.AppActivity;
import com.midavel.android.events.Herald;
import com.midavel.android.web.WebUtils;
import com.midavel.android.web.WebViewFragment;
import com.googlecode.totallylazy.Option;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JavascriptEventModule extends PluginModule {
    // Обмен событиями между классами, Страница отправляет событие с тэгом, подписанные сторки его получают
    public static Herald events = new Herald();

    protected JavascriptEventModule(CordovaPlugin plugin) {
        super(plugin);
    }

    public interface JsCustomEventInterface {
        String getName();

        Option<String> getParameters();

        Option<Object> getSender();
    }

    static public void postJsCustomEvent(CordovaWebView webView, JsCustomEventInterface event) {
        // The name is JSON-quoted so quotes in it cannot break the script literal, and a script
        // error is caught and logged to the page console. Missing parameters become an empty
        // string, which toJsArguments turns into an empty array.
        String jsCode = String.format("try{BX.onCustomEvent(%s, %s);}catch(e){console.log(e)}",
                JSONObject.quote(event.getName()),
                toJsArguments(event.getParameters().getOrElse("")));

        WebUtils.evaluateJavascript(webView, jsCode);
    }

    /**
     * Wraps the parameter JSON as the single element of an argument array, for example {"id":5}
     * yields [{"id":5}]. Null, blank or unparsable input yields [].
     */
    private static String toJsArguments(String parameters) {
        JSONArray arguments = new JSONArray();
        if (parameters != null && !parameters.trim().isEmpty()) {
            try {
                arguments.put(new JSONTokener(parameters).nextValue());
            } catch (JSONException e) {
                return "[]";
            }
        }
        String result = arguments.toString();
        return result != null ? result : "[]";
    }

    @JsAPI(version = 16)
    public void subscribeEvent(JSONArray args) throws JSONException {
        // The first argument is itself a JSON string, so it is parsed here, and a malformed one
        // throws to the caller before anything is scheduled.
        final JSONObject params = new JSONObject(args.optString(0));
        doWithFragment(fragment -> plugin.cordova.getThreadPool().execute(() -> {
            String eventName = params.optString("eventName");
            if (eventName != null) {
                // Checked before adding so that a repeated subscribe keeps a single entry.
                if (!(fragment.subscribedJsEvents.indexOf(eventName) >= 0)) {
                    fragment.subscribedJsEvents.add(eventName);
                }
            }
        }));
    }

    @JsAPI(version = 16)
    public void unsubscribeEvent(JSONArray args) throws JSONException {
        final JSONObject params = new JSONObject(args.optString(0));
        doWithFragment(fragment -> plugin.cordova.getThreadPool().execute(() -> {
            String eventName = params.optString("eventName");
            if (eventName != null) {
                // Unsubscribing a name that was never added does nothing.
                if (fragment.subscribedJsEvents.indexOf(eventName) >= 0) {
                    fragment.subscribedJsEvents.remove(eventName);
                }
            }
        }));
    }

    @JsAPI(version = 16)
    public void fireEvent(JSONArray args) throws JSONException {
        fireEventNative(args, JsCustomEventSubscribed.class);
    }

    @JsAPI(version = 1)
    public void onCustomEvent(JSONArray args) throws JSONException {
        fireEventNative(args, JsCustomEvent.class);
    }

    /**
     * eventClass only selects which of the two event types is posted, and any other class posts
     * nothing. An event is posted only while an activity exists and the payload has an eventName
     * key.
     */
    private void fireEventNative(JSONArray args, Class eventClass) throws JSONException {
        AppActivity activity = this.activity();
        final JSONObject json = new JSONObject(args.getString(0));
        if (activity != null) {
            if (json.has("eventName")) {
                this.doWithFragment((fragment) -> {
                    final String name = json.optString("eventName");
                    final String eventParameters;
                    // Without params the event carries "{}", so listeners get an empty object
                    // rather than no parameter; a nested object is turned back into its JSON text
                    // by optString.
                    if (json.has("params")) {
                        eventParameters = json.optString("params");
                    } else {
                        eventParameters = "{}";
                    }
                    LOG.d("BitrixMobile.onCustomEvent", json.optString("eventName") + " = " + eventParameters);
                    if (eventClass.equals(JsCustomEvent.class)) {
                        // Posting happens on the UI thread, so bus subscribers run there, and the
                        // fragment becomes the event's sender.
                        activity().runOnUiThread(() -> events.post(new JsCustomEvent(name, eventParameters, fragment)));
                    } else if (eventClass.equals(JsCustomEventSubscribed.class)) {
                        activity().runOnUiThread(() -> events.post(new JsCustomEventSubscribed(name, eventParameters, fragment)));
                    }
                });
            }
        }
    }

    /**
     * Immutable event value; the one-argument constructor leaves both parameters and sender empty.
     */
    public static class JsCustomEvent implements JsCustomEventInterface {
        public final String name;
        public final Option<String> parameters;
        public final Option<Object> sender;

        public JsCustomEvent(String name) {
            this.name = name;
            this.parameters = Option.none();
            this.sender = Option.none();
        }

        public JsCustomEvent(String name, String parameters, Object sender) {
            this.name = name;
            this.parameters = Option.some(parameters);
            // A null sender becomes Option.none(), so getSender() is empty instead of wrapping
            // null.
            if (sender != null) {
                this.sender = Option.some(sender);
            } else {
                this.sender = Option.none();
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Option<String> getParameters() {
            return parameters;
        }

        @Override
        public Option<Object> getSender() {
            return sender;
        }
    }

    /**
     * Same shape as JsCustomEvent but a separate type, so bus listeners can handle
     * subscribed-event traffic apart from plain custom events.
     */
    public static class JsCustomEventSubscribed implements JsCustomEventInterface {
        public final String name;
        public final Option<String> parameters;
        public final Option<Object> sender;

        public JsCustomEventSubscribed(String name) {
            this.name = name;
            this.parameters = Option.none();
            this.sender = Option.none();
        }

        public JsCustomEventSubscribed(String name, String parameters, Object sender) {
            this.name = name;
            this.parameters = Option.some(parameters);
            this.sender = Option.some(sender);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Option<Object> getSender() {
            return sender;
        }

        @Override
        public Option<String> getParameters() {
            return parameters;
        }
    }
}
