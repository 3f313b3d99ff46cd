/*
 * Starts the app against the server URL from resources. onResume hands a setup block to
 * onFirstResume, which posts it 500 ms later on topmost(). The block starts the optional push
 * service, builds the error dialog, prepares the server and offline folders and the launch mode,
 * then runs AppMapJson. AppMapJson loads the site map in the background and gives it to
 * mAppStarter on the UI thread. A null map or a non-SUCCESS start shows the error dialog.
 */
package ru.rensatix.inglot.com.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.midavel.android.AppActivity;
import com.midavel.android.PushNotifications;
import com.midavel.android.Utils;
import com.midavel.android.app.SiteMap;
import com.midavel.android.cache.Html5_ApplicationCache;
import com.midavel.android.net.NetUtils;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.web.WebkitCookieManagerProxy;
import com.midavel.push.BXGCMIntentService;
import com.midavel.push.BXGoogleServiceUtils;
import com.midavel.tools.cache.stream.JsonStreamIO;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.misc.SingleShot;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {


    private final SingleShot onFirstResume = new SingleShot();
    private AlertDialog mErrorDialog;

    @Override
    public String getMobileAppFolder() {
        // The app folder is the first path segment of the url resource: a path of /folder/page
        // gives folder, so the url needs at least one segment.
        List <String> pathSegments = Uri.parse(getString(R.string.url)).getPathSegments();
        return pathSegments.get(0);
    }

    /**
     * Запускается только в 1 раз, при первом старте приложения.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onFirstResume.fire(() -> topmost().postDelayed(() -> {

            // The push service starts only when the useNotifications flag is true and
            // checkPlayServices returns true.
            if (getResources().getBoolean(R.bool.useNotifications) && BXGoogleServiceUtils.checkPlayServices(this)) {
                Intent gcmServiceIntent = new Intent(this, BXGCMIntentService.class);
                startService(gcmServiceIntent);
            }

            // Built once and reused by AppMapJson; it cannot be cancelled, so its OK button, which
            // finishes and exits the process, is the only way out.
            if (mErrorDialog == null) {
                mErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.serverConnectionError)
                        .setMessage(R.string.close_app)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (d, i) -> {
                            finish();
                            System.exit(0);
                        })
                        .create();
            }

            URL serverUrl = Utils.makeValidUrl(getString(R.string.url));

            mPref.setServer(serverUrl);
            getOfflineManager().createFolders(serverUrl);
            resetOfflineFilesAfterUpdate();

            // With no network and no stored site map, the bundled raw appmap is saved for this
            // server so AppMapJson can read it in OFFLINE or MIXED mode; a read failure only logs.
            if (!NetUtils.isNetworkAvailable()) {
                if (getOfflineManager().getAppmap(this, serverUrl).isEmpty()) {
                    try {
                        getOfflineManager().saveAppmap(this, serverUrl, JsonStreamIO.INSTANCE.read(getResources()
                                .openRawResource(R.raw.appmap)).toString());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The launch mode of the portal's settings that the last start saved (resolveGetSettings),
            // else the config's. A missing offline section in the config gives an empty launch mode.
            getOfflineManager().setLaunchMode(JsonUtils.optJson(savedSettings(serverUrl), "config")
                    .flatMap(JsonUtils.optJson("offline"))
                    .flatMap(JsonUtils.optString("launch_mode"))
                    .getOrElse(getAppConfig().offline != null ? getAppConfig().offline.launchMode : ""));

            // оффлайн файлы из assets приложения
            getOfflineManager().handleAssets(this);
            // очистка временных файлов перед запуском приложения
            getOfflineManager().handleCleanTemp(this);
            // новые оффлайн файлы с сайта
            getOfflineManager().handleNewFiles();

            // Runs after setLaunchMode, because doInBackground reads the launch mode to decide
            // whether the stored map may be used offline.
            new AppMapJson().execute(serverUrl);

        }, 500));
    }


    /**
     * Compares the version code the offline manager stored with the installed one: stored 5 and
     * installed 6 resets the assets flag, deletes production files and stores 6, so the next start
     * skips the reset. A failed package lookup leaves the current code at 0.
     */
    public void resetOfflineFilesAfterUpdate() {
        // При обновлении приложения, делаем сброс оффлайн-файлов, чтоб повторно получить их
        int oldVersionCode = getOfflineManager().getOldVersionCode(this);
        int currentVersionCode = 0;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (oldVersionCode != currentVersionCode) {
            // сброс флага первоначального копирования файлов с assets
            getOfflineManager().reEnableFirstTimeFlag(this);
            // удаление оффлайн файлов, чтоб можно было принудительно обновить.
            getOfflineManager().deleteProductionFiles();
            // фиксируем новую версию в настройках
            getOfflineManager().setCurrentVersionCode(this, currentVersionCode);
        }
    }

    @Override
    protected void clearDataAfterUpgradeApp(WebkitCookieManagerProxy cookieManager) {
        Html5_ApplicationCache.clearAll(this);
    }


    // Получение нотификации из фонового сервиса, при тапе на запись
    @Override
    protected void onNewIntent(Intent data) {
        String messageParamsJson = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            messageParamsJson = bundle.getString("messageParams");
        }

        // Only extras carrying a messageParams string are handled, and invalid JSON is logged and
        // dropped. put gets true when app_was_running is false or missing, since getBoolean
        // defaults to false.
        if (messageParamsJson != null) {
            try {
                final JSONObject messageParams = new JSONObject(messageParamsJson);
                final boolean appWasRunning = bundle.getBoolean("app_was_running");

                PushNotifications.put(messageParams, !appWasRunning);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the site map off the UI thread, then saves it and starts the app with it on the UI
     * thread; one task is created per run of the setup block.
     */
    class AppMapJson extends AsyncTask<URL, Void, JSONObject> {

        private OfflineManager offlineManager;
        private URL serverUrl;

        private AppMapJson() {
            offlineManager = getOfflineManager();
        }


        @Override
        protected JSONObject doInBackground(URL... params) {
            // Kept in a field because onPostExecute needs the same URL to save the map and start
            // the app.
            this.serverUrl = params[0];
            JSONObject json = null;
            OfflineManager.LaunchMode launchMode = offlineManager.getLaunchMode();
            if (!NetUtils.isNetworkAvailable()) {
                // Offline, only the OFFLINE and MIXED launch modes read the stored map; any other
                // mode, or malformed stored JSON, returns null and so shows the error dialog.
                if (launchMode == OfflineManager.LaunchMode.OFFLINE || launchMode == OfflineManager.LaunchMode.MIXED) {
                    try {
                        json = new JSONObject(offlineManager.getAppmap(MainActivity.this, serverUrl));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                json = NetUtils.getAppMapJson(MainActivity.this, serverUrl);
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {
                // A map read offline is saved back unchanged; a fetched one replaces the stored
                // copy for the next offline start.
                offlineManager.saveAppmap(MainActivity.this, serverUrl, json.toString());
                mAppStarter.execute(serverUrl, json, status -> {
                    if (status != SiteMap.Status.SUCCESS) {
                        mErrorDialog.show();
                    }
                });
            }
            else {
                mErrorDialog.show();
            }
        }

    }
}
