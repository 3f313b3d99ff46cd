/*
 * Hosts one web page inside a Cordova-backed WebView and manages the native chrome around it:
 * pull-to-refresh, a full-screen loading cover, a popup loader, a sliding panel, a native input
 * bar and action sheets. The URL travels from setInitialUrl through the fragment arguments to
 * onCreateView, which builds the Cordova engine and the clients, and then to onViewCreated, which
 * configures the WebView and loads the page. Events posted on JavascriptEventModule and callbacks
 * from executeCallback are the two ways native code talks to the page. Subscriptions and observers
 * added in onCreateView are released in onDestroyView, which also nulls the WebView references;
 * most public methods therefore check for null before touching them.
 */
package com.midavel.android.web;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.action_sheet.ActionSheetManager;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.classes.JSInterface;
import com.midavel.android.classes.JSMobileNavigator;
import com.midavel.android.classes.JSPageContent;
import com.midavel.android.classes.JSPlatform;
import com.midavel.android.classes.SwipeRefreshWebView;
import com.midavel.android.context.SliderContext;
import com.midavel.android.controllers.DisplayInfo;
import com.midavel.android.fragments.NativeInput;
import com.midavel.android.net.NetUtils;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.plugin.JavascriptEventModule;
import com.midavel.android.sliding_panel.SlidingPanel;
import com.midavel.android.widgets.DatePicker;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.graphics.BackgroundDrawable;
import com.midavel.tools.view.BitrixProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Keeps the page's loading and popup backgrounds in step with AppConfig by acting as its
 * configuration observer between onCreateView and onDestroyView.
 */
public class WebViewFragment
        extends Fragment
        implements AppConfig.ConfigurationObserver
{
    /**
     * Argument key for the page URL. getInitialUrl falls back to "" when the key is absent, but
     * onViewCreated throws if it is missing.
     */
    public static final String ARGUMENT_INITIAL_URL = "page";

    protected WebView webView;
    protected CordovaWebView cordovaWebView;
    protected SystemWebViewEngine webViewEngine;

    private SwipeRefreshWebView refresh;
    private BitrixProgressBar mProgress;
    private BitrixProgressBar progressLoader;
    private ViewGroup mPopupProgressContainer;
    private ViewGroup mProgressContainer;
    private ViewGroup mPopupProgressShape;
    private ViewGroup mPopupProgressBack;
    private TextView mPopupProgressText;
    /**
     * Set to true when a pull-to-refresh starts, both in the RELOAD path and in PullGetData;
     * nothing in this class sets it back to false.
     */
    private boolean mIsPullRunning;
    private ViewGroup notificationContainer;
    private DatePicker mDatePicker;
    private String mData = "";
    private String pageId = "";
    /**
     * Callback id that PullGetData passes to executeCallback on a pull. setPullSettings sets it
     * just before enabling the refresh listener.
     */
    public String mJsCallBack;

    public boolean isLoadSuccess;
    /**
     * Names of custom JS events this page wants to receive from other senders; onCreateView
     * forwards a JsCustomEventSubscribed event only when its name is listed here.
     */
    public ArrayList<String> subscribedJsEvents = new ArrayList<>();

    /**
     * Edge flag for the keyboard listener, so each show or hide pair of events is posted once per
     * transition and not on every layout pass.
     */
    private boolean isSoftKeyboardVisible = false;

    private SlidingPanel mSlidingPanel = null;

    private NativeInput nativeInput;

    /**
     * Root view from the latest onCreateView, kept so updateWebViewBackground can invalidate it
     * after replacing the background.
     */
    private View lastCreatedView = null;

    private ActionSheetManager actionSheetManager = null;

    public WebViewFragment() {}

    public String getInitialUrl() {
        return getArguments().getString(ARGUMENT_INITIAL_URL, "");
    }

    public void setInitialUrl(String url) {
        Bundle args = new Bundle();
        if (url.startsWith("bxlocal://")) {
            url = OfflineManager.getLocalFilePath(url.replace("bxlocal://", ""));
        }
        args.putString(ARGUMENT_INITIAL_URL, url);
        setArguments(args);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWebViewBackground();
    }

    public boolean isPullRunning() {
        return mIsPullRunning;
    }

    public void setPullRunning(boolean isrunning) {
        mIsPullRunning = isrunning;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Arguments are required because the "isregister" flag and the page URL are both read from
        // them.
        if (args == null)
            throw new NullPointerException("getArguments()");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.webview_fragment, container, false);
        this.lastCreatedView = view;

        mProgressContainer = view.findViewById(R.id.progressContainer);
        mPopupProgressShape = view.findViewById(R.id.popupShape);
        mPopupProgressBack = view.findViewById(R.id.popupBack);
        mPopupProgressText = view.findViewById(R.id.loadingText);
        mProgress = view.findViewById(R.id.progress);
        mPopupProgressContainer = view.findViewById(R.id.popupProgressContainer);
        progressLoader = view.findViewById(R.id.progressLoader);
        refresh = view.findViewById(R.id.refresh);

        refresh.setEnabled(false);

        // The arrow colour setting is a comma-separated list. For example "#FF0000, #00FF00"
        // becomes two ints after trimming. Color.parseColor throws IllegalArgumentException on any
        // entry it cannot parse.
        String arrayColors[] = ((SliderContext) this.getContext()).getAppConfig().pullDown.arrowColor.split(",");

        int resultArrayColors[] = new int[arrayColors.length];

        for (int i = 0; i < arrayColors.length; i++) {

            int currentColor = Color.parseColor(arrayColors[i].trim());

            resultArrayColors[i] = currentColor;

        }

        refresh.setColorSchemeColors(resultArrayColors);

        webView = lastCreatedView.findViewById(R.id.webview);
        // The custom WebView is wrapped by Cordova's system engine, so plugins and JS bridging run
        // through cordovaWebView while layout and settings calls go straight to webView.
        webViewEngine = new SystemWebViewEngine(webView);
        cordovaWebView = new CordovaWebViewImpl(webViewEngine);
        // if we created new instance we need to initiate it
        if (!cordovaWebView.isInitialized()) {
            // init wires the Cordova interface, plugin entries and preferences. It runs only when
            // the instance is not already initialized.
            cordovaWebView.init(((SliderContext) this.getContext()).cordovaInterface(), Config.getPluginEntries(), Config.getPreferences());
        }

        WebViewClient webViewClient = new WebViewClient(webViewEngine, ((SliderContext) this.getContext()).cordovaInterface(), this, args.getBoolean("isregister", false));

        // Every page start closes and empties the sliding panel. mSlidingPanel is only assigned
        // further down, but pages start loading in onViewCreated, so the field is set before this
        // listener can run.
        webViewClient.setOnPageStartListener((String url) -> {
            mSlidingPanel.hide();
            mSlidingPanel.clear();
        });

        webView.setWebViewClient(webViewClient);

        CordovaChromeClient cordovaChromeClient = new CordovaChromeClient(webViewEngine, this);

        webView.setWebChromeClient(cordovaChromeClient);

        ((SliderContext) this.getContext()).getAppConfig().registerConfigurationObserver(this);

        // Called directly once so the loading and WebView backgrounds are applied to the new views
        // before AppConfig sends any change notification.
        onAppConfigChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setAlpha(1f);
        }

        // Setting the bounds of scale_1 precedes setting the bounds of scale_2 here so the WebView
        // can draw on a cached layer.
        webView.setAlwaysDrawnWithCacheEnabled(true);

        notificationContainer = view.findViewById(R.id.notificationsContainer);
        mSlidingPanel = new SlidingPanel((AppActivity)this.getContext(), this);
        mSlidingPanel.attachTo(view);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        View mainContentContainer = view.findViewById(R.id.mainContentContainer);
        View nativeInputView = view.findViewById(R.id.nativeInput);
        View mentionListContainer = view.findViewById(R.id.inputMentionListContainer);
        // NativeInput receives the Cordova view so it can talk to the page, and receives the main
        // content and mention containers so it can lay them out around the input bar.
        nativeInput = new NativeInput((AppActivity)this.getContext(), nativeInputView, cordovaWebView, mentionListContainer, mainContentContainer);

        this.actionSheetManager = new ActionSheetManager((AppActivity)this.getContext());

        // The swipe-refresh layout is pointed at Cordova's actual view, which it uses to decide
        // when a pull gesture may start.
        refresh.setView(cordovaWebView.getView());

        // Every JsCustomEvent on the shared bus is posted into this page. Both subscriptions are
        // keyed on this fragment and removed together in onDestroyView.
        JavascriptEventModule.events.subscribe(this, JavascriptEventModule.JsCustomEvent.class, (o) -> {
            JavascriptEventModule.postJsCustomEvent(this.cordovaWebView, o);
        });

        JavascriptEventModule.events.subscribe(this, JavascriptEventModule.JsCustomEventSubscribed.class, (event) -> {
            // Subscribed events pass two filters. The name must be in subscribedJsEvents. In the
            // caseNone branch an event with no sender is always forwarded, and in the caseSome
            // branch it is forwarded only when the sender is not this fragment, so a page does not
            // receive its own broadcasts.
            if (subscribedJsEvents.indexOf(event.name) > -1) {
                Fn
                    .OptionMatcher
                    .optionSwitch(event.getSender())
                    .caseNone(() -> {
                        JavascriptEventModule.postJsCustomEvent(this.cordovaWebView, event);
                    })
                    .caseSome((sender) -> {
                        if (!equals(sender)) {
                            JavascriptEventModule.postJsCustomEvent(this.cordovaWebView, event);
                        }
                    })
                    ;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        if (args == null)
            throw new NullPointerException("getArguments()");

        // Passing null as the default makes a missing URL detectable here, unlike getInitialUrl,
        // which returns "".
        String pageUrl = args.getString(ARGUMENT_INITIAL_URL, null);

        if (pageUrl == null)
            throw new NullPointerException("page.getUrl()");

        ((Activity)this.getContext()).runOnUiThread(() -> {
            if (mProgress != null) {
                int progressColor = ((SliderContext) this.getContext()).getAppConfig().controllerSettings.progressBarColor;

                String arrayColors[] = ((SliderContext) this.getContext()).getAppConfig().pullDown.arrowColor.split(",");

                int refreshColor[] = new int[arrayColors.length];

                for (int i = 0; i < arrayColors.length; i++) {

                    refreshColor[i] = Color.parseColor(arrayColors[i].trim());
                }

                mProgress.setColor(progressColor);
                refresh.setColorSchemeColors(refreshColor);
            }

            if (progressLoader != null) {
                progressLoader.setColor(Color.WHITE);
            }
        });

        // Links the WebView back to this fragment. PullGetData's constructor reads the link, so a
        // pull must not start before this runs.
        webView.setParentFragment(this);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The cache directory is created if absent before its path is handed to the WebView's
        // application cache.
        File cacheDirectory = this.getActivity().getCacheDir();
        cacheDirectory.mkdirs();
        webView.getSettings().setAppCachePath(cacheDirectory.getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.getSettings().setOffscreenPreRaster(true);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The JavaScript interfaces are added before loadUrl so the page sees these globals on its
        // first load; objects added after a load only appear once the next page loads.
        webView.addJavascriptInterface(new JSInterface(this.cordovaWebView), "Bitrix24Android");
        webView.addJavascriptInterface(new JSPageContent(this, (AppActivity)this.getContext()), "BitrixPageContent");
        webView.addJavascriptInterface(new JSPlatform((AppActivity)this.getContext()), "BXMobileAppContext");
        webView.addJavascriptInterface(new JSMobileNavigator((AppActivity)this.getContext(), this), "BXMobileNavigator");

        webView.loadUrl(pageUrl);
  }

    /**
     * Unlike onPause, this also pauses the WebView itself and not only the Cordova plugins.
     * resumeWeb is its counterpart.
     */
    public void pauseWeb() {
        webView.onPause();
        cordovaWebView.handlePause(true);
    }

    public void resumeWeb() {
        webView.onResume();
        cordovaWebView.handleResume(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // cordovaWebView becomes null after onDestroyView, so lifecycle calls arriving after that
        // skip the forwarding.
        if (this.cordovaWebView != null)
            this.cordovaWebView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.cordovaWebView != null)
            this.cordovaWebView.handleStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.cordovaWebView != null)
            this.cordovaWebView.handleResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.cordovaWebView != null)
            this.cordovaWebView.handlePause(true);

        // Closes the native input's action panel so it is not left open when the fragment returns.
        if (nativeInput != null) {
            nativeInput.hideActionPanel();
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the WebView is destroyed so no bus event is posted to a destroyed
        // Cordova view.
        JavascriptEventModule.events.unsubscribe(this);

        actionSheetManager.dispose();

        ((SliderContext) this.getContext()).getAppConfig().unregisterConfigurationObserver(this);
        ((SliderContext) this.getContext()).getAppConfig().unregisterConfigurationObserver(mSlidingPanel);

        // Destroying Cordova and then clearing both references is what the null checks in
        // enableScroll, clearWebViewContent and the pull handlers rely on.
        if (this.cordovaWebView != null) {
            this.cordovaWebView.handleDestroy();
            this.cordovaWebView = null;
            this.webView = null;
        }

        super.onDestroyView();
    }

    public ViewGroup getNotificationContainer() {
        return notificationContainer;
    }

    public CordovaWebView cordovaWebView() {
        return this.cordovaWebView;
    }

    public WebView webView() {
        return this.webView;
    }

    public SwipeRefreshWebView getPull() {
        return refresh;
    }

    public void setDatePicker(DatePicker datePicker) {
        this.mDatePicker = datePicker;
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /**
     * Runs on the UI thread. With enable true it stores the callback and installs a refresh
     * listener; with enable false it only disables the gesture and leaves the old listener
     * attached. pullText, downText and loadText are not used here. reload must not be null,
     * because it is compared inside the listener each time the user pulls.
     */
    public void setPullSettings(boolean enable, String pullText, String downText, String loadText, final String jsCallBack, final String reload) {
        ((Activity)this.getContext()).runOnUiThread(() -> {
            if (refresh != null) {
                if (enable) {
                    mJsCallBack = jsCallBack;
                    refresh.setEnabled(true);
                    refresh.setOnRefreshListener(() -> {
                        // The RELOAD mode waits 1500 ms. If there is no network it shows a toast,
                        // and otherwise it reloads the current URL; in both cases it stops the
                        // spinner. Any other value runs PullGetData instead, which prefers the JS
                        // callback.
                        if (reload.equalsIgnoreCase("RELOAD")) {
                            WebViewFragment.this.mIsPullRunning = true;
                            new Handler().postDelayed(() -> {
                                if (!NetUtils.isNetworkAvailable()) {
                                    Toast.makeText(WebViewFragment.this.getContext(), WebViewFragment.this.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                                    refresh.setRefreshing(false);
                                } else {
                                    if (webView != null) {
                                        webView.loadUrl(webView.getUrl());
                                    }
                                    if (refresh != null) {
                                        refresh.setRefreshing(false);
                                    }
                                }
                            }, 1500);
                        } else {
                            refresh.setRefreshing(true);
                            new PullGetData().execute();
                        }
                    });
                } else {
                    refresh.setEnabled(false);
                }
            }
        });
    }

    /**
     * Duration in milliseconds shared by the popup loader's show and hide animations.
     */
    static final int mPopupProgressAnimationDuration = 600;

    /**
     * Acts only when the container is GONE, so a repeated call while the loader is already visible
     * is ignored.
     */
    public void showPopupLoader (String loadingText) {
        if (mPopupProgressContainer.getVisibility() == View.GONE) {
            ((Activity)this.getContext()).runOnUiThread (() -> {
                if (mPopupProgressContainer != null) {
                    AnimatorSet mShapeAnim = new AnimatorSet();

                    mShapeAnim.setDuration(mPopupProgressAnimationDuration);

                    // Grows the popup shape from zero to its current scale on both axes while
                    // fading it in, with ExpoEaseOut easing on each animator.
                    mShapeAnim.playTogether(
                        com.daimajia.easing.Glider.glide(
                            com.daimajia.easing.Skill.ExpoEaseOut,
                            100,
                            com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPopupProgressShape, "scaleX", 0, mPopupProgressShape.getScaleX())
                        ),
                        com.daimajia.easing.Glider.glide(
                            com.daimajia.easing.Skill.ExpoEaseOut,
                            100,
                            com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPopupProgressShape, "scaleY", 0, mPopupProgressShape.getScaleY())
                        ),
                        com.daimajia.easing.Glider.glide(
                            com.daimajia.easing.Skill.ExpoEaseOut,
                            100,
                            com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPopupProgressShape, "alpha", 0, 1)
                        )
                    );

                    // A null or empty text falls back to the default loading string.
                    mPopupProgressText.setText(loadingText == null || loadingText.isEmpty() ? this.getContext().getString(R.string.loading_webview) : loadingText);

                    mPopupProgressContainer.setVisibility(View.VISIBLE);

                    mShapeAnim.start();
                }
            });
        }
    }

    public void hidePopupLoader () {
        // The container stays VISIBLE until the fade ends, so a second call during the 600 ms fade
        // starts another fade.
        if (mPopupProgressContainer.getVisibility() == View.VISIBLE) {
            ((Activity) this.getContext()).runOnUiThread(() -> {
                // Checked because the posted work can run after the fragment has left its
                // activity.
                Activity activity = getActivity();

                if (activity != null) {
                    if (mPopupProgressContainer != null) {
                        AnimatorSet mShapeAnim = new AnimatorSet();
                        mShapeAnim.setDuration(mPopupProgressAnimationDuration);
                        mShapeAnim.playTogether(
                            com.daimajia.easing.Glider.glide(
                                com.daimajia.easing.Skill.ExpoEaseOut,
                                100,
                                com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPopupProgressShape, "alpha", 1, 0)
                            )
                        );
                        mShapeAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Hiding is deferred to the animation end so the fade is visible;
                                // it also lets a later showPopupLoader call see GONE again.
                                mPopupProgressContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        });
                        mShapeAnim.start();
                    }

                    if (refresh != null) {
                        // Makes the refresh layout, which holds the page, visible again in case
                        // showProgress hid it.
                        refresh.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The full-screen progress cover and the refresh layout are shown alternately. Showing the
     * cover hides the page view, and hideProgress restores it.
     */
    public void showProgress () {
        if (mProgressContainer.getVisibility() == View.GONE) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (mProgressContainer != null) {
                        mProgressContainer.setVisibility(View.VISIBLE);
                    }
                    if (refresh != null) {
                        refresh.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public void hideProgress () {
        if (mProgressContainer.getVisibility() == View.VISIBLE) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (mProgressContainer != null) {
                        // The cover is set to GONE only when the exit animation ends, so it stays
                        // on top while it animates out.
                        Animation out = AnimationUtils.loadAnimation(activity, R.anim.loading_screen_out);

                        out.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mProgressContainer.setVisibility(View.GONE);
                            }

                        });

                        mProgressContainer.startAnimation(out);
                    }
                    if (refresh != null) {
                        refresh.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pid) {
        pageId = pid;
    }

    public NativeInput getNativeInput() {
        return nativeInput;
    }

    public SlidingPanel getSlidingPanel() { return this.mSlidingPanel; }

    public ActionSheetManager getActionSheetManager() {
        return actionSheetManager;
    }

    /**
     * Rebuilds the loading cover background from the current config and then refreshes the WebView
     * background. Both steps run on the UI thread because AppConfig may notify from elsewhere.
     */
    @Override
    public void onAppConfigChanged() {
        ((Activity) this.getContext()).runOnUiThread(() -> {
            AppConfig.ControllerSettings.LoadingBackground loadingBackgroundConfig = ((SliderContext) this.getContext()).getAppConfig().controllerSettings.loadingBackground;
            // The helper receives both portrait and landscape images, which is also why
            // onConfigurationChanged calls updateWebViewBackground again.
            Drawable loadingBackgroundDrawable = AppConfig.createBackgroundConsideringLandscapeOrientation(((SliderContext) this.getContext()), loadingBackgroundConfig.color, loadingBackgroundConfig.image, loadingBackgroundConfig.imageLandscape);
            BackgroundDrawable.FillMode loadingBackgroundFillMode = AppConfig.getBackgroundFillMode(loadingBackgroundConfig.fillMode);
            Drawable loadingBackground = new BackgroundDrawable(this.getContext().getResources(), loadingBackgroundDrawable, loadingBackgroundFillMode);

            mProgressContainer.setBackground(loadingBackground);

            updateWebViewBackground();
        });
    }

    /**
     * Does nothing once the Cordova view is destroyed. params is inserted as a raw JavaScript
     * expression and the callback id inside single quotes. For example, id "7" with null params
     * gives window.app.CallBackExecute('7',{}); while an empty string becomes the literal "".
     */
    public void executeCallback(String callbackId, String params) {
        if (this.cordovaWebView != null) {
            if (params != null) {
                if (params.isEmpty()) {
                    params = "\"\"";
                }
            } else {
                params = "{}";
            }

            final String jsCall = String.format("window.app.CallBackExecute('%s',%s);", callbackId, params);

            WebUtils.evaluateJavascript(this.cordovaWebView, jsCall);

        }
    }

    private void updateWebViewBackground() {
        // Requires a created view. Only the WebView background is rebuilt here, and the loading
        // cover's background is left as it is.
        if (lastCreatedView != null) {
            if (webView != null) {
                ((Activity) this.getContext()).runOnUiThread(() -> {
                    AppConfig.ControllerSettings.MainBackground mainBackgroundConfig = ((SliderContext) this.getContext()).getAppConfig().controllerSettings.mainBackground;
                    Drawable mainBackgroundDrawable = AppConfig.createBackgroundConsideringLandscapeOrientation(((SliderContext) this.getContext()), mainBackgroundConfig.color, mainBackgroundConfig.image, mainBackgroundConfig.imageLandscape);
                    BackgroundDrawable.FillMode mainBackgroundFillMode = AppConfig.getBackgroundFillMode(mainBackgroundConfig.fillMode);
                    Drawable mainBackground = new BackgroundDrawable(this.getContext().getResources(), mainBackgroundDrawable, mainBackgroundFillMode);

                    webView.setBackground(mainBackground);
                });
            }
            lastCreatedView.invalidate();
        }
    }

    /**
     * Toggles both the scrollbar and the custom WebView's own scroll flag; it has no effect before
     * onCreateView or after onDestroyView.
     */
    public void enableScroll(boolean enable) {
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(enable);
            webView.setScrollEnabled(enable);
        }
    }

    /**
     * Each call with true adds another layout listener, and false does not remove one added
     * earlier. The keyboard is inferred from how much shorter the WebView is than the screen.
     */
    public void setEnableCaptureKeyboard(boolean enable) {
        if (enable && webView != null){
            DisplayInfo displayInfo = new DisplayInfo(getActivity());
            final int screenHeight = displayInfo.getHeight();

            webView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (webView != null) {
                    // In portrait the WebView must lose more than half the screen height. For
                    // example, with a screen of 1920 the threshold is 960, and a WebView 800 high
                    // gives a difference of 1120, so the keyboard counts as shown. In landscape
                    // the threshold is the height minus 50.
                    int heightDiffThreshold = screenHeight / 2;

                    if(displayInfo.isOrientationLandscape()){
                        heightDiffThreshold =  screenHeight - 50;
                    }

                    int heightDiff = screenHeight - webView.getHeight();

                    if (heightDiff > heightDiffThreshold && !isSoftKeyboardVisible) {
                        isSoftKeyboardVisible = true;
                        JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onKeyboardWillShow"));
                        JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onKeyboardDidShow"));
                    } else if (heightDiff < heightDiffThreshold && isSoftKeyboardVisible) {
                        isSoftKeyboardVisible = false;
                        JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onKeyboardWillHide"));
                        JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onKeyboardDidHide"));
                    }
                }
            });
        }
    }

    public void clearWebViewContent() {
        WebView webView = webView();
        if (webView != null) {
            ((Activity)this.getContext()).runOnUiThread(() -> {
                // From API 18 the page is replaced with about:blank; older versions clear the view
                // instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.loadUrl("about:blank");
                } else {
                    webView.clearView();
                }
            });
        }
    }

    /**
     * Handles a pull in callback mode. Must be created after onViewCreated because the constructor
     * reads the WebView's parent fragment.
     */
    class PullGetData extends AsyncTask<Void, Void, String> {
        private final WebViewFragment parentFragment;

        private PullGetData(){
            // Connect fragments with current webview
            this.parentFragment = webView.getParentFragment();
        }

        @Override
        protected String doInBackground(Void... params) {
            WebViewFragment.this.mIsPullRunning = true;

            if (NetUtils.isNetworkAvailable() && WebViewFragment.this.webView != null) {
                // A non-empty callback id means the page handles the refresh itself and receives
                // "{}" as params; otherwise the page is reloaded on the UI thread. Nothing is done
                // when offline or after the WebView is destroyed.
                if(parentFragment.mJsCallBack.length() > 0) {
                    WebViewFragment.this.executeCallback(parentFragment.mJsCallBack, "{}");
                } else {
                    ((Activity)WebViewFragment.this.getContext()).runOnUiThread(() -> {
                        if (WebViewFragment.this.webView != null) {
                            WebViewFragment.this.webView.reload();
                        }
                    });
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // Only the offline case stops the spinner here; when online the spinner keeps running
            // after this method returns. getContext is checked because the fragment may be
            // detached by the time the task finishes.
            if (WebViewFragment.this.getContext() != null && !NetUtils.isNetworkAvailable()) {
                Toast.makeText(
                    WebViewFragment.this.getContext(),
                    WebViewFragment.this.getContext().getString(R.string.noInternetConnection),
                    Toast.LENGTH_SHORT
                ).show();

                refresh.setRefreshing(false);
            }
        }
    }
}
