/*
 * Stateless helpers used across the app: building and normalising server URLs, percent-encoding,
 * parsing colours, booleans and XML, language and screen-size codes, and mapping checkout
 * responses to message strings. The resource and view helpers read AppActivity.instance, so they
 * work only while that activity is set. UI_HANDLER posts work to the main looper for callers on
 * other threads. The progress overlay is shown and removed through TopmostFragments by its
 * fragment class.
 */
package com.midavel.android;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.midavel.android.auth.Authorization;
import com.midavel.android.auth.OperationProgressFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.googlecode.totallylazy.Option;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Element;

/**
 * Static helpers shared by the whole app: URLs, colours, flags, resources and the operation
 * progress overlay. Resource lookups go through the running AppActivity.
 */
public final class Utils {

    /**
     * Handler of the main thread, for work that must touch views.
     */
    public static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Path, relative to a server URL, that answers the app map on GET and signs in on POST.
     */
    private static final String CHECKOUT_URL_PATH = "checkout/";

    /**
     * Android language codes the portal's mobile pages are asked in: the app's own languages
     * (Russian, and English, the fallback); the others are unsupported.
     */
    private static final Map<String, String> BITRIX_MOBILE_LANGUAGES = new HashMap<>();
    static {
        // Each supported code maps to itself; an Android code such as "de" has no entry and makes
        // languageCodeFromAndroidToBitrixMobile throw.
        BITRIX_MOBILE_LANGUAGES.put("ru", "ru");
        BITRIX_MOBILE_LANGUAGES.put("en", "en");
    }

    private Utils() {
    }

    public static String getCheckoutUrlPath() {
        return CHECKOUT_URL_PATH;
    }

    /**
     * Joins the URL and the path with exactly one slash: "http://h/app/" and "checkout/" give
     * "http://h/app/checkout/".
     */
    public static URL appendUrlPath(URL url, String path) {
        String base = url.toString();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        try {
            return new URL(base + "/" + (path.startsWith("/") ? path.substring(1) : path));
        } catch (MalformedURLException e) {
            // Wrapped in an unchecked exception so callers need no catch.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True when the text starts with a scheme followed by "://", as in "https://example.com".
     */
    public static boolean urlHasScheme(String url) {
        // The scheme must start with a letter. "localhost:8080" has no "://" and so counts as
        // having no scheme.
        return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    /**
     * An entered address without a scheme is taken as https.
     */
    public static URL makeValidUrl(String url) {
        return makeValidUrl(url, "https");
    }

    /**
     * Adds defaultScheme when the address has none. Returns null unless the result is a
     * well-formed URL with a host.
     */
    public static URL makeValidUrl(String url, String defaultScheme) {
        String candidate = url.trim();
        if (!urlHasScheme(candidate)) {
            candidate = defaultScheme + "://" + candidate;
        }
        try {
            URL result = new URL(candidate);
            result.toURI();
            return result.getHost().isEmpty() ? null : result;
        } catch (MalformedURLException | URISyntaxException e) {
            return null;
        }
    }

    /**
     * An address without a scheme gets the scheme of the base URL. Relative paths give null.
     */
    public static URL makeValidUrl(URL base, String url) {
        return makeValidUrl(url, base.getProtocol());
    }

    public static URL setUrlProtocol(URL url, String protocol) {
        try {
            // Keeps host, port and file (path plus query) but drops the part after #. An unknown
            // protocol gives null.
            return new URL(protocol, url.getHost(), url.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * "" for a URL on its scheme's default port, otherwise the port formatted with format.
     */
    public static String formatPortIfNotDefault(URL url, String format) {
        int port = url.getPort();
        return port == -1 || port == url.getDefaultPort() ? "" : String.format(format, port);
    }

    /**
     * Percent-encodes, as UTF-8, every character that may not stand in a URI (spaces, non-ASCII
     * letters...). Reserved characters and existing %XX escapes are kept.
     */
    public static String encodeURL(String url) {
        final String allowed = "-._~:/?#[]@!$&'()*+,;=";
        StringBuilder result = new StringBuilder();
        // Works on UTF-8 bytes, so "é" (bytes C3 A9) becomes "%C3%A9".
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xFF widens each byte to 0 to 255. Non-ASCII bytes then fail the c < 0x80 test
            // and are always escaped.
            char c = (char) (bytes[i] & 0xFF);
            // A "%" is kept only when two hex digits follow it. A lone "%" or "%zz" gets its "%"
            // escaped to "%25".
            boolean isEscape = c == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
            if (c < 0x80 && (Character.isLetterOrDigit(c) || allowed.indexOf(c) >= 0 || isEscape)) {
                result.append(c);
            } else {
                result.append(String.format("%%%02X", (int) c));
            }
        }
        return result.toString();
    }

    /**
     * Compares two URLs ignoring case and one trailing slash.
     */
    public static boolean equalsIgnoreCaseUrls(String first, String second) {
        return cutLastSlash(first).equalsIgnoreCase(cutLastSlash(second));
    }

    private static String cutLastSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * "yes" and "true" in any case give true, anything else false (as JsonUtils.booleanFromString).
     */
    public static boolean yesOrTrue(String value) {
        // A null value throws NullPointerException.
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
    }

    /**
     * A colour such as "#RRGGBB", "#AARRGGBB" or a colour name; none when Android cannot parse it.
     */
    public static Option<Integer> parseColor(String color) {
        try {
            return Option.some(Color.parseColor(color));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return Option.none();
        }
    }

    public static Option<Integer> optColor(String color) {
        return parseColor(color);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] jsonArrayToNative(Class<T> elementClass, JSONArray array) throws JSONException {
        // The array's runtime component type is elementClass, so the unchecked cast holds. An
        // element of another class, including JSONObject.NULL unless elementClass is Object, makes
        // cast throw ClassCastException.
        T[] result = (T[]) Array.newInstance(elementClass, array.length());
        for (int i = 0; i < array.length(); i++) {
            result[i] = elementClass.cast(array.get(i));
        }
        return result;
    }

    /**
     * The root element of the XML read from the stream, or none when it cannot be parsed.
     */
    public static Option<Element> readXmlDocument(InputStream stream) {
        try {
            // Any failure, from parser setup to malformed XML or a read error, is logged and gives
            // none. The stream is not closed here, so the caller keeps ownership of it.
            return Option.some(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement());
        } catch (Exception e) {
            e.printStackTrace();
            return Option.none();
        }
    }

    /**
     * Throws IllegalArgumentException for a language the portal's mobile pages are not asked in.
     */
    public static String languageCodeFromAndroidToBitrixMobile(String androidLanguage) {
        String language = BITRIX_MOBILE_LANGUAGES.get(androidLanguage);
        if (language == null) {
            throw new IllegalArgumentException(String.format("unsupported language '%s'", androidLanguage));
        }
        return language;
    }

    /**
     * Value of the MOBILE_SCREEN_CATEGORY cookie for a Configuration.SCREENLAYOUT_SIZE_* value.
     */
    public static String getCookieValueForScreenSizeConfiguration(int screenSizeConfiguration) {
        switch (screenSizeConfiguration) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "x-large";
            // Other sizes, normal and undefined among them, give "default".
            default:
                return "default";
        }
    }

    /**
     * The message to show for a response of the checkout request.
     */
    public static int getAuthorizationResponseMessage(Authorization.Response response) {
        switch (response.responseStatus) {
            case Success:
                return R.string.success_auth_message;
            case StatusFail:
                return R.string.auth_error_status_fail;
            case NotPortal:
                return R.string.auth_error_not_portal;
            case NotAuthData:
                return R.string.auth_error_not_auth_data;
            case UriFormatNotSupported:
                return R.string.auth_error_uri_format_not_supported;
            case NoConnection:
                return R.string.auth_error_no_connection;
            case NotExecutedRequest:
                return R.string.auth_error_not_executed_request;
            case WrongCordovaVersion:
                return R.string.auth_error_wrong_cordova_version;
            case UntrustedCertificate:
                return R.string.auth_error_untrusted_certificate;
            // Any status not listed above gives the unknown-response message.
            default:
                return R.string.auth_error_unknown_server_response;
        }
    }

    public static boolean getResourceBoolean(int id) {
        // Reads AppActivity.instance directly, so it needs the activity to be set.
        return AppActivity.instance.getResources().getBoolean(id);
    }

    /**
     * Id of the drawable resource with this name, 0 when there is none.
     */
    public static int getIconResource(String name) {
        // The name is looked up at run time, e.g. "ic_menu" gives the id of R.drawable.ic_menu
        // when that drawable exists.
        return AppActivity.instance.getResources().getIdentifier(name, "drawable", AppActivity.instance.getPackageName());
    }

    public static ViewGroup getAppTopMostViewGroup() {
        return AppActivity.instance.topmost();
    }

    /**
     * Covers the app with the modal progress overlay; back presses are ignored while it shows.
     */
    public static void showOperationProgress() {
        TopmostFragments.show(OperationProgressFragment.class);
    }

    public static void hideOperationProgress() {
        // Removes the overlay by the same fragment class that showOperationProgress showed.
        TopmostFragments.remove(OperationProgressFragment.class);
    }
}
