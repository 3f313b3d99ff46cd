/*
 * Turns a link string into a final URL and classifies it. Links starting with file, gap, about,
 * bxlocal, skype, tel or mailto are kept as parsed; anything else is made absolute against a
 * server URL, checked for pointing into the app's mobile folder on that server, and parsed into
 * URL and URI objects. get(url) resolves against the server from the Pref given to init and caches
 * one instance per url string under a lock, while get(url, server) builds a fresh one each time.
 * init must run first, since construction may read both the preference and the activity.
 */
package com.midavel.android.helpers;

import android.net.Uri;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.Utils;
import com.midavel.android.net.NetUtils;
import com.midavel.tools.BeggarsProfiler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.Whitelist;

public class UrlRecognizer {
    private static AppActivity activity;
    public static Pref mPref = null;

    private static final Map<String, UrlRecognizer> urlRecognizerCache = new HashMap<>();

    private static BeggarsProfiler profiler = new BeggarsProfiler("UrlRecognizer");

    private boolean mIsLocal = false;
    private boolean isValid = true;
    private boolean validMobileAppUrl;
    private boolean isServiceUrl = false;
    private boolean isClick = false;
    private URL objUrl;
    private URI objUri;

    private String finalUrl = "";
    private String domain = "";
    private String fileName = "";
    private static Whitelist whitelist;

    private UrlRecognizer(String url, URL serverUrl) {

        // Computed for every input before any branching, from the raw string's prefix, with a
        // double slash expected after each listed scheme.
        hasKnownProtocol = (url.startsWith("file://") || url.startsWith("gap://") || url.startsWith("about://") ||
                url.startsWith("skype://") || url.startsWith("tel://") || url.startsWith("mailto://") ||
                url.startsWith("http://") || url.startsWith("https://") || url.startsWith("bxlocal://"));

        // Links taken by this branch keep objUrl, objUri and domain unset and isValid true,
        // whatever the rest of the string holds.
        if (url.startsWith("file://") || url.startsWith("gap://") || url.startsWith("about:") || url.startsWith("skype:") || url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("bxlocal://")) {

            finalUrl = Uri.parse(url).toString();
            if (url.contains("__bx_android_click_detect__")) {
                finalUrl = trimAndroidClickDetector(url);
                isClick = true;
            }
            // Only file links are marked local; gap, about and bxlocal links count neither as
            // local nor as service links.
            if (url.startsWith("file://") || url.startsWith("gap://") || url.startsWith("about:") || url.startsWith("bxlocal://")) {
                // Local file
                if (url.startsWith("file://"))
                    mIsLocal = true;
            }
            else {
                // Service file
                isServiceUrl = true;
            }

            if (url.startsWith("bxlocal://")||url.contains("__bxoffline__")){
                validMobileAppUrl = true;
            }
        } else {
            // check if path to files is fully qualified URL
            if (url.length() >= 6 && url.substring(0, 4).equalsIgnoreCase("http")) { // can be http and https
                // Strings of at least six characters that start with 'http' in any letter case are
                // taken as already absolute.
                finalUrl = Uri.parse(url).toString();
            }
            else if (serverUrl == null) {
                finalUrl = Uri.parse(url).toString();
            }
            else {
                finalUrl = serverUrl.getProtocol() + "://" + serverUrl.getHost();
                if (serverUrl.getPort() != -1 && serverUrl.getPort() != serverUrl.getDefaultPort()) { // non-standard port used - should keep it
                    finalUrl += ":" + Integer.toString(serverUrl.getPort());
                }
                finalUrl = Uri.parse(finalUrl + "/" + url).toString();
            }


            if (finalUrl.contains("__bx_android_click_detect__")) {
                finalUrl = trimAndroidClickDetector(finalUrl);
                isClick = true;
            }

            if (serverUrl != null) {
                try {
                    URL urlObject = new URL(finalUrl);
                    String mobileAppFolder = activity.getMobileAppFolder();

                    List<String> pathSegments = Uri.parse(finalUrl).getPathSegments();

                    // True only when NetUtils.compareTwoHosts accepts both hosts and either the
                    // path starts with the mobile app folder, directly or after 'extranet', or the
                    // URL carries the offline marker. With the folder 'mobile', /mobile/a and
                    // /extranet/mobile/a qualify, but /a/mobile does not.
                    validMobileAppUrl = (NetUtils.compareTwoHosts(serverUrl.getHost(), urlObject.getHost()) && pathSegments.size() > 0 && (pathSegments.get(0).equalsIgnoreCase(mobileAppFolder) || finalUrl.contains("__bxoffline__") || pathSegments.size() > 1 && (pathSegments.get(0) + "/" + pathSegments.get(1)).equalsIgnoreCase("extranet/" + mobileAppFolder)));
                } catch (MalformedURLException e) {
                    // A malformed URL leaves validMobileAppUrl false, and the same string then
                    // fails the parse below, which marks the instance invalid.
                    e.printStackTrace();
                }
            }

            if (validMobileAppUrl)
                finalUrl = Utils.encodeURL(finalUrl);

            try {
                objUrl = new URL(finalUrl);
                domain = objUrl.getAuthority();
                objUri = new URI(finalUrl);
            } catch (Exception exc) {
                // If the URL parses but the URI does not, objUrl and domain stay set even though
                // isValid is false.
                isValid = false;
            }
        }

    }

    static public void init(AppActivity activity, Pref pref) {
        UrlRecognizer.activity = activity;
        mPref = pref;
    }

    private UrlRecognizer(String url) {
        this(url, mPref.getServer());
    }

    /**
     * The cache key is the url alone, so an entry keeps the server it was first built against
     * until clearCache. The instance is shared, so setIsLocal on it is seen by every later caller
     * for that url.
     */
    static public UrlRecognizer get(String url) {
        if (url == null || url.isEmpty())
            throw new RuntimeException("url");

        profiler.start();

        UrlRecognizer result = null;
        // Building inside the lock means at most one instance is created per url.
        synchronized (UrlRecognizer.urlRecognizerCache) {
            result = UrlRecognizer.urlRecognizerCache.get(url);
            if (result == null) {
                result = new UrlRecognizer(url);
                UrlRecognizer.urlRecognizerCache.put(url, result);
            }
        }
        profiler.logCumulativePeriod("get");
        profiler.dumpLog();
        return result;
    }

    static public UrlRecognizer get(String url, URL server) {
        if (url == null || url.isEmpty())
            throw new RuntimeException("url");

        profiler.start();

        profiler.logCumulativePeriod("get");
        profiler.dumpLog();
        return new UrlRecognizer(url, server);
    }

    static public boolean isUrlWhiteListed(String url) {
        // False until setWhiteList has been called at least once.
        return whitelist != null && whitelist.isUrlWhiteListed(url);
    }

    static public void setWhiteList(String[] list) {
        // Each call replaces the previous whitelist rather than adding to it.
        whitelist = new Whitelist();
        for (String matcher : list)
            whitelist.addWhiteListEntry(matcher.trim(), true);
    }

    static public String getFinalURL(String url) {
        if (url == null || url.isEmpty())
            throw new RuntimeException("url");

        return UrlRecognizer.get(url).getFinalUrl();
    }

    static public String getFinalURL(String url, URL server){
        if (url == null || url.isEmpty())
            throw new RuntimeException("url");

        return UrlRecognizer.get(url, server).getFinalUrl();
    }

    /**
     * The marker is removed together with its leading '#' first, so
     * 'page#__bx_android_click_detect__' becomes 'page' rather than 'page#'.
     */
    public String trimAndroidClickDetector(String url) {
        return
                url.replace("#__bx_android_click_detect__", "")
                        .replace("__bx_android_click_detect__", "");
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean isValidMobileAppUrl() {
        return validMobileAppUrl;
    }

    public final boolean hasKnownProtocol;

    public boolean isServiceUrl () {
        return isServiceUrl;
    }

    public URL getObjUrl() {
        return objUrl;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isClick() {
        return isClick;
    }

    public URI getObjUri() {
        return objUri;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean value) {
        mIsLocal = value;
    }

    public String getFileName(String defaultName) {
        // The name is worked out once and kept, but an empty result is recomputed on the next
        // call, possibly with a different defaultName.
        if (fileName.length() == 0) {
            // try actual file name, then given defaultName, then leave empty
            Uri fileUri = Uri.parse(finalUrl);
            // File.getName takes the text after the last slash, so a final URL ending in
            // '/a/doc.pdf' yields 'doc.pdf'.
            File f = new File(fileUri + "");
            if (f.getName() != null && f.getName().length() > 0) {
                // URL path contains filename
                fileName = f.getName();
            }
            else if (defaultName != null) {
                // Set filename using defaultName
                fileName = defaultName;
            }
        }
        return fileName;
    }

    static public void clearCache() {
        // Drops every cached instance, so the next get(url) rebuilds against the server the
        // preference returns at that time.
        UrlRecognizer.urlRecognizerCache.clear();
    }
}
