/*
 * Keeps per-portal offline copies of web files and picks the start URL for the chosen launch mode.
 * On first start, files from the offline asset folder are copied into the portal's production
 * folder. When the portal's change mark differs from the stored one, the listed files are
 * downloaded one after another into a temp folder. After the last download succeeds, the
 * production folder is cleared, the temp files are moved into it and temp is emptied.
 * createFolders must run before any method that touches tempDir or productionDir, because both
 * stay null until then. Marks, appmaps and settings are stored in SharedPreferences, keyed by a
 * name derived from the portal URL.
 */
package com.midavel.android.offline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.midavel.android.R;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.app_config.Dictionary;
import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.net.NetUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * Aggregate all offline functions: download and store files, launch modes.
 */

public class OfflineManager {

    /**
     * Public markers for local content; getLocalFilePath puts OFFLINE_VIRTUAL_FOLDER in front of a
     * page's URL path.
     */
    public static final String OFFLINE_PROTOCOL = "bxlocal://";
    public static final String OFFLINE_VIRTUAL_FOLDER = "__bxoffline__";

    /**
     * Names of three separate SharedPreferences files; each holds one string per portal, keyed by
     * createFullPortalName.
     */
    private static final String MARKS_FILENAME = "OfflineMarks";
    private static final String APPMAPS_FILENAME = "OfflineAppmap";
    private static final String SETTINGS_FILENAME = "OfflineSettings";
    private static final String OFFLINE_DIR = "offline";
    private static final String PRODUCTION_DIR = "production";
    private static final String TEMP_DIR = "temp";
    /**
     * Written as the change mark when a download fails, so the next handleChangeMark sees a
     * difference and downloads again, unless the config's mark is this same value.
     */
    private static final String DEF_MARK_VALUE = "default_bitrix";
    private static final String CLEAN_TEMP_BEFORE_START = "clean_temp_before_start";
    private static final String VERSION_CODE = "app_version_code";
    private static final String FIRST_TIME_FLAG_NAME = "app_starts_first_time";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile OfflineManager uniqueInstance;

    public enum LaunchMode {
        ONLINE, OFFLINE, MIXED
    }

    // Online until setLaunchMode says otherwise, as for a mode it does not know.
    private LaunchMode appLaunchMode = LaunchMode.ONLINE;
    private File offlineDir;
    private File productionDir, tempDir;
    /**
     * Kept so the onHeaders callback can cancel the transfer it belongs to.
     */
    private Future<File> downloading;
    /**
     * Iterator shared across the chained download calls; downloadFiles replaces it, so starting a
     * second download run redirects the one in progress.
     */
    private Iterator<String> fileNames; // List of files in offline file list
    private ErrorDownloadingListener downloadingListener;
    private PreparationListener preparationListener;

    public interface PreparationListener {
        void onPreparationDone();
    }

    public interface ErrorDownloadingListener {
        void onError(String file);
    }

    private OfflineManager(Context context, PreparationListener listener) {
        preparationListener = listener;
        offlineDir = new File(context.getFilesDir(), OFFLINE_DIR);
        // Create offline directory in root application's folder
        offlineDir.mkdirs();
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore both arguments, so
     * a new listener must be set with setPreparationListener.
     */
    public static OfflineManager getInstance(Context context, PreparationListener listener) {
        if (uniqueInstance == null) {
            synchronized (OfflineManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new OfflineManager(context, listener);
                }
            }
        }
        return uniqueInstance;
    }

    /** The activity that sets up its interface is the one whose preparation is done. */
    public void setPreparationListener(PreparationListener listener) {
        preparationListener = listener;
    }

    public void setDownloadingListener(ErrorDownloadingListener listener) {
        downloadingListener = listener;
    }

    public void removeDownloadingListener() {
        downloadingListener = null;
    }

    public File getProductionDir() {
        return productionDir;
    }

    public LaunchMode getLaunchMode() {
        return appLaunchMode;
    }

    /**
     * Unknown strings fall to ONLINE, e.g. "Offline_only" with a capital letter.
     */
    public void setLaunchMode(String mode) {
        switch (mode) {
            case "offline_only":
                appLaunchMode = LaunchMode.OFFLINE;
                break;
            case "mixed":
                appLaunchMode = LaunchMode.MIXED;
                break;
            case "online_only":
            default:
                appLaunchMode = LaunchMode.ONLINE;
        }
    }

    /**
     * If copying fails, the first-time flag stays set, so the copy is tried again on the next
     * start.
     */
    public void handleAssets(@NonNull final Activity activity) {
        boolean firstTime = isAppStartsFirstTime(activity);
        if (firstTime) {
            boolean result = copyInitialFiles(activity);
            if (result)
                resetFirstTimeFlag(activity);
        }
    }

    /**
     * The flag is set by a failed download, so leftover partial files in temp are removed before
     * anything else reads temp.
     */
    public void handleCleanTemp(@NonNull final Activity activity) {
        boolean needCleaning = needCleanTemp(activity);
        if (needCleaning) {
            deleteTempFiles();
            saveFlagToCleanTempNextStart(activity, false);
        }
    }

    /**
     * Production is cleared before the move so files no longer listed do not survive; temp is
     * cleared afterwards to remove anything that was not moved.
     */
    public void handleNewFiles() {
        if (tempFilesExist()) {
            deleteProductionFiles();
            copyNewFiles();
            deleteTempFiles();
        }
    }

    public void handleChangeMark(@NonNull final Activity activity,
                                 final URL portalUrl,
                                 final AppConfig.Offline offlineConfig) {
        // With no stored mark, getChangeMark gives "", so any non-empty config mark starts a
        // download on the first run.
        boolean changed = !getChangeMark(activity, portalUrl).equals(offlineConfig.changeMark);
        if (changed) {
            saveChangeMark(activity, portalUrl, offlineConfig.changeMark);
            downloadFiles(activity, portalUrl, offlineConfig.fileList);
        } else {
            if (preparationListener != null)
                preparationListener.onPreparationDone();
        }
    }

    /**
     * Check if flag with proper name exists in app's preferences.
     */
    public boolean isAppStartsFirstTime(@NonNull Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // If flag doesn't exist, use fallback
        return preferences.getBoolean(FIRST_TIME_FLAG_NAME, true);
    }

    /**
     * The portal name becomes a subfolder, e.g. offline/example.com_portal/temp and
     * offline/example.com_portal/production.
     */
    public void createFolders(URL portalUrl) {
        // Temp dir for files currently download
        String urlDir = createFullPortalName(portalUrl);
        tempDir = createDir(File.separator + urlDir + File.separator + TEMP_DIR);
        productionDir = createDir(File.separator + urlDir + File.separator + PRODUCTION_DIR);
        tempDir.mkdirs();
        productionDir.mkdirs();
    }

    /**
     * Returns true when the asset folder is empty, and false if listing or any copy throws.
     */
    public boolean copyInitialFiles(@NonNull Activity activity) {
        boolean result = false;
        try {
            AssetManager assetManager = activity.getAssets();
            String[] fileNames = assetManager.list(OFFLINE_DIR);
            // Assets are copied into productionDir, so createFolders must have run first.
            if (fileNames.length > 0) {
                result = performCopying(assetManager, fileNames);
            } else {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void resetFirstTimeFlag(@NonNull Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_TIME_FLAG_NAME, false);
        editor.apply();
    }

    public void reEnableFirstTimeFlag(@NonNull Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_TIME_FLAG_NAME, true);
        editor.apply();
    }

    public void setCurrentVersionCode(@NonNull Activity activity, int currentCode) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VERSION_CODE, currentCode);
        editor.apply();
    }

    public int getOldVersionCode(@NonNull Activity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(VERSION_CODE, 0);
    }

    /**
     * Also needs createFolders to have run, since tempDir is null before that.
     */
    public boolean tempFilesExist() {
        return tempDir.listFiles().length > 0;
    }

    public void deleteProductionFiles() {
        cleanDir(productionDir);
    }

    /**
     * Moves each top-level entry by renaming it and keeps its name; a subfolder moves as a whole.
     */
    public void copyNewFiles() {
        File[] listFiles = tempDir.listFiles();
        for (File file : listFiles) {
            File newLocation = new File(productionDir + File.separator + file.getName());
            file.renameTo(newLocation);
        }
    }

    public void deleteTempFiles() {
        cleanDir(tempDir);
    }

    public String getAppmap(@NonNull Activity activity, URL portalUrl) {
        SharedPreferences preferences = activity.getSharedPreferences(
                APPMAPS_FILENAME, Context.MODE_PRIVATE);
        // Unlike getSettings, which returns null when nothing is stored, appmaps and marks return
        // "".
        return preferences.getString(createFullPortalName(portalUrl), "");
    }

    public void saveAppmap(@NonNull Activity activity, URL portalUrl, String strAppmap) {
        SharedPreferences preferences = activity.getSharedPreferences(
                APPMAPS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(createFullPortalName(portalUrl), strAppmap);
        editor.apply();
    }

    public String getSettings(@NonNull Activity activity, URL portalUrl) {
        SharedPreferences preferences = activity.getSharedPreferences(
                SETTINGS_FILENAME, Context.MODE_PRIVATE);
        return preferences.getString(createFullPortalName(portalUrl), null);
    }

    public void saveSettings(@NonNull Activity activity, URL portalUrl, String settings) {
        SharedPreferences preferences = activity.getSharedPreferences(
                SETTINGS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(createFullPortalName(portalUrl), settings);
        editor.apply();
    }

    public String getChangeMark(@NonNull Activity activity, URL portalUrl) {
        SharedPreferences preferences = activity.getSharedPreferences(
                MARKS_FILENAME, Context.MODE_PRIVATE);
        return preferences.getString(createFullPortalName(portalUrl), "");
    }

    public void saveChangeMark(@NonNull Activity activity, URL portalUrl, String changeMark) {
        SharedPreferences preferences = activity.getSharedPreferences(
                MARKS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(createFullPortalName(portalUrl), changeMark);
        editor.apply();
    }

    /**
     * Files are fetched one at a time; each successful callback starts the next. An empty list
     * reports preparation done at once.
     */
    public void downloadFiles(@NonNull Activity activity,
                              final URL portalURL,
                              Dictionary fileNames) {
        this.fileNames = fileNames.keySet().iterator();
        if (this.fileNames.hasNext()) {
            download(activity, portalURL, this.fileNames.next(), fileNames, 1);
        } else {
            if (preparationListener != null)
                preparationListener.onPreparationDone();
        }
    }

    public boolean needCleanTemp(@NonNull  Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(CLEAN_TEMP_BEFORE_START, false);
    }

    public void saveFlagToCleanTempNextStart(@NonNull Activity activity, boolean needClean) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CLEAN_TEMP_BEFORE_START, needClean);
        editor.apply();
    }

    /**
     * ONLINE, or MIXED with a network, uses onlineUrl; OFFLINE, or MIXED without a network, uses
     * the local path. If the chosen URL is null or empty, the result is "".
     */
    public String makeStartsUrl(String onlineUrl, String offlineUrl) {
        boolean online = appLaunchMode == LaunchMode.ONLINE;
        boolean mixedOnline = appLaunchMode == LaunchMode.MIXED
                && NetUtils.isNetworkAvailable();
        String response = "";
        if (online || mixedOnline) {
            if (onlineUrl != null && !onlineUrl.isEmpty())
                response = UrlRecognizer.getFinalURL(onlineUrl);
        } else {
            if (offlineUrl != null && !offlineUrl.isEmpty())
                response = getLocalFilePath(offlineUrl);
        }
        return response;
    }

    /**
     * order is the 1-based position shown in the progress text, e.g. "3 / 5" for the third of five
     * files.
     */
    private void download(@NonNull final Activity activity,
                          final URL portalUrl,
                          final String fileName,
                          final Dictionary fileNames,
                          final int order) {
        String showMsg = "Скачивание оффлайн файлов:\n" + order
                + " / " + fileNames.size();
        // The activity must be a SliderContext, or this cast throws.
        SliderContext sliderContext = (SliderContext) activity;
        sliderContext.mSplashController.setPopupLoaderText(showMsg);

        final String link = UrlRecognizer.getFinalURL(fileNames.get(fileName).toString());
        final File target = new File(tempDir + File.separator + fileName);
        // A name that resolves outside tempDir, such as "../x", is not downloaded and ends the
        // chain. That is handled like a failed download, and preparation is not reported done.
        if (!isInsideDir(tempDir, target)) {
            saveChangeMark(activity, portalUrl, DEF_MARK_VALUE);
            saveFlagToCleanTempNextStart(activity, true);
            boolean showLog = activity.getResources()
                    .getBoolean(R.bool.showOfflineErrorLog);
            if (showLog && downloadingListener != null) {
                downloadingListener.onError(Uri.parse(link).getLastPathSegment());
            }
            return;
        }
        // Names may contain subfolders, so the parent folders are created before writing.
        target.getParentFile().mkdirs();
        downloading = Ion.with(activity)
                .load(link)
                .onHeaders(headers -> {
                    // Any status other than 200 cancels the transfer.
                    if (headers.code() != HttpURLConnection.HTTP_OK)
                        downloading.cancel();
                })
                .noCache()
                .write(target)
                .setCallback((e, result) -> {
                    // On failure the chain stops without calling the preparation listener. The
                    // mark reset and clean flag make the next start discard temp and download
                    // again.
                    if (e != null) {
                        saveChangeMark(activity, portalUrl, DEF_MARK_VALUE);
                        saveFlagToCleanTempNextStart(activity, true);
                        boolean showLog = activity.getResources()
                                .getBoolean(R.bool.showOfflineErrorLog);
                        if (showLog && downloadingListener != null) {
                            String failedFileName = Uri.parse(link).getLastPathSegment();
                            downloadingListener.onError(failedFileName);
                        }
                    } else {
                        // this.fileNames is the shared iterator, while fileNames is the dictionary
                        // used for the count and the links.
                        if (this.fileNames.hasNext()) {
                            download(activity, portalUrl, this.fileNames.next(),
                                    fileNames, order + 1);
                        } else {
                            handleNewFiles();
                            if (preparationListener != null)
                                preparationListener.onPreparationDone();
                        }
                    }
                });
    }

    /**
     * Stops at the first file that fails and returns false. The streams are closed in finally
     * either way.
     */
    private boolean performCopying(AssetManager assetManager, String[] fileNames) {
        for (String file : fileNames) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(OFFLINE_DIR + File.separator + file);
                File newFile = new File(productionDir + File.separator + file);
                out = new FileOutputStream(newFile);

                copyStream(in, out);
            } catch(IOException e)
            {
                e.printStackTrace();
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // A separator is appended so that a sibling such as temp2 does not match the prefix
            // temp.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a read or write error ends the copy early.
     */
    private void copyStream(InputStream in, OutputStream out) {
        int read;
        byte[] buffer = new byte[1024];
        try {
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Host and path are joined and every slash is removed, e.g. host example.com and path /portal/
     * give "example.com_portal".
     */
    private String createFullPortalName(URL portalUrl) {
        String urlString = portalUrl.getHost() + "_" + portalUrl.getPath();
        return urlString.replace("/", "");
    }

    /**
     * Null or empty input gives "". A URL that cannot be parsed also gives "".
     */
    public static String getLocalFilePath(String url) {
        String offlinePath;
        if (url != null && !url.isEmpty()) {
            offlinePath = UrlRecognizer.getFinalURL(url);
            try {
                URL newUrl = new URL(offlinePath);
                // getPath drops host and query, e.g. a path of /a/b.html becomes
                // "__bxoffline__/a/b.html".
                String newPath = OFFLINE_VIRTUAL_FOLDER + newUrl.getPath();
                url = UrlRecognizer.getFinalURL(newPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = "";
            }
        }
        return url != null ? url : "";
    }

    /**
     * dirName is appended as is, so it must start with a separator, as createFolders passes it.
     */
    public File createDir(String dirName) {
        return new File(offlineDir + dirName);
    }

    /**
     * Deletes what is inside the dir, subfolders included. The dir must exist, or listFiles
     * returns null.
     */
    private void cleanDir(File dir) {
        // Only the contents are removed; the folder itself stays, so later moves into it still
        // work.
        File[] dirFiles = dir.listFiles();
        for (File file : dirFiles) {
            FileUtils.deleteQuietly(file);
        }
    }
}
