/*
 * Cordova plugin that exposes native navigation, page chrome, pickers, background services and
 * account features to page JavaScript through methods marked @JsAPI, with further commands
 * supplied by the modules listed in @UseModules. Most commands first resolve the calling page or
 * fragment with associatedPage() or associatedFragment(), which yield an Option. They then read a
 * JSON object from the first argument and act on the activity's Navigator, on the fragment or on
 * activity controllers. Results go back through fragment.executeCallback,
 * WebUtils.executeBxCallback or raw sendJavascript. Static Rx subjects pass bar visibility,
 * counter and notification-page events to native subscribers, and work that touches views is
 * posted to the UI thread.
 */
package com.midavel.android.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.AndroidAccounts;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.action_sheet.ActionSheet;
import com.midavel.android.action_sheet.ActionSheetManager;
import com.midavel.android.app.AuthActivity;
import com.midavel.android.auth.Authorization;
import com.midavel.android.barcodescanner.BarcodeCaptureActivity;
import com.midavel.android.buttons.BadgeList;
import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.buttons.CustomButtonFactory;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.context.SliderContext;
import com.midavel.android.controllers.GalleryController;
import com.midavel.android.controllers.PassVarController;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.ActionBar;
import com.midavel.android.navigation.JsonPageSettings;
import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.net.NetUtils;
import com.midavel.android.popup_notifications.PopupNotificationsManager;
import com.midavel.android.posting_form.PostingForm;
import com.midavel.android.remote_file_viewer.RemoteFileViewer;
import com.midavel.android.services.SendPeriodicDataService;
import com.midavel.android.sliding_panel.SlidingPanel;
import com.midavel.android.web.BrowserWebViewFragment;
import com.midavel.android.web.BrowserWebViewPage;
import com.midavel.android.web.WebUtils;
import com.midavel.android.web.WebView;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.android.widgets.DatePicker;
import com.midavel.tools.Asserts;
import com.midavel.tools.RxUtils;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Either;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.predicates.Not;

import flexjson.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

@UseModules({
        DrawerModule.class,
        ListModule.class,
        MenuModule.class,
        NativeInputModule.class,
        JavascriptEventModule.class
})
@SuppressWarnings({"unused", "UnusedParameters"})
public class BitrixMobile extends ModularizedCordovaPlugin {
    public static final String API_VERSION = "19";

    // Static hand-off between openBarCodeScanner and whatever receives the scanner's activity
    // result. It holds the callback name and the web view to answer, and only one scan can be
    // pending at a time because each call overwrites both fields.
    public static String barCodeCallback = "";
    public static WebView barcodeWebview = null;

    // Publishes (page, visible) pairs from visibleNavigationBar. Being a PublishSubject, it gives
    // subscribers only the events emitted after they subscribe.
    private final static Subject<Pair<Page, Boolean>, Pair<Page, Boolean>> onActionBarVisibilityChange = PublishSubject.create();

    // A BehaviorSubject, so a subscriber that arrives after setPanelPages still receives the most
    // recent notification-page URL immediately.
    private final static Subject<String, String> onNotificationPageUrlSet = BehaviorSubject.create();

    // Fires a null item from refreshPanelPage. Only the fact that an event arrived carries
    // meaning; the item itself does not.
    private final static Subject<?,?> onNotificationPageRefresh = PublishSubject.create();

    // Counter streams are BehaviorSubjects, so a badge view created later still starts from the
    // last value that setCounters pushed.
    private final static Subject<Integer, Integer> onUpdateNotificationCounter = BehaviorSubject.create();
    private final static Subject<Integer, Integer> onUpdateChatCounter = BehaviorSubject.create();
    // Routes the keys of a setCounters JSON object to their streams. A key not in this map is
    // ignored, so adding a new counter means adding an entry here and exposing its observable.
    private final static Map<String, Subject<Integer, Integer>> counterUpdateSubjects = new HashMap<String, Subject<Integer, Integer>>(){{
        put("notifications", onUpdateNotificationCounter);
        put("messages", onUpdateChatCounter);
    }};

    private final Logger logger = new Logger(getClass().getSimpleName());
    private final Logger failLogger = new Logger("BitrixFC");

    public static Observable<Pair<Page, Boolean>> onActionBarVisibilityChange(){
        return onActionBarVisibilityChange;
    }

    public static Observable<String> onNotificationPageUrlSet(){
        return onNotificationPageUrlSet;
    }

    public static Observable<?> onNotificationPageRefresh(){
        return onNotificationPageRefresh;
    }

    public static Observable<Integer> onUpdateNotificationCounter(){
        return onUpdateNotificationCounter;
    }

    public static Observable<Integer> onUpdateChatCounter(){
        return onUpdateChatCounter;
    }

    // Callback shape used by doWithFragment to run an action against the calling fragment.
    private interface fragmentAction {
        void execute(WebViewFragment fragment);
    }

    // Option is iterable, so this loop runs the action once when the caller's view is a WebView
    // with a parent fragment, and not at all otherwise. The same for-over-Option pattern appears
    // in many commands below.
    private void doWithFragment(fragmentAction action){
        for(WebViewFragment fr : associatedFragment()){
            action.execute(fr);
        }
    }

    // Copies the "text" field of the JSON argument to the system clipboard.
    @JsAPI(version = 18)
    public void copyToClipboard(JSONArray args) throws JSONException {
        JSONObject json = new JSONObject(args.getString(0));
        String text = json.optString("text", "");
        // A missing or empty text leaves the clipboard untouched.
        if(!text.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text serves as both the clip label and the clip content.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    // Replaces the whole navigation stack with a single browser page for "url", titled with
    // "title".
    @JsAPI(version = 16)
    public void openMarketplaceApp(JSONArray args) throws JSONException {
        JSONObject json = new JSONObject(args.getString(0));
        String pageUrl = json.optString("url", "");
        String pageTitle = json.optString("title", "");


        // An empty or absent url does nothing, so the current pages stay in place.
        if(!pageUrl.isEmpty()){
            BrowserWebViewFragment fr = new BrowserWebViewFragment();
            Bundle args2fragment = new Bundle();
            args2fragment.putString("pageUrl", pageUrl);
            fr.setArguments(args2fragment);

            BrowserWebViewPage page = new BrowserWebViewPage(activity(), fr);
            page.setTitle(pageTitle);
            page.setUsingBx24ModernStyle(true);


            // The navigator is cleared before the page is added, so the new page becomes the only
            // one and the previous pages are dropped.
            activity().getNavigator().clear();
            activity().getNavigator().addPage(page);
        }
    }

    // Turns pager swiping on the caller's web view on or off.
    @JsAPI(version = 15)
    public void enablePagerSwiping(JSONArray args2activity) throws JSONException {
        // With no argument the value defaults to "YES", so a bare call enables swiping.
        boolean enable = Utils.yesOrTrue(args2activity.optString(0, "YES"));

        Fn.ifSome(associatedFragment(), fr -> {
            fr.webView().setEnableSwiping(enable);
        });
    }

    // Sets the badge number for a button code through BadgeList.
    @JsAPI(version = 14)
    public void setButtonBadge(JSONArray args2activity) throws JSONException {
        JSONObject arg = new JSONObject(args2activity.getString(0));
        String code = arg.optString("code", null);
        int value = arg.optInt("value", 0);

        // A missing or empty code is ignored; a missing value becomes 0.
        if(code != null && !code.isEmpty()) {
            BadgeList.updateBadgeList(code, value);
        }
    }

    // Applies the "background", "titleText" and "titleDetailText" colors to the caller's page;
    // each key is optional and applied only if it parses.
    @JsAPI(version = 14)
    public void setTopBarColors(JSONArray args2activity) throws JSONException {
        // The argument is parsed inside the loop, so it is never parsed when the caller has no
        // page.
        for (WebViewPage page : associatedPage()) {
            JSONObject json = new JSONObject(args2activity.getString(0));

            // The background goes through parseCombinedColor, while the two text colors go through
            // Utils.parseColor.
            Fn.ifSome(
                    JsonUtils.optString(json, "background")
                        .flatMap(ColorUtils::parseCombinedColor),
                    color -> {
                        page.setActionbarBackground(Option.some(color));
                        // The status bar is recolored only when the calling page is the one on
                        // screen, so a background page cannot tint the visible status bar.
                        if (activity().getNavigator().getCurrentPage() == page)
                            ActionBar.setStatusBarBackground(Option.some(color));
                    }
            );

            Fn.ifSome(
                    JsonUtils.optString(json, "titleText")
                        .flatMap(Utils::parseColor),
                    color -> page.setTitleColor(Option.some(color))
            );

            Fn.ifSome(
                    JsonUtils.optString(json, "titleDetailText")
                        .flatMap(Utils::parseColor),
                    color -> page.setDescriptionColor(Option.some(color))
            );
        }
    }

    // Forwards an "add", "show" or "hide" popup-notification action, with its "params" object, to
    // the activity's notifications manager.
    @JsAPI(version = 13)
    public void notificationBar(JSONArray args2activity) throws JSONException{
        JSONObject json = new JSONObject(args2activity.getString(0));
        String action = json.optString("action");
        JSONObject params = json.optJSONObject("params");

        for(WebViewFragment fr : associatedFragment()) {
            // The calling fragment is stored in params under "owner" before the manager sees it,
            // so the manager can tell which page the notification belongs to.
            params.put("owner", fr);

            PopupNotificationsManager notificationsManager = activity().getNotificationsManager();

            // Any other action value matches no case and does nothing.
            switch (action) {
                case "add":
                    notificationsManager.handleAddAction(params);
                    break;
                case "show":
                    notificationsManager.handleShowAction(fr, params);
                    break;
                case "hide":
                    notificationsManager.handleHideAction(params);
                    break;
            }
        }
    }

    // Schedules SendPeriodicDataService to receive "url" and "data" repeatedly through
    // AlarmManager, starting immediately.
    @JsAPI(version = 13)
    public void startSendService(JSONArray args2activity) throws JSONException {
        Context context = cordova.getActivity().getApplicationContext();
        JSONObject json = new JSONObject(args2activity.getString(0));
        // The period is in milliseconds and defaults to 3 hours, which is 10,800,000 ms.
        long interval = json.optLong("period", TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS));
        String url = json.optString("url", "");
        String rawData = json.optString("data", "");
        // Turns a flat JSON object string into a query string. For example, {"a": "1", "b": "2"}
        // loses its outer braces, then its quotes, then ":" becomes "=", "," becomes "&" and
        // spaces are removed, giving a=1&b=2. Strings shorter than two characters pass through as
        // they are.
        String data = rawData.length() < 2 ? rawData : rawData.substring(1, rawData.length()-1).replace("\"","").replace(":", "=").replace(",","&").replace(" ", "");

        Intent intent = new Intent(context, SendPeriodicDataService.class);
        intent.putExtra("url", url);
        intent.putExtra("data", data);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // alarm carries the latest url and data.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first removes any earlier schedule, so repeated calls reschedule one alarm
        // instead of stacking several.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    // Cancels the alarm set up by startSendService.
    @JsAPI(version = 13)
    public void stopSendService(JSONArray args2activity) throws JSONException {
        Context context = cordova.getActivity().getApplicationContext();

        Intent intent = new Intent(context, SendPeriodicDataService.class);
        // Intent matching ignores extras, so this intent with the same component and request code
        // 0 matches the PendingIntent created by startSendService, and the cancel removes that
        // alarm.
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);

        Log.i("SendPeriodicDataService", "STOP service for sending gps");
    }

    // Opens a native posting form as a new page, seeded with the whole JSON argument under
    // "initial-data".
    @JsAPI(version = 12)
    public void showPostForm(JSONArray args2activity) throws JSONException {
        final JSONObject json = new JSONObject(args2activity.getString(0));

        PostingForm form = new PostingForm();
        form.initContext(activity());

        Bundle args = new Bundle();
        args.putString("initial-data", json.toString());
        form.setArguments(args);

        // On submit, the form data is passed to the callback id at okButton.callback; when that id
        // is missing, nothing is called.
        form.setOnSubmitListener(formData -> {
            Fn.ifSome(JsonUtils.optJson(json, "okButton").flatMap(JsonUtils.optInt("callback")),
                    id -> WebUtils.executeBxCallback(webView, "app", id, new Object[]{formData}));
        });

        // Cancel works the same way through cancelButton.callback.
        form.setOnCancelListener(formData -> {
            Fn.ifSome(JsonUtils.optJson(json, "cancelButton").flatMap(JsonUtils.optInt("callback")),
                    id -> WebUtils.executeBxCallback(webView, "app", id, new Object[]{formData}));
        });

        ((AppActivity)cordova.getActivity()).getNavigator().addPage(form.asPage());
    }

    // Shows or hides the title bar of the caller's page, or with "setParams" updates its icon,
    // title, detail text and title click handler.
    @JsAPI(version = 10)
    public void titleAction(JSONArray args2activity) throws JSONException {
        for(WebViewPage page : associatedPage()) {
            String action = new JSONObject(args2activity.getString(0)).optString("action");
            JSONObject params = new JSONObject(args2activity.getString(0)).optJSONObject("params");
            // The argument JSON is parsed twice, once for the action and once for params. An
            // unknown action does nothing.
            switch (action) {
                case "show":
                    page.actionBar.subscribe(ActionBar::showTitleBar);
                    break;
                case "hide":
                    page.actionBar.subscribe(ActionBar::hideTitleBar);
                    break;
                case "setParams":
                    if(params != null) {
                        // An empty or missing imageUrl gives Option.none. Otherwise the bitmap is
                        // looked up through CacheManager's memory and disk HTTP storage.
                        page.setIcon(
                                JsonUtils.optString(params, "imageUrl")
                                        .filter(Not.not(StringUtils::isEmpty))
                                        .map(url -> CacheManager.getMemDiskHttpStorage().get(url, Bitmap.class))
                        );

                        Fn.ifSome(JsonUtils.optString(params, "text"), page::setTitle);
                        Fn.ifSome(JsonUtils.optString(params, "detailText"), page::setDescription);

                        // A non-empty "callback" makes a title tap run that JS callback with no
                        // data; an empty or missing one passes none.
                        page.setTitleOnClickListener(
                                JsonUtils.optString(params, "callback")
                                        .filter(Not.not(StringUtils::isEmpty))
                                        .map(callback -> () -> page.getFragment().executeCallback(callback, null))
                        );
                    }
                    break;
            }
        }
    }

    // Shape deserialized from the createActionSheet argument; the @JSON names map the JSON keys
    // "onCreate" and "callback" to the int callback-id fields.
    public static class ActionSheetConfig {
        public String id;
        public String title;
        public Button[] buttons;
        @JSON(name="onCreate")
        public int onCreateCallbackId;

        /**
         * One action-sheet button: its id, its label and the JS callback id it fires.
         */
        public static class Button {
            public String id;
            public String title;
            @JSON(name="callback")
            public int callbackId;
        }
    }

    // Identifies a created sheet. It is sent to JS by createActionSheet and read back by
    // showActionSheet. The no-argument constructor allows it to be deserialized.
    public static class ActionSheetDescriptor {
        public ActionSheetDescriptor() {
        }
        public ActionSheetDescriptor(String id) {
            this.id = id;
        }
        public String id;
    }

    // Builds an action sheet in the caller's fragment, adds the configured buttons in order, then
    // reports the sheet's id to JS.
    @JsAPI(deserializeArguments = JsAPI.DeserializeArguments.YES, version = 10)
    public void createActionSheet(ActionSheetConfig actionSheetConfig){
        Fn.ifSome(associatedFragment(), fr -> {
            ActionSheetManager actionSheetManager = fr.getActionSheetManager();
            ActionSheet sheet = actionSheetManager.createActionSheet(webView, actionSheetConfig.id, actionSheetConfig.title);
            for(ActionSheetConfig.Button button : actionSheetConfig.buttons){
                sheet.addButton(button.id, button.title, button.callbackId);
            }

            // The id comes from sheet.getId() rather than the requested id, so JS must keep the
            // descriptor it receives here and pass it to showActionSheet.
            WebUtils.executeBxCallback(webView, "app", actionSheetConfig.onCreateCallbackId, new Object[]{ new ActionSheetDescriptor(sheet.getId()) });
        });
    }

    // Shows a sheet previously created by createActionSheet in the same fragment's
    // ActionSheetManager.
    @JsAPI(deserializeArguments = JsAPI.DeserializeArguments.YES, version = 10)
    public void showActionSheet(ActionSheetDescriptor actionSheetDescriptor){
        Fn.ifSome(associatedFragment(), fr -> {
            ActionSheetManager actionSheetManager = fr.getActionSheetManager();
            ActionSheet sheet = actionSheetManager.getActionSheet(actionSheetDescriptor.id);
            // An unknown id fails loudly with the id in the message instead of being skipped.
            if(sheet == null){
                throw new NullPointerException(String.format("there's no such action sheet for id='%s'", actionSheetDescriptor.id));
            }
            sheet.show();
        });
    }

    // Turns on the pull-to-refresh spinner, but only for a fragment whose pull view exists.
    @JsAPI(version = 9)
    public void pullDownLoadingStart(JSONArray args2activity) {
        Fn.OptionMatcher.optionSwitch(associatedFragment().filter(fr -> fr.getPull() != null))
                .caseSome(fr -> {
                    // The spinner starts 500 ms later on the UI handler, not immediately.
                    Utils.UI_HANDLER.postDelayed( () -> {
                        fr.getPull().setRefreshing(true);
                    }, 500);
                });
    }

    // Offers once per stored account to add it as an Android account for contact sync.
    @JsAPI(version = 8)
    public void offerAndroidAccountContactsSync(JSONArray args2activity) {
        final AppActivity activity = activity();

        // This runs only when the package name equals the hard-coded value, so any other build
        // skips the offer.
        if(activity.getPackageName().equals("com.bitrix24.android")) {
            final UserAccount currentAccount = AccountStorage.fromPreferences();
            if (currentAccount != null) {
                // The asked flag is set and saved before the dialog appears, so declining or
                // dismissing the dialog also counts and the offer is never repeated.
                if (!currentAccount.askedForAndroidContactsSync) {
                    currentAccount.askedForAndroidContactsSync = true;
                    AccountStorage.addOrUpdate(currentAccount);

                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                AndroidAccounts.add(
                                        activity,
                                        activity.getString(R.string.sync_account_type),
                                        currentAccount.serverUrl.toString(),
                                        currentAccount.login,
                                        currentAccount.password
                                );

                                // The account is saved again after AndroidAccounts.add.
                                AccountStorage.addOrUpdate(currentAccount);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.androidAccountContactsSyncDialogMessage).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.nope, dialogClickListener);
                    // The dialog is shown on the UI thread because plugin calls may arrive on
                    // another thread.
                    activity.runOnUiThread(builder::show);
                }
            }
        }
    }

    @JsAPI(version = 7)
    public void showDocumentsCache(JSONArray args2activity) {
        // not in use
    }

    @JsAPI(version = 7)
    public void showButtonPanel(JSONArray args2activity) throws JSONException{
        showSlidingPanel(args2activity);
    }

    // Rebuilds the fragment's sliding panel from the "buttons" object when an argument is given,
    // then shows it. With no argument, the existing panel is shown again as it is.
    @JsAPI(version = 7)
    public void showSlidingPanel(JSONArray args2activity) throws JSONException {
        SlidingPanel panel = getCurrentSlidingPanel();

        if(panel != null) {
            // Without a panel in the calling fragment, the whole call does nothing.
            if (args2activity.length() > 0) {
                panel.clear();
                JSONObject json = new JSONObject(args2activity.getString(0));
                JSONObject buttons = json.getJSONObject("buttons");
                for (int i = 0; i < buttons.names().length(); i++) {
                    JSONObject buttonJsonObject = buttons.getJSONObject(buttons.names().getString(i));
                    // The second argument is false only for the first button and true for every
                    // later one, in the key order that names() returns.
                    panel.addButton(buttonJsonObject, i > 0);
                }
                // hidden_sliding_panel defaults to "YES", which gives sticky = false. Any value
                // other than "yes" (ignoring case) makes the panel sticky.
                panel.setSticky(json.optString("hidden_sliding_panel", "YES").equalsIgnoreCase("yes") ? false : true);
            }

            // Only show() runs on the UI thread; the panel is filled on the calling thread.
            activity().runOnUiThread(panel::show);
        }
    }

    @JsAPI(version = 7)
    public void hideButtonPanel(JSONArray args2activity){
        hideSlidingPanel(args2activity);
    }

    @JsAPI(version = 7)
    public void hideSlidingPanel(JSONArray args2activity) {
        // The panel is fetched a second time inside the UI-thread task, so the panel current at
        // that moment is hidden.
        if(getCurrentSlidingPanel() != null) {
            activity().runOnUiThread(() -> {
                getCurrentSlidingPanel().hide();
            });
        }
    }

    // Shows the activity's select picker and returns the chosen values to "callback" as
    // {"values":[...]}.
    @JsAPI(version = 7)
    public void showSelectPicker(JSONArray args2activity) throws JSONException {
        JSONObject json = new JSONObject(args2activity.getString(0));
        final String[] values = Utils.jsonArrayToNative(String.class, json.getJSONArray("values"));
        String[] tempDefaultValues;

        // "default_value" may be an array or a single string. A string becomes a one-element
        // array, and a missing key gives an empty array.
        try {
            tempDefaultValues = Utils.jsonArrayToNative(String.class, json.getJSONArray("default_value"));
        } catch (JSONException e) {
            tempDefaultValues = new String[]{};
            String defaultValue = json.optString("default_value", null);
            if(defaultValue != null)
                tempDefaultValues = ArrayUtils.add(tempDefaultValues, defaultValue);
        }

        final String[] defaultValues = tempDefaultValues;
        // Multi-select only when the value is "yes" (ignoring case); a missing key gives "" and
        // single selection.
        final boolean isMultiselect = json.optString("multiselect").equalsIgnoreCase("yes"); // "NO", "YES"
        final String callback = json.getString("callback");

        activity().jsSelectPickerController.show(isMultiselect, values, defaultValues, new Handler(), new Fn.VoidUnary<String[]>() {
            @Override
            public void apply(String[] selectedValues) {
                // Folds the selected strings into a JSON array in the order the picker returns
                // them.
                JSONArray jsonArray = Fn.fold(selectedValues, new JSONArray(), new Fn.Folder<JSONArray, String>() {
                    @Override
                    public JSONArray apply(JSONArray input, String value) {
                        return input.put(value);
                    }
                });
                try {
                    JSONObject jsObj = new JSONObject().put("values", jsonArray);
                    for(WebViewFragment fr : associatedFragment())
                        fr.executeCallback(callback, jsObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JsAPI(version = 7)
    public void hideSelectPicker(JSONArray args2activity){
        activity().jsSelectPickerController.hide();
    }

    @JsAPI(version = 7)
    public void updateButtonBadge(JSONArray args2activity) {
    }

    // Launches BarcodeCaptureActivity for a result, leaving the callback and web view in the
    // static fields for the result handler.
    @JsAPI(version = 6)
    public void openBarCodeScanner(JSONArray args2activity) throws JSONException {
        // Both statics are cleared before parsing, so a call without "callback" also discards any
        // earlier pending scan target.
        barCodeCallback = null;
        barcodeWebview = null;

        JSONObject json = new JSONObject(args2activity.getString(0));
        String callback = json.optString("callback", null);

        if(callback != null) {
            AppActivity activity = activity();
            barCodeCallback = callback;
            // The web view is taken from the Cordova view and cast to the app's WebView type.
            barcodeWebview = (WebView)this.webView.getView();

            Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            activity.startActivityForResult(intent, 49374);
        }
    }

    // Opens the gallery for the deserialized photo parameters; a null or empty photo list does
    // nothing.
    @JsAPI(deserializeArguments = JsAPI.DeserializeArguments.YES, version = 6)
    public void openPhotos(GalleryController.Parameters parameters) {
        if (parameters.photos != null && parameters.photos.length > 0) {
            AppActivity activity = ((AppActivity)cordova.getActivity());
            activity.galleryController.show(parameters);
        }
    }

    @JsAPI(version = 6)
    public void removeAllCache(JSONArray args2activity){
        // not in use
    }

    // Opens "url" as a new page stacked on the caller's layer, or hands it to an outside app when
    // the URL is not one the app should show itself.
    @JsAPI(version = 6)
    public void loadPageBlank(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        String url = null;
        String pageId = "";

        // The argument may be a JSON object or a bare URL string; when it does not parse as JSON,
        // the raw first element is used as the URL.
        try {
            JSONObject json = new JSONObject(args2activity.getString(0));
            url = json.optString("url");
            pageId = json.optString("page_id", "");
        } catch (Exception e) {
            if (args2activity.length() > 0)
                url = args2activity.getString(0);
        }

        // optString returns "" for a missing key, so this check fails only when JSON parsing fails
        // and the array is empty.
        Fn.enforce(url != null, IllegalArgumentException.class, "missing url");

        UrlRecognizer urlRecognizer = UrlRecognizer.get(url);

        final AppActivity activity = (AppActivity)cordova.getActivity();

        // discard the layer of a modally opened calling page
        Fn.ifSome(
                associatedPage().filter(WebViewPage::isModal).flatMap(associatedPage -> {
                    return activity.getNavigator().findPageLayer(associatedPage);
                }), layerToDiscard -> activity.runOnUiThread(() -> {
                    activity.getNavigator().removeLayer(layerToDiscard);
                })
        );

        // An invalid URL, as judged by UrlRecognizer, does nothing beyond the modal-layer removal
        // above.
        if (urlRecognizer.isValid()) {
            // Service URLs, and URLs that are neither mobile-app URLs nor whitelisted, go to an
            // ACTION_VIEW intent. Failures from the intent are printed and swallowed.
            if (urlRecognizer.isServiceUrl() || (!urlRecognizer.isValidMobileAppUrl() && !UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl()))) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent openlink = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(openlink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This repeats the negation of the branch above, so for a valid URL one of the two
                // branches always runs.
                if (urlRecognizer.isValidMobileAppUrl() || UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl())) {
                    final WebViewFragment webFragment = new WebViewFragment();
                    webFragment.setInitialUrl(urlRecognizer.getFinalUrl());
                    webFragment.setPageId(pageId);

                    WebViewPage webViewPage = new WebViewPage(activity, webFragment);

                    // The JSON is parsed again here so that JsonPageSettings can apply its keys to
                    // the page; a bare-string argument yields no settings.
                    Either<Exception, JSONObject> settings = Either.either(()
                            -> new JSONObject(args2activity.getString(0)));
                    Fn.ifSome(settings.rightOption(), json -> JsonPageSettings.apply(webViewPage, json));

                    // The target layer is the caller's layer only when the caller is not modal. A
                    // modal caller gives no layer, because that layer is being removed above.
                    activity.getNavigator().addPage(
                            webViewPage,
                            associatedPage()
                                    .filter(Not.not(WebViewPage::isModal))
                                    .flatMap(associatedPage -> activity.getNavigator().findPageLayer(associatedPage))
                    );
                }
            }
        }
    }

    // Starts a fresh navigation stack with one web page for "url", optionally in the modern style
    // and with a page id.
    @JsAPI(version = 6)
    public void loadPageStart(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        final AppActivity activity = (AppActivity)cordova.getActivity();
        String url = null;

        boolean bx24ModernStyle = false;
        String pageId = "";

        try {
            JSONObject settings = new JSONObject(args2activity.getString(0));

            bx24ModernStyle = Utils.yesOrTrue(settings.optString("bx24ModernStyle", "false"));

            pageId = settings.optString("page_id", "");

            if (settings.has("url"))
                url = settings.getString("url");

        } catch (Exception e) {
            if (args2activity.length() > 0)
                url = args2activity.getString(0);
        }

        // With no URL found, the current stack is left untouched.
        if (url != null) {
            activity.getNavigator().clear();

            if (!url.startsWith("file://")) {
               url = UrlRecognizer.getFinalURL(url);
            } else {
                // for encode.
                url = Utils.encodeURL(String.valueOf(Uri.parse(url)));
            }

            WebViewFragment webFragment = new WebViewFragment();
            webFragment.setInitialUrl(url);
            webFragment.setPageId(pageId);

            WebViewPage webViewPage = new WebViewPage(activity, webFragment);

            webViewPage.setUsingBx24ModernStyle(bx24ModernStyle);

            // The navigator was cleared above, so this page becomes the only page.
            activity.getNavigator().addPage(webViewPage);
        }
    }

    @JsAPI(version = 6)
    public void setPageTitle(JSONArray args2activity) throws JSONException{
        final JSONObject json = new JSONObject(args2activity.getString(0));

        Fn.OptionMatcher2.optionSwitch(
                JsonUtils.optString(json, "title"),
                associatedPage())
                .caseSome((title, page) -> page.setTitle(title));
    }

    // Configures and shows the fragment's date picker from "format", "type" and "callback", which
    // are required, and the optional "start_date", "min_date" and "max_date".
    @JsAPI(version = 5)
    public void showDatePicker(JSONArray data2fragment) throws JSONException, ParseException, UnsupportedEncodingException, MalformedURLException {
        for(WebViewFragment fr : associatedFragment()) {
            JSONObject ev = new JSONObject(data2fragment.getString(0));

            // The picker is created lazily, once per fragment, and reused on later calls.
            if(fr.getDatePicker() == null)
                fr.setDatePicker(new DatePicker(activity(), webView));

            DatePicker datePicker = fr.getDatePicker();

            if(datePicker != null) {
                datePicker.setFormat(ev.getString("format"));

                // A missing start_date defaults to the current date, formatted with the picker's
                // own format so that it parses back the same way.
                datePicker.setStartDate(
                        ev.has("start_date") ? ev.getString("start_date") :
                                (new SimpleDateFormat(datePicker.getFormat())).format(new Date())
                );

                datePicker.setMinDate(ev.has("min_date") ? ev.getString("min_date") : "");
                datePicker.setMaxDate(ev.has("max_date") ? ev.getString("max_date") : "");

                datePicker.setType(ev.getString("type"));
                datePicker.setCallback(ev.getString("callback"));

                datePicker.showPicker();
            }
        }
    }

    @JsAPI(version = 5)
    public void hideDatePicker(JSONArray data2fragment) throws JSONException, ParseException, UnsupportedEncodingException, MalformedURLException {
        for(WebViewFragment fr : associatedFragment()) {
            if(fr.getDatePicker() != null)
                fr.getDatePicker().hidePicker();
        }
    }

    // Reloads the caller's web view, with "url" or the current URL, resolved through
    // UrlRecognizer.
    @JsAPI(version = 3)
    public void reload(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        // Any argument count other than exactly one is ignored.
        if (args2activity.length() != 1)
            return;

        final JSONObject json = new JSONObject(args2activity.optString(0));
        activity().runOnUiThread(() -> {
            // The fallback URL is read from webView on the UI thread, inside the posted task.
            String url = json.optString("url", webView.getUrl());
            webView.loadUrl(UrlRecognizer.get(url).getFinalUrl());
        });
    }

    @JsAPI(version = 3)
    public void flipScreen(JSONArray args2activity) {

    }

    @JsAPI(version = 3)
    public void removeButtons(JSONArray args2activity){
        Fn.ifSome(associatedPage(), page ->
            page.actionBar.subscribe(actionBar -> {
                actionBar.removeLeftButton();
                actionBar.removeRightButton();
            }));
    }

    // Views a remote file through RemoteFileViewer, after resolving "url" and choosing a file
    // name.
    @JsAPI(version = 3)
    public void openDocument(JSONArray args2activity) throws JSONException {
        JSONObject optional;
        String filename;
        String optStringUrl;

        optional = new JSONObject(args2activity.optString(0));
        optStringUrl = optional.optString("url", "");

        if(!optStringUrl.isEmpty()) {
            UrlRecognizer urlR = UrlRecognizer.get(optStringUrl);
            Uri fileURI = Uri.parse(urlR.getFinalUrl());
            filename = optional.optString("filename", "");

            // File name precedence: the explicit "filename", then a query parameter named filename
            // in any letter case, then the last path segment. For example, .../get?FileName=a.pdf
            // gives "a.pdf".
            if(filename.isEmpty()) {
                for (String paramName : fileURI.getQueryParameterNames()) {
                    if (paramName.equalsIgnoreCase("filename")) {
                        filename = fileURI.getQueryParameter(paramName);
                        break;
                    }
                }

                if (filename.isEmpty()) {
                    filename = fileURI.getLastPathSegment();

                    // A URL with no path segment and no name gives nothing to save under, so the
                    // call returns without opening anything.
                    if (filename == null)
                        return;
                }
            }

            String finalFilename = filename;

            this.activity().runOnUiThread(()-> {
                RemoteFileViewer.tryViewRemoteFile(activity(), fileURI.toString(), finalFilename);
            });
        }
    }

    // Shows the fragment's popup loader with an optional "text".
    @JsAPI(version = 3)
    public void showPopupLoader(JSONArray args2activity) throws JSONException {
        String strData = args2activity.optString(0, "{}");

        // The literal argument "empty", in any case, is treated like a missing argument, so the
        // loader gets empty text.
        if(strData.equalsIgnoreCase("empty"))
            strData = "{}";

        JSONObject json = new JSONObject(strData);

        final String text = json.optString("text", "");

        Fn.OptionMatcher.optionSwitch(associatedFragment())
                .caseSome(fr -> {
                    fr.showPopupLoader(text);
                });
    }

    @JsAPI(version = 3)
    public void hidePopupLoader(JSONArray args2activity) throws JSONException {
        Fn.OptionMatcher.optionSwitch(associatedFragment()).caseSome(WebViewFragment::hidePopupLoader);
    }

    // Stores "data" on the fragment and immediately calls "callback" with that same data; both
    // keys are required.
    @JsAPI(version = 3)
    public void changeCurPageParams(JSONArray args2activity) throws JSONException {
        for(WebViewFragment fr : associatedFragment()) {
            JSONObject json = new JSONObject(args2activity.getString(0));

            // When either key is missing, the stored data stays unchanged and no callback runs.
            if (json.has("callback") && json.has("data")) {
                fr.setData(json.getString("data"));
                fr.executeCallback(json.getString("callback"), json.getString("data"));
            }
        }
    }

    // Returns the data stored by changeCurPageParams, or by the fragment's own arguments, to
    // "callback".
    @JsAPI(version = 3)
    public void getPageParams(JSONArray args2activity) throws JSONException {
        final JSONObject json = new JSONObject(args2activity.getString(0));

        Fn.OptionMatcher2.optionSwitch(
                JsonUtils.optString(json, "callback"),
                associatedFragment())
                .caseSome((callback, fr) -> {
                    fr.executeCallback(callback, fr.getData());
                });
    }

    // Tells JS through "callback" whether the calling page is the navigator's current page.
    @JsAPI(version = 2)
    public void checkOpenStatus(JSONArray args2activity) throws JSONException{
        for(WebViewPage page : associatedPage()) {
            JSONObject json = new JSONObject(args2activity.getString(0));

            Page curPage = activity().getNavigator().getCurrentPage();
            // Pages are compared by reference, so only the exact current page object counts as
            // "visible".
            String status = page == curPage ? "visible" : "notvisible";
            page.getFragment().executeCallback(json.getString("callback"), String.format("{\"status\":\"%s\"}", status));
        }
    }

    // One background thread for all asyncRequest calls, so requests run one at a time in
    // submission order.
    private final static ExecutorService ASYNC_REQUEST_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    // Fires a request to "url" in the background and reads only the response code; nothing is
    // returned to JS.
    @JsAPI(version = 2)
    public void asyncRequest(JSONArray args2activity) throws JSONException {
        JSONObject json = new JSONObject(args2activity.getString(0));
        if(json.has("url")) {
            final String url = json.optString("url");

            ASYNC_REQUEST_EXECUTOR_SERVICE.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // IOExceptions are printed and dropped, and the next queued request still
                        // runs.
                        NetUtils.setupUrlConnection(UrlRecognizer.get(url).getObjUrl()).getResponseCode();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Reloads the URL stored under "page" in the fragment's arguments into the caller's web view.
    @JsAPI(version = 1)
    public void loadLastFailedPage(JSONArray args2activity) {
        for(WebViewFragment fr : associatedFragment()) {
            Asserts.assertNotNull(args2activity, "args");

            // Asserts.assertNotNull guards against a fragment whose arguments hold no "page".
            String pageUrl = fr.getArguments().getString("page", null);
            Asserts.assertNotNull(pageUrl, "pageUrl");

            webView.loadUrl(pageUrl);
        }
    }

    // Opens a registration page as a new page and marks the fragment with isregister=true.
    @JsAPI(version = 1)
    public void openRegister(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        JSONObject settings = new JSONObject(args2activity.getString(0));
         if (settings.has("url")) {

             String url;
             if (!settings.getString("url").contains("https://") && !settings.getString("url").contains("http://")) {
                 url = String.format("%s%s", activity().mPref.getServer(), settings.getString("url"));
             } else {
                 url = String.format("%s", settings.getString("url"));
             }

             WebViewFragment webFragment = new WebViewFragment();
             webFragment.setInitialUrl(UrlRecognizer.getFinalURL(url));

             if (settings.has("title"))
                 webFragment.getArguments().putString("title", settings.optString("title"));

             if (settings.has("data"))
                 webFragment.getArguments().putString("data", settings.optString("data"));


             // The "title" and "data" copied above, and this flag, ride on the fragment's argument
             // bundle.
             webFragment.getArguments().putBoolean("isregister", true);
             activity().getNavigator().addPage(new WebViewPage(activity(), webFragment));
         }
    }

    // Pushes three scripts to the page in order: the device language as appLang, a fixed
    // authStatus of "after_logout", then a call to Localize().
    @JsAPI(version = 1)
    public void getInfo(JSONArray args2activity) {
        // The locale language is inserted inside single quotes without escaping.
        webView.sendJavascript(String.format("appLang = '%s';", Locale.getDefault().getLanguage()));
        String mAuth = "after_logout";
        webView.sendJavascript(String.format("var authStatus = '%s'", mAuth));
        webView.sendJavascript(String.format("Localize();"));
    }

    @JsAPI(version = 1)
    public void hideSplashScreen(JSONArray args2activity) {
        activity().mSplashController.hide();
    }

    @JsAPI(version = 1)
    public void showSplashScreen(JSONArray args2activity) throws JSONException {
        activity().runOnUiThread(activity().mSplashController::show);
    }

    // When app accounts are enabled by the usingAppAccounts resource, shows the account list and
    // locks the side drawers; otherwise it does nothing.
    @JsAPI(version = 1)
    public void showAuthForm(JSONArray args2activity) {
        SliderContext context = (SliderContext) cordova.getActivity();
        if (context.getResources().getBoolean(R.bool.usingAppAccounts)) {
            // The account list and the sign-in screens it opens need AuthActivity as their host.
            if (!(context instanceof AuthActivity)) {
                context.startActivity(new Intent(context, AuthActivity.class));
                return;
            }
            TopmostFragments.show(Bitrix24AccountsFragment.class);
            // The status-bar reset and drawer changes touch views, so they run on the UI thread.
            context.runOnUiThread(() -> {
                //noinspection unchecked
                ActionBar.setStatusBarBackground(Option.none());
                context.drawerController.closeSliders();
                context.drawerController.lockDrawers();
            });
        }
    }

    @JsAPI(version = 1)
    public void logOut(JSONArray args2activity) {
        showAuthForm(args2activity);
    }

    // Hands the raw first argument to an ACTION_VIEW intent; an empty string is ignored.
    @JsAPI(version = 1)
    public void openUrl(JSONArray args2activity) throws JSONException {
        String url = args2activity.getString(0);
        if (url.length() > 0) {
            Uri uri = Uri.parse(url);
            Intent openlink = new Intent(Intent.ACTION_VIEW, uri);
            cordova.getActivity().startActivity(openlink);
        }
    }

    // Asks another web view to run app.passVar for "var" and records where the answer must go.
    @JsAPI(version = 1)
    public void getVar(JSONArray args2activity) throws JSONException {
        JSONObject json = new JSONObject(args2activity.getString(0));
        if (json.has("var") && json.has("callback")) {
            // A random code tags this request, so the answer can be matched back to this web view
            // and callback.
            String varCode = generateUniqueVarCode();
            // JSONObject.quote wraps the variable name as a JS string literal, escaping any quotes
            // it contains.
            String getVar = String.format("app.passVar(%s, '%s')", JSONObject.quote(json.getString("var")), varCode);
            // The mapping below is stored only when "from" is present. It is stored even when
            // "from" is neither "left" nor "current", in which case no script is sent.
            if (json.has("from")) {
                if (json.getString("from").equals("left")) {
                    activity().drawerController.getLeft().cordovaWebView().sendJavascript(getVar);
                } else
                if (json.get("from").equals("current")){
                    Page page = activity().getNavigator().getCurrentPage();
                    Fn.castSwitch(page ,
                        Fn.castCase(WebViewPage.class, p -> p.getFragment().cordovaWebView().sendJavascript(getVar))
                    );
                }
                // passVarMap keeps the code-to-(web view, callback) pair, so the answering page's
                // passVar result can be routed back here.
                activity().passVarController.getPassVarMap().put(varCode, new PassVarController.VarMap(webView, json.getString("callback")));
            }
        }
    }

    // Builds a 6-character random code for getVar. Nothing checks it against codes already in use.
    private static String generateUniqueVarCode() {
        String alphabet;
        int codeLength = 6;
        Random random = new Random();

        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Appending the lower-cased copy gives 72 characters with the digits included twice, so
        // each digit is twice as likely as each letter.
        alphabet += alphabet.toLowerCase();

        char[] code = new char[codeLength];

        for (int count = 0; count < codeLength; count++) {
            int randomNumber = random.nextInt(alphabet.length());
            char newChar = alphabet.charAt(randomNumber);
            code[count] = newChar;
        }

        return new String(code);
    }

    // Opens a page like loadPageBlank, with "modal": true added to the JSON passed along.
    @JsAPI(version = 1)
    public void showModalDialog(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        JSONObject json = new JSONObject(args2activity.getString(0));
        // The modal flag travels to JsonPageSettings.apply through the JSON that loadPageBlank
        // parses again.
        json.put("modal", true);

        JSONArray newArgs = new JSONArray();
        newArgs.put(json);

        loadPageBlank(newArgs);
    }

    // Removes the whole navigator layer that holds the calling page; nothing happens if the page
    // is not found.
    @JsAPI(version = 1)
    public void closeModalDialog(JSONArray args2activity) throws JSONException {
        Navigator navigator = activity().getNavigator();

        Fn.ifSome(associatedPage().flatMap(navigator::findPageLayer), navigator::removeLayer);
    }

    // Steps the caller's layer back past the calling page and, with "drop", also removes that page
    // and every page after it.
    @JsAPI(version = 1)
    public void closeController(JSONArray args2activity) throws JSONException {
        final JSONObject json = new JSONObject(args2activity.getString(0));

        Option<WebViewPage> thisPage = associatedPage();
        Navigator navigator = activity().getNavigator();
        Fn.OptionMatcher2.optionSwitch(thisPage, thisPage.flatMap(navigator::findPageLayer))
            .caseSome((page, layer) -> Utils.UI_HANDLER.post(() -> {
                // Example: the layer has [A, B, C] with C current and B calls. Index 1 is at or
                // before the current index 2, so the layer switches to A. With drop, C is removed,
                // then B, leaving [A].
                int pageIndex = layer.indexOf(page);

                // step back when the closed page is the current one or precedes it
                if (pageIndex <= layer.getCurrentPageIndex())
                    layer.switchToPage(pageIndex - 1);

                // With drop, the layer keeps its first page: if the caller is the first page, only
                // the pages after it are removed.
                if (Utils.yesOrTrue(json.optString("drop"))) {
                    while (!layer.isEmpty() && layer.getLastPage() != page)
                        layer.remove(layer.getLastPage());
                    if (!layer.isEmpty() && page != layer.getFirstPage() )
                        layer.remove(page);
                }
            }));
    }

    // Adds one native button per key of the JSON object to the caller's page, each wired to its JS
    // callback or action.
    @JsAPI(version = 1)
    public void addButtons(JSONArray args2activity) throws Exception {
        for(WebViewPage page : associatedPage()) {
            JSONObject json = new JSONObject(args2activity.getString(0));
            for (int n = 0; n < json.names().length(); n++) {
                CustomButtonFactory btnFactory = new CustomButtonFactory(activity());
                String jsonButtonName = json.names().getString(n);

                ButtonSetting params = new ButtonSetting(json.getJSONObject(jsonButtonName));

                View btn = btnFactory.getButtonFromSettings(params);
                btn.setOnClickListener(createJsButtonHandler(params, page.getFragment()));

                // Any position other than LEFT puts the button on the right, and a later button
                // for a side replaces an earlier one.
                Fn.VoidUnary<Option<View>> action = params.position == ButtonSetting.Position.LEFT ?
                        page::setLeftButton :
                        page::setRightButton;

                action.apply(Option.some(btn));
            }
        }
    }

    // Click handler shared with other code: run the button's JS callback, or for the action
    // "DISMISS" pop the current page and every page after it.
    public static View.OnClickListener createJsButtonHandler(ButtonSetting params, WebViewFragment page) {
        return v -> {
            // A callback takes priority over an action when both are set.
            if (params.jsCallback != null) {
                page.executeCallback(params.jsCallback, null);
                v.setSelected(false);
            } else if (params.action != null && params.action.equals("DISMISS")) {
                SliderContext activity = (SliderContext) page.getActivity();
                activity.getNavigator().removeCurrentAndSubsequentPages();
            }
        };
    }

    @JsAPI(version = 1)
    @Deprecated
    public void loadPage(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        loadPageStart(args2activity);
    }

    @JsAPI(version = 1)
    public void setPageID(JSONArray args2activity){
        for(WebViewFragment fr : associatedFragment()){
            fr.setPageId(args2activity.optString(0, ""));
        }
    }

    @JsAPI(version = 1)
    @Deprecated
    public void openNewPage(JSONArray args2activity) throws JSONException, MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        loadPageBlank(args2activity);
    }

    @JsAPI(version = 1)
    public void loadMenu(JSONArray args2activity) throws JSONException {
    }

    @JsAPI(version = 1)
    public void addUserListButton(JSONArray args2activity){
    }

    // Configures pull-to-refresh on the fragment that owns the Cordova view.
    @JsAPI(version = 1)
    public void pullDown(JSONArray args2activity) throws JSONException, MalformedURLException {
        if (args2activity.length() > 0) {
            JSONObject json = new JSONObject(args2activity.getString(0));
            Fragment fr = ((WebView)webView.getView()).getParentFragment();
            if (fr != null && fr instanceof WebViewFragment) {
                WebViewFragment bxweb = (WebViewFragment) fr;
                String action = "";
                String callback = "";
                if (json.has("action")) {
                    action = json.getString("action");
                }
                if (json.has("callback")) {
                    callback = json.getString("callback");
                }

                // Settings change only when all four of enable, pulltext, downtext and loadtext
                // are present. enable counts as on only for "YES" in any case; missing callback
                // and action become "".
                if (json.has("enable") && json.has("pulltext") && json.has("downtext") && json.has("loadtext")) {
                    bxweb.setPullSettings(
                            json.getString("enable").equalsIgnoreCase("YES"),
                            json.optString("pulltext", ""),
                            json.optString("downtext", ""),
                            json.optString("loadtext", ""),
                            callback,
                            action
                    );
                }
            }
        }
    }

    // Stops the pull-to-refresh spinner after 2000 ms, again only for a fragment with a pull view.
    @JsAPI(version = 1)
    public void pullDownLoadingStop(JSONArray args2activity){
        Fn.OptionMatcher.optionSwitch(associatedFragment().filter(fr -> fr.getPull() != null)).caseSome(fr -> {
            Utils.UI_HANDLER.postDelayed( () -> {
                fr.getPull().setRefreshing(false);
            }, 2000);
        });
    }

    @JsAPI(version = 1)
    public void enableScroll(JSONArray args2activity) throws JSONException {
        // The argument is read with getString, so calling with no arguments throws instead of
        // choosing a default.
        boolean enable = Utils.yesOrTrue(args2activity.getString(0));

        Fn.ifSome(associatedPage(), page -> {
            page.getFragment().enableScroll(enable);
        });
    }

    // Always enables keyboard capture; the arguments are not read.
    @JsAPI(version = 1)
    public void enableCaptureKeyboard(JSONArray args2activity) throws JSONException {
        Fn.OptionMatcher.optionSwitch(associatedFragment()).caseSome(fr -> {
            fr.setEnableCaptureKeyboard(true);
        });
    }

    @JsAPI(version = 1)
    public void enableLoadingScreen(JSONArray args2activity) {
    }

    @JsAPI(version = 1)
    public void showLoadingScreen(JSONArray args2activity) {
        Fn.OptionMatcher.optionSwitch(associatedFragment()).caseSome(WebViewFragment::showProgress);
    }

    @JsAPI(version = 1)
    public void hideLoadingScreen(JSONArray args2activity) {
        Fn.OptionMatcher.optionSwitch(associatedFragment()).caseSome(WebViewFragment::hideProgress);
    }

    // Announces the requested navigation-bar visibility for the caller's page on
    // onActionBarVisibilityChange; the subscribers change the bar.
    @JsAPI(version = 1)
    public void visibleNavigationBar(JSONArray args2activity) throws JSONException {
        boolean isVisible = Utils.yesOrTrue(args2activity.getString(0));

        Fn.ifSome(associatedPage(), page -> {
            // Emitted only when the caller has a page, so every event names a concrete page.
            onActionBarVisibilityChange.onNext(Pair.pair(page, isVisible));
        });
    }

    @JsAPI(version = 1)
    public void visibleToolBar(JSONArray args2activity) throws JSONException {
        Fn.ifSome(associatedPage(), page -> {
            boolean isVisible = Utils.yesOrTrue(args2activity.optString(0));
            page.toolbar().subscribe(toolbar -> toolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE));
        });
    }

    // Pushes integer counters to their streams by key. For example,
    // {"notifications":3,"messages":5,"x":1} sends 3 and 5, and "x" is dropped.
    @JsAPI(version = 1)
    public void setCounters(JSONArray args2activity) throws JSONException {
        final JSONObject json = new JSONObject(args2activity.getString(0));
        for(String key : JsonUtils.iterateJson(json)) {
            // A key is skipped when its value is not an int or when counterUpdateSubjects has no
            // stream for it.
            Fn.ifSome(JsonUtils.optInt(json, key).flatMap(value -> Maps.get(counterUpdateSubjects, key).map(s -> Pair.pair(s, value))),
                    subjectAndValue -> subjectAndValue.first().onNext(subjectAndValue.second()));
        }
    }

    // Sets the launcher icon badge count through ShortcutBadger; a missing argument gives 0.
    @JsAPI(version = 1)
    public void setBadge(JSONArray args2activity) throws JSONException {
        int value = args2activity.optInt(0, 0);
        ShortcutBadger.applyCount(activity(), value);
    }

    // Triggers a notification-page refresh only when "page" is "notifications", ignoring case.
    @JsAPI(version = 1)
    public void refreshPanelPage(JSONArray args2activity) throws JSONException {
        final JSONObject json = new JSONObject(args2activity.getString(0));

        if(JsonUtils.optString(json, "page").is("notifications"::equalsIgnoreCase)) {
            onNotificationPageRefresh.onNext(null);
        }
    }

    // Announces the notification page URL after resolving it through UrlRecognizer.
    @JsAPI(version = 1)
    public void setPanelPages(JSONArray args2activity) throws JSONException{
        final JSONObject json = new JSONObject(args2activity.getString(0));

        // An empty URL is filtered out, so subscribers never receive "".
        Option<String> notificationPageUrl = JsonUtils.optString(json, "notifications_page")
                                                    .filter(Not.not(String::isEmpty))
                                                        .map(UrlRecognizer::get)
                                                          .map(UrlRecognizer::getFinalUrl);

        Fn.ifSome(notificationPageUrl, onNotificationPageUrlSet::onNext);
    }

    // Sends the "token" saved in default shared preferences to "callback"; nothing is sent when no
    // token is stored.
    @JsAPI(version = 1)
    public void getToken(JSONArray args2activity) throws JSONException {
        JSONObject json = new JSONObject(args2activity.getString(0));
        AppActivity activity = (AppActivity) this.cordova.getActivity();
        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null);

        if(json.has("callback") && token != null){
            // The callback value is inserted as it is, and the token is placed inside double
            // quotes.
            String callJS = String.format("window.app.CallBackExecute(%s,\"%s\");", json.get("callback").toString(), token);
            webView.sendJavascript(callJS);
        }
    }

    // Renews authorization and reports the result to the "success" or "failture" callback, using
    // the key names exactly as the page sends them.
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @JsAPI(version = 1)
    public void BasicAuth(JSONArray args2activity) throws JSONException{
        JSONObject json = new JSONObject(args2activity.getString(0));
        Option<String> successCallback = JsonUtils.optString(json, "success").filter(Not.not(String::isEmpty));
        // Empty callback names count as absent, so that outcome runs no callback.
        Option<String> failureCallback = JsonUtils.optString(json, "failture").filter(Not.not(String::isEmpty));
        // The result is observed on the main thread. The callback id selected by responseStatus is
        // applied to the fragment's executeCallback with the response JSON, so nothing runs if
        // either is absent.
        Authorization.renew.observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxUtils.onNextSubscriber(response -> {
                    (response.responseStatus == RequestState.Success ? successCallback: failureCallback).applicate(
                            associatedFragment().map(f -> Fn.toCallable(callbackId -> f.executeCallback(callbackId, response.responseJson.toString())))
                    );
                }));
    }

    // Reads the calling fragment's sliding panel; callers check the result for null.
    private SlidingPanel getCurrentSlidingPanel(){
        return associatedFragment().get().getSlidingPanel();
    }

    // Finds the navigator page whose web view is the one that made the current call.
    private Option<WebViewPage> associatedPage(){
        return activity().getNavigator().findWebPage(webView);
    }

    // Gives none when the Cordova view is not the app's WebView; otherwise gives that view's
    // parent fragment.
    private Option<WebViewFragment> associatedFragment(){
        return Fn.tryCast(webView.getView(), WebView.class).map(WebView::getParentFragment);
    }

    // Every command assumes the hosting activity is an AppActivity.
    private AppActivity activity(){
        return (AppActivity) cordova.getActivity();
    }

}
