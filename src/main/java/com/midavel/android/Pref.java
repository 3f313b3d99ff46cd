/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one string key per
 * value. Strings go through put, which uses apply, so a get right after a set sees the new value
 * at once while the disk write happens in the background. URLs are kept as text and parsed again
 * on every read. The account is kept as JSON through the flexjson serializer and deserializer pair
 * below. Each site map is kept as JSON under a key built from its server URL. Stored text that no
 * longer parses comes back as null, except account JSON holding a malformed URL, which throws.
 */
package com.midavel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midavel.android.accounts.UserAccount;
import com.midavel.android.app.SiteMap;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import flexjson.transformer.StringTransformer;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed access to the app's default SharedPreferences, so every instance sees the same values
 * whatever context it was made with.
 */
public class Pref {
    /**
     * Names stored in the preferences file; renaming one makes the value stored under the old name
     * unreachable, so its getter returns the default.
     */
    private static final String KEY_SERVER = "server";
    private static final String KEY_AUTH_STATUS = "authStatus";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PUSH_NOTIFICATION_ID = "pushNotificationId";
    private static final String KEY_CHECK_URL = "checkUrl";
    private static final String KEY_LAST_SUCCESS_URL = "lastSuccessUrl";
    private static final String KEY_LAST_RESPONSE = "lastResponse";
    private static final String KEY_LAST_MENU_PAGE_URL = "lastMenuPageUrl";
    private static final String KEY_LAST_CONTENT_PAGE_URL = "lastContentPageUrl";
    private static final String KEY_MODERN_STYLE_FLAG = "modernStyleFlag";
    private static final String KEY_BITRIX_MOBILE_LANGUAGE = "bitrixMobileLanguage";
    private static final String KEY_LAST_VERSION = "lastVersion";
    private static final String KEY_KEYBOARD_HEIGHT_PORTRAIT = "keyboardHeightPortrait";
    private static final String KEY_KEYBOARD_HEIGHT_LANDSCAPE = "keyboardHeightLandscape";
    /**
     * Followed by the server URL: one site map per server.
     */
    private static final String KEY_SITE_MAP_PREFIX = "siteMap:";

    /**
     * URLs are written as their string form and read back from it.
     */
    private static final JSONSerializer accountSerializer = new JSONSerializer()
            .transform(new StringTransformer() {
                @Override
                public void transform(Object object) {
                    super.transform(object.toString());
                }
            }, URL.class)
            .exclude("*.class");

    /**
     * Rebuilds URL fields from the strings written above. A JSON null stays null, and a malformed
     * string fails the whole getAccount with a RuntimeException.
     */
    private static final JSONDeserializer<UserAccount> accountDeserializer = new JSONDeserializer<UserAccount>()
            .use(URL.class, (binder, value, type, targetClass) -> {
                try {
                    return value != null ? new URL(value.toString()) : null;
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
            });

    private final SharedPreferences preferences;

    public Pref(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void put(String key, String value) {
        // Putting null removes the key, which is how setServer(null), setAccount(null) and the
        // other setters forget an entry, so the getters fall back to their defaults.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Null when no server is stored.
     */
    public URL getServer() {
        // A stored string that no longer parses as a URL is logged and reported as no server.
        String server = getServerString();
        try {
            return server != null ? new URL(server) : null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null forgets the server.
     */
    public void setServer(URL server) {
        put(KEY_SERVER, server != null ? server.toString() : null);
    }

    /**
     * Raw stored text with no parse check; getServer can still return null when this returns text.
     */
    public String getServerString() {
        return preferences.getString(KEY_SERVER, null);
    }

    public String getServerProtocol() {
        URL server = getServer();
        return server != null ? server.getProtocol() : null;
    }

    /**
     * "" when the server URL names no port.
     */
    public String getServerPort() {
        URL server = getServer();
        return server != null && server.getPort() != -1 ? String.valueOf(server.getPort()) : "";
    }

    public boolean getAuthStatus() {
        // False until setAuthStatus(true) has been called.
        return preferences.getBoolean(KEY_AUTH_STATUS, false);
    }

    public void setAuthStatus(boolean authorized) {
        preferences.edit().putBoolean(KEY_AUTH_STATUS, authorized).apply();
    }

    /**
     * A copy of the account last signed in with, or null when none was stored.
     */
    public UserAccount getAccount() {
        String json = preferences.getString(KEY_ACCOUNT, null);
        // Each call parses the stored JSON again, so every call returns a new object, and changes
        // to it are kept only after setAccount.
        return json != null ? accountDeserializer.deserialize(json, UserAccount.class) : null;
    }

    public void setAccount(UserAccount account) {
        // Every bean property except class is written, with URLs as strings.
        put(KEY_ACCOUNT, account != null ? accountSerializer.serialize(account) : null);
    }

    public String getUserName() {
        // Null when never set or when last set to null.
        return preferences.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String userName) {
        put(KEY_USER_NAME, userName);
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        put(KEY_PASSWORD, password);
    }

    public void setPushNotificationId(String pushNotificationId) {
        put(KEY_PUSH_NOTIFICATION_ID, pushNotificationId);
    }

    public void setCheckUrl(String checkUrl) {
        put(KEY_CHECK_URL, checkUrl);
    }

    public void setLastSuccessUrl(String lastSuccessUrl) {
        put(KEY_LAST_SUCCESS_URL, lastSuccessUrl);
    }

    public void setLastResponse(String lastResponse) {
        put(KEY_LAST_RESPONSE, lastResponse);
    }

    public void setLastMenuPageUrl(String lastMenuPageUrl) {
        put(KEY_LAST_MENU_PAGE_URL, lastMenuPageUrl);
    }

    public void setLastContentPageUrl(String lastContentPageUrl) {
        put(KEY_LAST_CONTENT_PAGE_URL, lastContentPageUrl);
    }

    public boolean getModernStyleFlag() {
        // False until set.
        return preferences.getBoolean(KEY_MODERN_STYLE_FLAG, false);
    }

    public void setModernStyleFlag(boolean useModernStyle) {
        preferences.edit().putBoolean(KEY_MODERN_STYLE_FLAG, useModernStyle).apply();
    }

    /**
     * "en" until AppActivity stores the code for the system language.
     */
    public String getBitrixMobileLanguage() {
        return preferences.getString(KEY_BITRIX_MOBILE_LANGUAGE, "en");
    }

    public void setBitrixMobileLanguage(String language) {
        put(KEY_BITRIX_MOBILE_LANGUAGE, language);
    }

    /**
     * Null before the first launch has stored a version.
     */
    public String getLastVersion() {
        return preferences.getString(KEY_LAST_VERSION, null);
    }

    public void setLastVersion(String version) {
        put(KEY_LAST_VERSION, version);
    }

    /**
     * Keyboard heights are pixel counts as text; "0" while none has been measured.
     */
    public String getKeyboardHeightPortrait() {
        return preferences.getString(KEY_KEYBOARD_HEIGHT_PORTRAIT, "0");
    }

    /**
     * Stored exactly as given; nothing here checks that the text is a number.
     */
    public void setKeyboardHeightPortrait(String height) {
        put(KEY_KEYBOARD_HEIGHT_PORTRAIT, height);
    }

    public String getKeyboardHeightLandscape() {
        return preferences.getString(KEY_KEYBOARD_HEIGHT_LANDSCAPE, "0");
    }

    public void setKeyboardHeightLandscape(String height) {
        put(KEY_KEYBOARD_HEIGHT_LANDSCAPE, height);
    }

    /**
     * Stored under the map's server, as the whole server response the map was built from.
     */
    public void saveSiteMap(SiteMap siteMap) throws JSONException {
        put(KEY_SITE_MAP_PREFIX + siteMap.getServer(), siteMap.toJson().toString());
    }

    /**
     * Null when no map is stored for this server.
     */
    public SiteMap getSiteMap(URL server) {
        // String concatenation uses server.toString(), matching the key saveSiteMap builds.
        String json = preferences.getString(KEY_SITE_MAP_PREFIX + server, null);
        try {
            // Stored text that fails to parse as a JSON object is logged and treated as no map.
            return json != null ? new SiteMap(server, new JSONObject(json)) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
