/*
 * Plain Serializable record read from the old account file. Its field names and types must stay
 * unchanged for old files to deserialize.
 */
package com.midavel.android.accounts;

import java.io.Serializable;
import java.net.URL;

/**
 * Account record of the old account file format (a serialized AccountsArray). It is only read, and
 * converted with new UserAccount(Account).
 */
public class Account implements Serializable {
    public URL serverUrl;
    public String login;
    public String password;
    public URL avatarUrl;
    public String pushNotificationId;
}
