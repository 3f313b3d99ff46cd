/*
 * Base activity that runs app startup, the lifecycle hooks shared by all screens, and the back
 * key. The first resume, after a 500 ms delay, does the one-time setup: it sets up cookies, clears
 * the HTML5 cache and cookies after a version change, initializes accounts, replays the launch
 * intent, fixes the orientation, and shows the start fragment. Every resume then cancels
 * notifications, resumes the drawer web views, retries a postponed authorization and notifies
 * listeners. startApp leads to resolveGetSettings, which fetches the portal settings off the UI
 * thread, saves them and applies the saved copy. A connectivity receiver retries the postponed
 * authorization when the network returns.
 */
package com.midavel.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.Bitrix24AccountsFragment;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app.SiteMap;
import com.midavel.android.appirater.Appirater;
import com.midavel.android.auth.Authorization;
import com.midavel.android.auth.OperationProgressFragment;
import com.midavel.android.barcodescanner.BarcodeFormat;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.cache.Html5_ApplicationCache;
import com.midavel.android.context.SliderContext;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.ActionBar;
import com.midavel.android.net.NetUtils;
import com.midavel.android.plugin.BitrixMobile;
import com.midavel.android.plugin.JavascriptEventModule;
import com.midavel.android.plugin.RequestState;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebkitCookieManagerProxy;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.misc.SingleShot;
import com.midavel.tools.view.BitrixProgressBar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.Sequences;

import java.net.CookieHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppActivity extends SliderContext {

    public String getMobileAppFolder(){
        return "";
    };

    private static final String mTAG = AppActivity.class.getSimpleName();
    private View progressContainer;
    /**
     * Checked from last to first in onKeyUp, so the most recently registered interceptor sees a
     * key first.
     */
    private final ArrayList<KeyInterceptor> keyEventInterceptors = new ArrayList<>();
    private final List<StateChangeListener> stateChangeListeners = new LinkedList<>();
    /**
     * Set by postponeAuthorization and cleared only when a renewal ends in Success or StatusFail,
     * so any other outcome leaves it set for the next resume or reconnection.
     */
    private boolean hasAuthorizationPending = false;
    private final ConnectivityChangeBroadcastReceiver connectivityChangeBroadcastReceiver = new ConnectivityChangeBroadcastReceiver();
    /**
     * Guards the one-time startup work in onResume so that it runs on the first resume only.
     */
    private final SingleShot onFirstResume = new SingleShot();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
    /**
     * Maps the system language to the code the mobile pages use and stores it in preferences. When
     * the mapping throws IllegalArgumentException for a language it does not know, "en" is stored
     * instead; the finally block writes the value in both cases.
     */
    private void setBitrixMobileLanguagePreference() {
        String bitrixMobileLanguage = null; // as used by bitrix mobile

        try {
            String systemLanguage = Locale.getDefault().getLanguage();
            bitrixMobileLanguage = Utils.languageCodeFromAndroidToBitrixMobile(systemLanguage);
        } catch (IllegalArgumentException e) {
            Log.w(getClass().getSimpleName(), e.getMessage());
            bitrixMobileLanguage = "en";
        } finally {
            mPref.setBitrixMobileLanguage(bitrixMobileLanguage);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){

        // Interceptors run newest first; the first that returns true consumes the key, and none of
        // the checks below run.
        for (int i = keyEventInterceptors.size() - 1; i >= 0; --i)
            if (keyEventInterceptors.get(i).interceptKey(keyCode, event))
                return true;

        if (TopmostFragments.isShowing(OperationProgressFragment.class)) {
            // ignore back presses while any operation progress is shown
            return true;
        } else if (galleryController != null && galleryController.isShowing()) {
            // hide gallery
            galleryController.hide();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK &&
                drawerController != null) {
            // Open side drawers are closed first, and that back press does nothing more.
            if (drawerController.isOpenLeft() ||
                    drawerController.isOpenRight()) {
                drawerController.closeSliders();
                return true;
            } else {
                // The accounts list is dismissed only when the user is signed in and the current
                // account still exists; otherwise the press falls through to the checks below.
                if (TopmostFragments.isShowing(Bitrix24AccountsFragment.class) &&
                    mPref.getAuthStatus() &&
                    !AccountStorage.currentAccountWasDeleted()) {
                    TopmostFragments.remove(Bitrix24AccountsFragment.class);
                    // Closing the list also restores the status bar background of the current page
                    // and unlocks the drawers.
                    ActionBar.setStatusBarBackground(getNavigator().getCurrentPage().actionbarBackground());
                    drawerController.unlockDrawers();
                } else if (TopmostFragments.isShowing(WebViewFragment.class) &&
                           (TopmostFragments.isShowing(Bitrix24AccountsFragment.class) || !AccountStorage.isEmpty())) {
                    // A web fragment is removed by back when the accounts list is showing or at
                    // least one account is stored.
                    TopmostFragments.remove(WebViewFragment.class);
                } else {
                    // Back pops every page past the first. On the first page the task goes to the
                    // background instead of finishing the activity, unless it was started over
                    // another one: then it finishes, back to that one.
                    if (getNavigator().getPageCount() >= 1 && getNavigator().getCurrentPage() != getNavigator().getFirstPage()) {
                        getNavigator().removeCurrentAndSubsequentPages();
                    } else if (isTaskRoot()) {
                        moveTaskToBack(true);

                    } else {
                        finish();
                    }
                }
                // Every back press that reaches this branch is consumed, even when it only removed
                // a fragment.
                return true;
            }
        } else
            return false;
    }


    /* For barcode scanning*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for this request code are handled here; any other result goes only to the
        // superclass.
        if(requestCode == 49374)
        {
            // The callback gets canceled 1 unless the scan succeeded and a callback name is set.
            int canceled = 1;
            String code = "";
            String barcode = "";
            if (BitrixMobile.barcodeWebview != null){
                if ((resultCode == CommonStatusCodes.SUCCESS) && (BitrixMobile.barCodeCallback.length() > 0)) {
                    canceled = 0;
                    // On success with a null intent, the callback still gets canceled 0 with an
                    // empty format and empty text.
                    if (intent != null) {
                        Barcode barcodeObj = intent.getParcelableExtra("Barcode");
                        code = BarcodeFormat.getFormat(barcodeObj.format);
                        barcode = barcodeObj.displayValue;
                    }
                }
                // The result is delivered only while the scanning web view has a parent fragment;
                // otherwise it is dropped.
                if(BitrixMobile.barcodeWebview.getParentFragment() != null) {
                    // The text is JSON-quoted after each run of CR and LF is collapsed into one
                    // newline, e.g. "a\r\n\r\nb" becomes "a\nb". The format and canceled values
                    // are inserted in single quotes without escaping.
                    BitrixMobile.barcodeWebview.getParentFragment().executeCallback(
                            BitrixMobile.barCodeCallback,
                            String.format("{format: '%s', text: %s, canceled: '%s'}", code, JSONObject.quote(barcode.replaceAll("(\\r|\\n|\\r\\n)+", "\n")), canceled)
                    );
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushNotifications.clearLastPushData();
        Fn.forEach(drawerWebViews(), x -> x.handlePause(false));
        JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onAppPaused"));

        // Listeners are told after the onAppPaused event is posted, in the order they were
        // registered.
        for (StateChangeListener stateChangeListener : stateChangeListeners)
            stateChangeListener.onPause();

    }


    @Override
    protected void onResume() {
        super.onResume();

        /* Run the following part only once, on application startup,
           delayed so that the UI is up first. */
        onFirstResume.fire(() -> topmost().postDelayed(() -> {
            // setProgressVisibility depends on this lookup having run.
            progressContainer = findViewById(R.id.authProgress);
            BitrixProgressBar progressBar = ((BitrixProgressBar) findViewById(R.id.progress));
            if (progressBar != null) {
                progressBar.setColor(getAppConfig().controllerSettings.progressBarColor);
            }

            if (getResources().getBoolean(R.bool.useAppRater)) {
                Appirater.appLaunched(this);
            }

            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);
            // The proxy becomes the default CookieHandler only after the upgrade check below, so
            // cookies are removed through it before it is installed.
            WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy();

            try
            {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String curVersion = packageInfo.versionName;
                String preVersion = mPref.getLastVersion();
                // A first run with no stored version, or any change of versionName compared
                // ignoring case (e.g. "2.1" to "2.2"), clears the cache and cookies once; storing
                // the new version stops it from happening again.
                if(preVersion == null || !preVersion.equalsIgnoreCase(curVersion))
                {
                    clearDataAfterUpgradeApp(coreCookieManager);
                    mPref.setLastVersion(curVersion);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // If the package info cannot be read, the version check is skipped and nothing is
                // cleared.
                e.printStackTrace();
            }
            CookieHandler.setDefault( coreCookieManager );
            AccountStorage.init(this);
            // The intent that started the activity goes through the same path as later intents,
            // after AccountStorage is initialized.
            onNewIntent(getIntent());

            // Portrait is forced unless landscape is enabled for this kind of device: the
            // smartphone flag applies to displays that are not large, and the tablet flag to large
            // ones.
            if ((!displayInfo.isLarge() && !getResources().getBoolean(R.bool.enableLandscapeForSmartphones)) ||
                    (displayInfo.isLarge() && !getResources().getBoolean(R.bool.enableLandscapeForTablet))) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setBitrixMobileLanguagePreference();
            UrlRecognizer.init(this, mPref);

            // Unregistered in onDestroy; the receiver's registered flag makes a second register
            // call do nothing.
            connectivityChangeBroadcastReceiver.register();
            showStartFragment();

        }, 500));

        // Runs on every resume, including the first, 500 ms after it.
        topmost().postDelayed(() -> {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            try {
                // An exception from cancelling notifications is only logged, so the rest of this
                // task still runs.
                notificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

            CookieSyncManager.getInstance().stopSync();

            JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("UIApplicationDidBecomeActiveNotification"));
            PushNotifications.processImmediate();

            Fn.forEach(drawerWebViews(), x -> x.handleResume(true));
            // Retries an authorization postponed earlier, but only if the network is available.
            processPendingAuthorization();

            for (StateChangeListener stateChangeListener : stateChangeListeners)
                stateChangeListener.onResume();

        }, 500);
    }

    /**
     * Runs once for each detected version change, before the cookie proxy becomes the default
     * handler; an override receives that same proxy.
     */
    protected void clearDataAfterUpgradeApp(WebkitCookieManagerProxy coreCookieManager)
    {
        Html5_ApplicationCache.clearAll(this);
        coreCookieManager.removeAllCookies();
    }

    /**
     * Collects the Cordova web views of the drawer fragments and skips null ones; with no drawer
     * controller the sequence is empty. Each drawer fragment is cast to WebViewFragment.
     */
    private Iterable<CordovaWebView> drawerWebViews() {
        return
            Option.option(drawerController)
                .map(drawerController -> Sequences.sequence(drawerController.fragments())
                .map(f -> ((WebViewFragment)f).cordovaWebView())
                .filter(Predicates.notNullValue()))
            .getOrElse(Sequences.<CordovaWebView>empty());
    }


    @Override
    public void onDestroy()
    {
        LOG.d(mTAG, "onDestroy()");
        // If the receiver was never registered, this call does nothing.
        connectivityChangeBroadcastReceiver.unregister();

        if(drawerController != null)
        {
            // Both drawer sides are set to none before super.onDestroy runs.
            drawerController.setLeftFragment(Option.none());
            drawerController.setRightFragment(Option.none());
        }


        super.onDestroy();
    }


    public void startApp(SiteMap siteMap){
        // resolveGetSettings reads the site map from this field, so it has to be set first.
        this.siteMap = siteMap;
        // Offline files are kept per portal; a portal signed in to here has no folders yet.
        getOfflineManager().createFolders(siteMap.getServer());
        // Pages from an earlier portal are dropped, and the splash is shown while the settings
        // load.
        getNavigator().clear();
        mSplashController.show();
        resolveGetSettings(); // The heart of application startup is here!!!
    }


    public void resolveGetSettings() {
        // Applies the portal's settings (appmap.settings), saved for a start without network; when
        // they cannot be read, the saved ones. Reading waits on the network, so not on the UI thread.
        new Thread(() -> {
            // Without network the fetch is skipped, and only the settings saved earlier are
            // applied.
            final JSONObject settings = NetUtils.isNetworkAvailable()
                    ? CacheManager.getHttpStorage().get(siteMap.getSettings(), JSONObject.class) : null;
            // A fetched object replaces the saved copy first, so the config applied next is the
            // fresh one; a null fetch leaves the saved copy as it is.
            if (settings != null) {
                getOfflineManager().saveSettings(this, siteMap.getServer(), settings.toString());
            }
            // Config is always applied from the saved copy; e.g. a first start while offline, with
            // nothing saved, applies an empty object.
            mAppConfigInitializer.asyncApplyServerConfig(savedSettings(siteMap.getServer()), null);
        }).start();
    }

    /** The settings of the portal that resolveGetSettings saved last, or an empty object. */
    public JSONObject savedSettings(URL server) {
        // A missing copy becomes "{}" and text that cannot be parsed becomes an empty object, so
        // callers never get null.
        try {
            return new JSONObject(Option.option(getOfflineManager().getSettings(this, server)).getOrElse("{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }


    /**
     * Only clears the navigator; subclasses may override this to show their own start screen.
     */
    public void showStartFragment(){
        getNavigator().clear();
    }

    /**
     * Marks an authorization to be redone on the next resume or when connectivity returns.
     */
    protected void postponeAuthorization() {
        hasAuthorizationPending = true;
    }

    private void processPendingAuthorization() {
        // Both conditions are required; while offline the flag stays set, so the connectivity
        // receiver can retry later.
        if (hasAuthorizationPending && NetUtils.isNetworkAvailable()) {
            renewAuthorization(
                    x -> {
                        final RequestState state = x.responseStatus;
                        // Any other state, such as a network failure, keeps the flag set so that a
                        // later resume or reconnection tries again.
                        if (state == RequestState.Success || state == RequestState.StatusFail) {
                            hasAuthorizationPending = false;
                            // onEnterOnline is posted, on the UI thread, only after a successful
                            // renewal.
                            if (state == RequestState.Success)
                                runOnUiThread(() -> JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onEnterOnline")));
                        }
                    }
            );
        }
    }

    private void renewAuthorization(Fn.VoidUnary<Authorization.Response> complete) {
        // Sends the stored login and password to the checkout path on the account's server with
        // cookies in use; the response is passed to complete.
        final UserAccount account = AccountStorage.fromPreferences();
        final URL checkoutUrl = Utils.appendUrlPath(account.serverUrl, Utils.getCheckoutUrlPath());
        Authorization.asyncRequest(checkoutUrl, account.login, account.password, Authorization.Cookie.USE, null, complete);
    }


    private class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public void register() {
            if (!registered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(this, filter);
                registered = true;
            }
        }

        public void unregister() {
            if (registered) {
                unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as connected, so it also triggers the retry.
            final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                // The retry is handed to runForegroundAction rather than run straight from the
                // receiver.
                runForegroundAction(() -> processPendingAuthorization());
            }
        }
    }

    public void registerKeyEventInterceptor(KeyInterceptor x) {
        // Removing first keeps one entry per interceptor and moves an interceptor registered again
        // to the front of the order.
        keyEventInterceptors.remove(x);
        keyEventInterceptors.add(x);
    }

    public void unregisterKeyEventInterceptor(KeyInterceptor x) {
        keyEventInterceptors.remove(x);
    }

    public void registerStateListener(StateChangeListener x) {
        // Listeners follow the same rule: no duplicates, and registering again moves a listener to
        // the end of the notification order.
        stateChangeListeners.remove(x);
        stateChangeListeners.add(x);
    }

    public void unregisterStateListener(StateChangeListener x) {
        stateChangeListeners.remove(x);
    }

    public void setProgressVisibility(int visibility) {
        // The change is posted to the UI thread, so it may be called from any thread;
        // progressContainer is set only by the first delayed startup task.
        runOnUiThread(() -> progressContainer.setVisibility(visibility));
    }

    public interface KeyInterceptor {
        public boolean interceptKey(int keyCode, KeyEvent event);
    }

    public interface StateChangeListener {
        public void onPause();

        public void onResume();
    }


    public void sendEventToFabric(String key, HashMap<String, String> attributes){

    }

    public void hideSoftKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view to choose the window whose keyboard is hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
