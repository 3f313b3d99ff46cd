/*
 * Holds one user's connection to a server: authorization type, server URL, credentials, avatar,
 * push notification ID, and the last menu and content pages opened. Identity is the server URL
 * plus the login. equals and hashCode both compare the URL string with one trailing slash removed,
 * so they stay consistent when accounts are used as map keys. The avatar, push ID and page URLs
 * are filled from an authorization response through updateFromAuthorizationResponse.
 */
package com.midavel.android.accounts;

import com.midavel.android.Utils;
import com.midavel.android.app.SiteMap;
import com.midavel.android.auth.Authorization;
import com.midavel.android.helpers.UrlRecognizer;

import java.net.URL;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserAccount {
    /**
     * Type of authorization used in this account
     */
    public Authorization.AuthType accountType = null;

    /**
     * Link at bitrix24 server
     */
    public URL serverUrl = null;

    /**
     * The registered user's login
     */
    public String login = null;

    /**
     * The registered user's password
     */
    public String password = null;

    /**
     * The link at the user's avatar
     */
    public URL avatarUrl = null;

    /**
     * Notification ID for receiving push notifications
     */
    public String pushNotificationId = null;

    /**
     * The last link to the menu's page being opened
     */
    public String lastMenuPageUrl = null;

    /**
     * The last link to the internal content's page being opened
     */
    public String lastContentPageUrl = null;

    /**
     * Did we ask user for synchronize his android contacts?
     */
    public boolean askedForAndroidContactsSync = false;

    //PRIVATE CONSTRUCTOR
    private UserAccount() {
    }

    /**
     * This is the only constructor that sets accountType; the others leave it null.
     */
    public UserAccount(Authorization.AuthType accountType,
                       URL siteUrl, String login, String password) {
        this.accountType = accountType;
        this.serverUrl = siteUrl;
        this.login = login;
        this.password = password;
    }

    public UserAccount(URL siteUrl, String login, String password) {
        this.serverUrl = siteUrl;
        this.login = login;
        this.password = password;
    }

    /**
     * Copies only the server URL, credentials, avatar URL and push notification ID from the given
     * account, so accountType and the page URLs stay null.
     */
    public UserAccount(Account account) {
        this(account.serverUrl, account.login, account.password);
        this.avatarUrl = account.avatarUrl;
        this.pushNotificationId = account.pushNotificationId;
    }

    //OVERRIDES EQUALS/HASHCODE
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof UserAccount) {
            UserAccount other = (UserAccount) object;
            if (cutLastSlashFromUrl(serverUrl).equals(cutLastSlashFromUrl(other.serverUrl))
                    && login.equals(other.login))
                result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, with the same slash trimming, so equal
        // accounts hash alike.
        HashCodeBuilder toRet = new HashCodeBuilder();
        toRet.append(cutLastSlashFromUrl(serverUrl));
        toRet.append(login);
        return toRet.toHashCode();
    }

    @Override
    public String toString() {
        return String.format("\"%s\" at \"%s\" via \"%s\"%s", login, serverUrl.getHost(), serverUrl.getProtocol().toUpperCase(),
                Utils.formatPortIfNotDefault(serverUrl, " (port %s)"));
    }

    public URL getAuthorizationUrl() {
        return Utils.appendUrlPath(serverUrl, Utils.getCheckoutUrlPath());
    }

    public String getServerWithPort() {
        return String.format("%s%s", serverUrl.getHost(), Utils.formatPortIfNotDefault(serverUrl, ":%s"));
    }

    /**
     * serverUrl must already be set, because it is the base for the avatar URL and for both page
     * URLs taken from the response's site map.
     */
    public void updateFromAuthorizationResponse(Authorization.Response response) {
        this.avatarUrl = Authorization.getAvatarUrl(this.serverUrl, response);
        this.pushNotificationId = Authorization.getPushNotificationID(response);
        SiteMap map = new SiteMap(this.serverUrl, response.responseJson);
        this.lastMenuPageUrl = UrlRecognizer.getFinalURL(map.getLeft(), this.serverUrl);
        this.lastContentPageUrl = UrlRecognizer.getFinalURL(map.getMain(), this.serverUrl);
    }

    //INNER STUFF
    private String cutLastSlashFromUrl(URL url) {
        String toRet = url.toString();
        if (toRet.endsWith("/"))
            toRet = toRet.substring(0, toRet.length() - 1);
        return toRet;
    }
}
