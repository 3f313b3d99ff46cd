/*
 * Loads settings into a shared AppConfig through ParameterResolver. It does so either
 * synchronously with an empty JSON object or on a new thread with server JSON. The asynchronous
 * path can show a splash popup with a percentage, then notifies observers, runs the caller's
 * callback and calls setupInterface, in that order. reload builds its input from cached HTTP
 * responses before taking that path.
 */
package com.midavel.android.app_config;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.app.SiteMap;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.context.SliderContext;
import com.midavel.android.controllers.SplashScreenController;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Option;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class AppConfigInitializer {

    private static final Logger LOGGER = new Logger(AppConfigInitializer.class.getSimpleName());

    private final SliderContext context;
    private final AppConfig appConfig;
    private final SplashScreenController splashScreenController;

    public AppConfigInitializer(SliderContext context,
                                AppConfig appConfig,
                                SplashScreenController splashScreenController) {
        this.context = context;
        this.appConfig = appConfig;
        this.splashScreenController = splashScreenController;
    }

    /**
     * Runs on the caller's thread with no progress callback, and neither notifies observers nor
     * calls setupInterface.
     */
    public void applyAppPreset() {
        new ParameterResolver(context).applyServerConfig(appConfig, new JSONObject(), Option.none());
    }

    public void asyncApplyServerConfig(final JSONObject appSettings,
                                        final Fn.VoidProcedure postCallback) {
        final boolean showProgress = context.getResources().getBoolean(R.bool.showAppConfigApplicationProgress);
        if (showProgress) {
            splashScreenController.showPopupLoader("0%");
        }
        // Returns at once. Everything below runs on a new thread, so postCallback and
        // setupInterface are invoked from that thread, not from the caller's.
        new Thread(() -> {
            new ParameterResolver(context).applyServerConfig(appConfig,
                    appSettings,
                    Option.some(progress -> {
                        if (showProgress) {
                            // Progress is a fraction: 0.423 gives ceil(42.3) = 43, shown as "43%".
                            // Rounding up means any progress above 0 shows at least 1%.
                            splashScreenController.setPopupLoaderText(String.format("%s%%", (int) Math.ceil(progress * 100)));
                        }
                    }));
            LOGGER.log("AppConfig: settings were read successfully");
            appConfig.notifyConfigurationObservers();
            if (postCallback != null) {
                postCallback.call();
            }
            context.setupInterface();
        }).start();
    }

    /**
     * Looks up the checkout response, and then the settings key that SiteMap takes from it,
     * through CacheManager's HTTP storage. If SiteMap gives no settings key or the lookup returns
     * null, an empty JSONObject is applied instead, so observers are still notified.
     */
    public void reload(final Fn.VoidProcedure postCallback) {
        final URL server = context.mPref.getServer();
        final URL checkout = Utils.appendUrlPath(server, Utils.getCheckoutUrlPath());
        final JSONObject checkoutResponse = CacheManager.getHttpStorage().get(checkout.toString(), JSONObject.class);
        final SiteMap sm = new SiteMap(server, checkoutResponse);
        final JSONObject appSettings;
        if (sm.getSettings() != null) {
            appSettings = CacheManager.getHttpStorage().get(sm.getSettings(), JSONObject.class);
        } else {
            appSettings = null;
        }
        asyncApplyServerConfig(appSettings == null ? new JSONObject(new HashMap<>()) : appSettings, postCallback);
    }
}
