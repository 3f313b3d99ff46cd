/*
 * Hosts the app's web pages inside a two-drawer layout and drives startup in three stages:
 * onCreate binds the views, restores the saved keyboard height and shows the splash; the first
 * onResume waits 500 ms and then builds the drawer controller, config, navigator and other
 * helpers; setupInterface hands control to the offline manager, whose onPreparationDone callback
 * installs the drawer fragments, opens the first page and hides the splash. Until the deferred
 * stage has run, the fields it fills stay null. Work that touches fragments is queued and drained
 * only while the activity is resumed. Touch dispatch reports taps that did not move to one
 * listener, and keyboard heights are measured and kept in prefs per orientation.
 */
package com.midavel.android.context;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.R;
import com.midavel.android.app.AppStarter;
import com.midavel.android.app.SiteMap;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.app_config.AppConfigInitializer;
import com.midavel.android.classes.DrawerLayoutWebView;
import com.midavel.android.controllers.DisplayInfo;
import com.midavel.android.controllers.DrawerLayoutController;
import com.midavel.android.controllers.GalleryController;
import com.midavel.android.controllers.JsSelectPickerController;
import com.midavel.android.controllers.PassVarController;
import com.midavel.android.controllers.SplashScreenController;
import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.net.NetUtils;
import com.midavel.android.net.SSLHandshakeCachedDownloader;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.popup_notifications.PopupNotificationsManager;
import com.midavel.android.utils.PageUtils;
import com.midavel.android.web.CustomCordovaInterface;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.misc.SingleShot;
import com.midavel.tools.permissions.RuntimePermissionHelper;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;
import com.squareup.picasso.Picasso;

import java.net.URLConnection;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Also registers itself as the offline manager's preparation listener, so preparation results come
 * back to onPreparationDone.
 */
public class SliderContext extends AppCompatActivity implements OfflineManager.PreparationListener {

	public static AppActivity instance = null;

	public DisplayInfo displayInfo;

	/**
	 * A static BehaviorSubject, so a subscriber that arrives after onCreate still receives the
	 * most recent activity context.
	 */
	private final static Subject<Context, Context> onCreate = BehaviorSubject.<Context>create();

	public static Observable<Context> onCreate() {
		return onCreate;
	}

	/**
	 *  Cordova startup
	 */
	private final CustomCordovaInterface cordovaInterface
			= new CustomCordovaInterface(this);

	public CordovaInterface cordovaInterface() {
		return cordovaInterface;
	}

	/**
	 * Filled from any thread by runForegroundAction and drained on the UI thread by
	 * processForegroundActions, in FIFO order.
	 */
	private final Queue<Runnable> foregroundActions
			= new LinkedBlockingQueue<Runnable>();

	/**
	 * True between onPostResume and onPause; volatile because the flag can be read off the UI
	 * thread.
	 */
	private volatile boolean inFront = false;

	/**
	 * A PublishSubject, so only subscribers present at the time of a change receive it; nothing is
	 * replayed.
	 */
	private final Subject<Configuration, Configuration> onConfigurationChanged
			= PublishSubject.create();

	public Observable<Configuration> onConfigurationChanged() {
		return onConfigurationChanged;
	}

	public boolean keyboardMeasureIsRequired = true;

	private View background;

	public View background() {
		return background;
	}

	protected SiteMap siteMap;

	private ViewGroup pageLayers;

	public ViewGroup pageLayers() {
		return pageLayers;
	}

	private ViewGroup topmost;

	public ViewGroup topmost() {
		return topmost;
	}

	private DrawerLayoutWebView drawerLayout;

	private FrameLayout leftDrawer;

	private FrameLayout rightDrawer;

	public  AppStarter mAppStarter;
	public  Pref mPref;

	protected AppConfigInitializer mAppConfigInitializer;

	public DrawerLayoutController drawerController;

	private Navigator navigator;

	private PopupNotificationsManager notificationsManager;

	private Picasso picasso;

	private OfflineManager offlineManager;

	private AppConfig appConfig;

	public GalleryController galleryController;
	public JsSelectPickerController jsSelectPickerController;

	public final PassVarController passVarController
			= new PassVarController();

	private final SingleShot onFirstResume = new SingleShot();

	public SplashScreenController mSplashController;
    private OnTouchListener onTouchListener;

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Emitted after setContentView, so subscribers can already look up views in the layout.
		onCreate.onNext(this);

		NetUtils.init(this);

		Config.init(this);

		// установим url mapper для расшаренных CookieHandler-а и OkHttpClient-а
		// Left out: stock Cordova has no setUrlConnectionFactory; its CordovaResourceApi goes through AppActivity's CookieHandler.
		// CordovaResourceApi.setUrlConnectionFactory(url -> (URLConnection) NetUtils.setupUrlConnection(url));

		// отключим проверку плагинов
		// Left out: stock Cordova has no setDefaulBridgeAccessPolicy; config.xml's whitelist gives every page the bridge.
		// PluginManager.setDefaulBridgeAccessPolicy(url -> true);

		mPref = new Pref(this);

		mAppStarter = new AppStarter(this);

		displayInfo = new DisplayInfo(this);

		background = findViewById(R.id.background);

		drawerLayout = (DrawerLayoutWebView) findViewById(R.id.drawer_layout);

        pageLayers = (ViewGroup) findViewById(R.id.pageLayers);

        topmost = (ViewGroup) findViewById(R.id.topmost);

		leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);

		rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);

        offlineManager = OfflineManager.getInstance(this, this);

        mSplashController = new SplashScreenController(this);
		// Posted rather than called directly, so the splash is shown only after topmost has been
		// laid out.
		topmost.post(mSplashController::show);

		// The prefs keep heights as strings written by updateKeyboardHeight; the one matching the
		// current orientation is parsed back.
		if(displayInfo.isOrientationLandscape()) {
			displayInfo.setKeyboardHeight(Integer.parseInt(mPref.getKeyboardHeightLandscape()));
		} else {
			displayInfo.setKeyboardHeight(Integer.parseInt(mPref.getKeyboardHeightPortrait()));
		}
	}

	/**
	 * Set during ACTION_MOVE once the pointer passes the threshold, and reset on ACTION_UP.
	 */
	private boolean lastMotionEventMove;

	@Override
	protected void onResume() {
		super.onResume();
		// The block is passed to onFirstResume.fire and then delayed by 500 ms; picasso,
		// drawerController, navigator, notificationsManager and the gallery and picker controllers
		// stay null until it runs, and their getters return null before then.
		onFirstResume.fire(() -> {
            appConfig = new AppConfig();
            topmost.postDelayed(() -> {
                picasso = new Picasso.Builder(this)
                        .downloader(new SSLHandshakeCachedDownloader(this))
                        .build();

                drawerController = new DrawerLayoutController(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }

				mAppConfigInitializer = new AppConfigInitializer(this, appConfig, this.mSplashController);
				mAppConfigInitializer.applyAppPreset();

                navigator = new Navigator(this);

                notificationsManager = PopupNotificationsManager.getInstance(this);

                galleryController = new GalleryController(this);

                jsSelectPickerController = new JsSelectPickerController(this);

                // The drawers stay locked until onPreparationDone unlocks them according to the
                // slider settings.
                drawerController.lockDrawers();
            }, 500);
        });
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public Picasso getPicasso() {
		return picasso;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// displayInfo is null only if onCreate has not run; the stored keyboard height for the new
		// orientation replaces the old one.
		if(displayInfo!=null){

			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				displayInfo.setKeyboardHeight(Integer.parseInt(mPref.getKeyboardHeightLandscape()));
			} else {
				displayInfo.setKeyboardHeight(Integer.parseInt(mPref.getKeyboardHeightPortrait()));
			}

			// update status bar pix

			background.setPadding(0, displayInfo.getStatusBarHeight(), 0, 0);
		}

		onConfigurationChanged.onNext(newConfig);

		// galleryController is null until the deferred setup has run. If the gallery is open, it
		// is hidden and shown again so it is rebuilt for the new configuration.
		if(galleryController != null) {
			// no screen orientation, preserve screen for gallery
			galleryController.rebuild();
			if(galleryController.isShowing()){
				galleryController.hide();
				galleryController.rebuildShow();
			}
		}

	}

	public DrawerLayoutWebView getDrawerLayout() {
		return drawerLayout;
	}

	public FrameLayout getDrawerView(DrawerLayoutController.DrawerSide side) {
		switch (side) {
			case LEFT: return leftDrawer;
			case RIGHT: return rightDrawer;
			default: throw new IllegalArgumentException(side.toString());
		}
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public OfflineManager getOfflineManager() {
		return offlineManager;
	}

	public PopupNotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	/**
	 * Depends on mAppConfigInitializer, which exists only after the deferred first-resume setup.
	 */
	public void reloadAppConfig(Fn.VoidProcedure postCallback) {
		mAppConfigInitializer.reload(postCallback);
	}

	/**
	 * siteMap must be set beforehand, and appConfig is read here, so the deferred setup must also
	 * have run. Registering this activity as listener is what later leads to onPreparationDone.
	 */
	public void setupInterface() {
		if (siteMap == null) {
			throw new NullPointerException("siteMap");
		}
		offlineManager.setPreparationListener(this);
		offlineManager.handleChangeMark(this, siteMap.getServer(), appConfig.offline);
	}

	@Override
	public void onPreparationDone() {

		// Drawer fragments are created only when the site map has a main page; a side gets a
		// drawer only if getDrawerUrl yields a non-empty URL.
		if (siteMap.getMain() != null) {
			Fn.ifSome(getDrawerUrl(DrawerLayoutController.DrawerSide.LEFT), drawerUrl -> {
				WebViewFragment fragment = new WebViewFragment();
				fragment.setInitialUrl(drawerUrl);
				drawerController.setLeftFragment(Option.some(fragment));
				drawerController.enableLeftDrawer(true);
			});

			Fn.ifSome(getDrawerUrl(DrawerLayoutController.DrawerSide.RIGHT), drawerUrl -> {
				WebViewFragment fragment = new WebViewFragment();
				fragment.setInitialUrl(drawerUrl);
				drawerController.setRightFragment(Option.some(fragment));
				drawerController.enableRightDrawer(true);
			});
		}

		AppConfig.Slider sliderSettings = getAppConfig().slider;
		// User lock is the inverse of the enable flag: enableLeft false gives a locked left
		// drawer.
		drawerController.setUserLockLeftDrawer(!sliderSettings.enableLeft);
		drawerController.setUserLockRightDrawer(!sliderSettings.enableRight);

		drawerController.unlockLeftDrawer(sliderSettings.enableLeft);
		drawerController.unlockRightDrawer(sliderSettings.enableRight);

		// Queued so the transaction is committed only while the activity is in front;
		// commitAllowingStateLoss also permits a commit after state would normally be saved.
		runForegroundAction(() -> {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			Fn.ifSome(Option.option(() -> drawerController.getLeft()), leftDrawerFragment -> {
				fragmentTransaction.replace(R.id.left_drawer, leftDrawerFragment, "left");
			});

			Fn.ifSome(Option.option(() -> drawerController.getRight()), rightDrawerFragment -> {
				fragmentTransaction.replace(R.id.right_drawer, rightDrawerFragment, "right");
			});

			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		});

		WebViewPage page = null;

		// A launch from a push carries startedFromPush and a JSON string in messageParams; any
		// other launch opens the default page.
		Bundle extras = this.getIntent().getExtras();
		if(extras != null && extras.getBoolean("startedFromPush", false)) {
			page = createPageFromPush(extras.getString("messageParams", ""));
		} else {
			page = createDefaultPage();
		}

		// A null page means no main URL was available, so no first page is added, but the splash
		// is still hidden.
		if(page != null) {
			showFirstPage(page);
		}

		mSplashController.hide();
	}

	public void showFirstPage(Page page) {
		getNavigator().addPage(page);
	}

	/**
	 * Combines the site map's relative URL for that side with the offline config; a null or empty
	 * result gives an empty Option.
	 */
	private Option<String> getDrawerUrl(DrawerLayoutController.DrawerSide side) {
		String sitemapRelativeUrl;
		String offlineUrl;
		switch (side) {
			case LEFT:
				sitemapRelativeUrl = siteMap.getLeft();
				offlineUrl = appConfig.offline.left;
				break;
			case RIGHT:
				sitemapRelativeUrl = siteMap.getRight();
				offlineUrl = appConfig.offline.right;
				break;
			default: throw new IllegalArgumentException(side.toString());
		}
		return Option.option(offlineManager.makeStartsUrl(sitemapRelativeUrl, offlineUrl))
				.filter(Predicates.not(String::isEmpty));
	}

	/**
	 * Expects JSON like {"action":{"name":"openUrl","params":{...}}}, with the name matched
	 * regardless of case. A parse error, a different action, missing params or a null page from
	 * PageUtils all fall back to the default page.
	 */
	public WebViewPage createPageFromPush(String messageParams) {
		try {
			JSONObject customData = new JSONObject(messageParams);
			JSONObject action = customData.optJSONObject("action");
			if (action != null && action.optString("name", "").equalsIgnoreCase("openUrl")) {
				JSONObject params = action.optJSONObject("params");
				if (params != null) {
					WebViewPage page = PageUtils.createPageFromPush(this, params);
					if(page != null) return page;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createDefaultPage();
	}

	/**
	 * Returns null when the main URL is null or empty. The modern-style flag comes from the site
	 * map saved in prefs for the current server.
	 */
	public WebViewPage createDefaultPage() {
		String mainPageUrl = offlineManager.makeStartsUrl(siteMap.getMain(), appConfig.offline.main);
		if (mainPageUrl != null && !mainPageUrl.isEmpty()) {
			WebViewFragment fragment = new WebViewFragment();
			fragment.setInitialUrl(mainPageUrl);
			WebViewPage page = new WebViewPage(this, fragment);
			boolean newStyle = mPref.getSiteMap(mPref.getServer()).isModernB24Style();
			page.setUsingBx24ModernStyle(newStyle);
			return page;
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFront = false;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		inFront = true;
		processForegroundActions();
	}

	/**
	 * The drain is posted to the UI thread; if the activity is paused, the action stays queued
	 * until onPostResume drains it. For example, an action queued while a dialog activity is on
	 * top runs when this activity returns.
	 */
	public void runForegroundAction(Runnable action) {
		foregroundActions.add(action);
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						processForegroundActions();
					}
				}
		);
	}

	/**
	 * inFront is checked again before each action, so an action that leads to onPause stops the
	 * loop and leaves the rest queued.
	 */
	final void processForegroundActions() {
		while (inFront && !foregroundActions.isEmpty()) {
			foregroundActions.poll().run();
		}
	}

	public boolean isInFront(){
		return inFront;
	}

	/**
	 * Forwards activity results to Cordova.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		cordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The request code is recorded before starting, so a later onActivityResult with that code
		// can be matched by the Cordova interface.
		cordovaInterface.setActivityResultRequestCode(requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Instance state is not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
	}

	/**
	 * Instance state is not restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Receive Permissions result
	 *
	 * @param requestCode The code to get request action
	 * @param permissions The collection of permissions
	 * @param grantResults The result of grant
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Storage and contacts requests go to RuntimePermissionHelper, which receives true only
		// when the first result is granted; an empty result array gives false. Every other code
		// goes to Cordova.
		if(requestCode == RuntimePermissionHelper.RC_STORAGE_PERMISSION || requestCode == RuntimePermissionHelper.READ_CONTACTS_PERMISSION) {
			RuntimePermissionHelper.getInstance(this).getOnPermissionGranted().onNext(grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED);
			return;
		}

		try {
			cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public interface OnTouchListener {
        void onTouch(MotionEvent event);
    }

    private int startX;
    private int startY;

	/**
	 * Records where a gesture starts, marks it as a move once it passes the threshold, and on
	 * release reports a tap to the listener only if it did not move.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = X;
				startY = Y;
				break;

            case MotionEvent.ACTION_MOVE:
				// Distance is divided by the scale factor before the 1.5 threshold: with a factor
				// of 2, a 4-pixel move gives 2 and counts, while a 2-pixel move gives 1 and does
				// not.
				final boolean isMovedByX = Math.abs((X - startX) / displayInfo.getScaleFactor()) >= 1.5;
				final boolean isMovedByY = Math.abs((Y - startY) / displayInfo.getScaleFactor()) >= 1.5;
				lastMotionEventMove = isMovedByX || isMovedByY;
				break;

			case MotionEvent.ACTION_UP:
                if(!lastMotionEventMove && onTouchListener != null) {
                    onTouchListener.onTouch(event);
                }
				lastMotionEventMove = false;
				break;
		}

		// Events always continue to normal dispatch; tap detection only observes them.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * bottom is the visible bottom edge; the gap to the display height is taken as the keyboard.
	 * With a height of 1920 and bottom 1100 the gap of 820 is kept and true is returned; with
	 * bottom 1800 the gap of 120 is at most 200, so nothing changes and false is returned.
	 */
	public boolean updateKeyboardHeight(final int bottom) {

		final int keyboardHeight = displayInfo.getHeight() - bottom;

		if(keyboardHeight > 200) {

			// compute and store keyboard height

			displayInfo.setKeyboardHeight(keyboardHeight);

			int orientation = displayInfo.getOrientation();

			// Any orientation other than portrait is treated as landscape.
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				mPref.setKeyboardHeightPortrait(String.valueOf(displayInfo.getKeyboardHeight()));
			} else if(displayInfo.isLarge()) {
				// landscape height is stored only on large screens
				mPref.setKeyboardHeightLandscape(String.valueOf(displayInfo.getKeyboardHeight()));
			}

			return true;

		}

		return false;
	}

	/**
	 * True for every adjust mode except SOFT_INPUT_ADJUST_NOTHING, including an unspecified mode.
	 */
	public boolean isKeyboardAdjustLayout() {
		int softInputMode = getWindow().getAttributes().softInputMode;
		return (softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
	}

	/**
	 * Uses the last stored keyboard height, whether or not the keyboard is currently shown.
	 */
	public int getHeightWithKeyboard() {
		return displayInfo.getHeight() - displayInfo.getKeyboardHeight();
	}

	/**
	 * rp must already be measured; otherwise its measured height may still be zero and the full
	 * display height is returned.
	 */
	public int getAdjustedHeight(final View rp) {
		return displayInfo.getHeight() - rp.getMeasuredHeight();
	}

	/**
	 * Only one listener is kept: a new one replaces the old, and null turns tap reporting off.
	 */
	public void setOnTouchListener(final OnTouchListener onTouchListener) {
	    this.onTouchListener = onTouchListener;
    }
}
