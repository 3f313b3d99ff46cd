/*
 * Exposes commands that JavaScript calls to drive the native text input panel of the web view's
 * associated fragment. Each entry point looks up the panel through nativeInput() and acts only
 * when a fragment is associated. Arguments arrive as a JSON string in the first array slot and are
 * parsed into a JSONObject, and configure copies any recognized keys from it onto the panel.
 * textPanelAction picks its operation from an "action" field, while showInput, showInputLoading,
 * clearInput and hideInput each perform a single fixed operation.
 */
package com.midavel.android.plugin;

import com.midavel.android.Utils;
import com.midavel.android.fragments.NativeInput;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;

import java.io.UnsupportedEncodingException;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInputModule extends PluginModule {
    protected NativeInputModule(CordovaPlugin plugin) {
        super(plugin);
    }

    @JsAPI(version = 10)
    public void textPanelAction(final JSONArray arguments) throws JSONException {
        // If the first argument is missing, data is empty and the whole action is skipped.
        final Option<JSONObject> data = JsonUtils.optString(arguments, 0).map(string -> new JSONObject(string));

        // Runs only when both the panel and an "action" string exist, so {"action":"hide"} hides
        // the panel without needing "params".
        Fn.ifSome(nativeInput(), data.flatMap(JsonUtils.optString("action")), (textPanel, command) -> {
            final Option<JSONObject> parameters = data.flatMap(JsonUtils.optJson("params"));

            // Commands not listed here are ignored.
            switch (command) {
                case "show":
                    // Parameters are applied before showing, so the panel appears already
                    // configured. Unlike showInput, this path does not reset the panel, so earlier
                    // settings persist.
                    Fn.ifSome(parameters, params -> configure(textPanel, params));

                    textPanel.show();
                    break;
                case "hide":
                    textPanel.hide();
                    break;
                case "clear":
                    textPanel.clear();
                    break;
                case "focus":
                    textPanel.requestFocus();
                    break;
                case "blur":
                    textPanel.blur();
                    break;
                case "setParams":
                    Fn.ifSome(parameters, params -> configure(textPanel, params));
                    break;
                case "getText":
                    // The callback name is taken from params, so
                    // {"action":"getText","params":{"callback":"onText"}} passes "onText" to
                    // submit.
                    Fn.ifSome(parameters.flatMap(JsonUtils.optString("callback")), textPanel::submit);
                    break;
            }
        });
    }

    @JsAPI(version = 4)
    public void showInput(final JSONArray arguments) throws UnsupportedEncodingException, JSONException {
        Fn.ifSome(nativeInput(), nativeInput -> {
            // The reset runs before configure so that settings from an earlier show do not carry
            // over into this one.
            nativeInput.reset();

            Fn.ifSome(JsonUtils.optString(arguments, 0).map(x -> new JSONObject(x)), json -> configure(nativeInput, json));

            nativeInput.show();
        });
    }

    @JsAPI(version = 4)
    public void showInputLoading(final JSONArray arguments) throws UnsupportedEncodingException, JSONException {
        Fn.ifSome(nativeInput(), nativeInput -> {
            // Loading defaults to on when the argument or its "status" field is absent. A present
            // status is judged by Utils::yesOrTrue.
            final Boolean loading = JsonUtils.optString(arguments, 0).map(x -> new JSONObject(x)).flatMap(JsonUtils.optString("status")).map(Utils::yesOrTrue).getOrElse(true);

            nativeInput.setLoadingMode(loading ? NativeInput.LoadingMode.ON : NativeInput.LoadingMode.OFF);
        });
    }

    @JsAPI(version = 4)
    public void clearInput(final JSONArray arguments) throws UnsupportedEncodingException {
        Fn.ifSome(nativeInput(), NativeInput::clear);
    }

    @JsAPI(version = 4)
    public void hideInput(final JSONArray arguments) throws UnsupportedEncodingException {
        Fn.ifSome(nativeInput(), NativeInput::hide);
    }

    /**
     * Every key is optional, and an absent key leaves the panel's current setting unchanged.
     */
    private void configure(NativeInput textPanel, JSONObject json) {
        Fn.ifSome(JsonUtils.optString(json, "placeholder"), textPanel::setHint);
        Fn.ifSome(JsonUtils.optString(json, "button_name"), textPanel::setCustomSubmitButtonText);
        Fn.ifSome(JsonUtils.optJson(json, "mentionDataSource"), textPanel::setMentionDataSource);
        Fn.ifSome(JsonUtils.optString(json, "action"), textPanel::setSubmitButtonJsCallback);
        Fn.ifSome(JsonUtils.optJson(json, "smileButton"), textPanel::setSmileButton);
        Fn.ifSome(JsonUtils.optString(json, "plusAction"), textPanel::setPlusButtonJsCallback);
        Fn.ifSome(JsonUtils.optString(json, "callback"), textPanel::setOnTextChangeJsCallback);
        // The string flag is mapped through Utils::yesOrTrue to the IMAGE or TEXT button type.
        Fn.ifSome(JsonUtils.optString(json, "useImageButton").map(Utils::yesOrTrue), useImageButton ->
                textPanel.setSubmitButtonType(useImageButton ? NativeInput.SubmitButtonType.IMAGE : NativeInput.SubmitButtonType.TEXT)
        );
        Fn.ifSome(JsonUtils.optString(json, "text"), textPanel::setText);
        Fn.ifSome(JsonUtils.optJson(json, "attachFileSettings"), textPanel::setAttachFileSettings);
        Fn.ifSome(JsonUtils.optJson(json, "attachButton"), textPanel::setAttachButton);
        Fn.ifSome(JsonUtils.optJsonArray(json, "attachedFiles"), textPanel::setAttachedFiles);
        Fn.ifSome(JsonUtils.optJson(json, "extraData"), textPanel::setExtraData);
    }

    /**
     * The result is empty when no fragment is associated with the plugin.
     */
    private Option<NativeInput> nativeInput() {
        return associatedFragment().map(WebViewFragment::getNativeInput);
    }
}
