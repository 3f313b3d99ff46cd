/*
 * Keeps one network account's login, password and name in a private SharedPreferences file. Saving
 * and deleting both write all three keys, and reads give back empty strings for missing keys. As a
 * result, a deleted account and one that was never saved look the same to getCredentials and
 * isAccountExist.
 */
package com.midavel.android.accounts;

import android.content.Context;
import android.content.SharedPreferences;

public class NetworkAccountsStorage {
    private final static String FILENAME = "NetworkAccount";
    private final static String LOGIN_KEY = "NetworkLogin";
    private final static String PASSWORD_KEY = "NetworkPassword";
    private final static String NAME_KEY = "NetworkName";

    public static void saveCredentials(Context context, String login, String password, String name) {
        SharedPreferences prefs = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(LOGIN_KEY, login);
        editor.putString(PASSWORD_KEY, password);
        editor.putString(NAME_KEY, name);

        editor.apply();
    }

    public static void deleteCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Empty strings are written instead of removing the keys, which has the same effect on
        // readers because their default is also the empty string.
        editor.putString(LOGIN_KEY, "");
        editor.putString(PASSWORD_KEY, "");
        editor.putString(NAME_KEY, "");

        editor.apply();
    }

    public static String[] getCredentials(Context context) {
        // The slots are fixed: 0 is the login, 1 the password and 2 the name.
        String[] account = new String[3];

        SharedPreferences prefs = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        account[0] = prefs.getString(LOGIN_KEY, "");
        account[1] = prefs.getString(PASSWORD_KEY, "");
        account[2] = prefs.getString(NAME_KEY, "");

        return account;
    }

    public static boolean isAccountExist(Context context) {
        String[] account = getCredentials(context);
        // A stored name alone does not count; the login or the password must be non-empty.
        return !account[0].isEmpty() || !account[1].isEmpty();
    }
}
