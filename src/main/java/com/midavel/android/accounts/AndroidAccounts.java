/*
 * Registers an account with the Android account manager and prepares it for contact and calendar
 * sync. The account name is built from the server host and login, and the server URL, login, name
 * and type go into the account's user data. Sync is then turned on for both sync authorities, with
 * periodic intervals read from the default preferences. Last, the per-account preference files
 * holding stored sync state are emptied so the new account starts without it.
 */
package com.midavel.android.accounts;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.midavel.android.R;

import java.net.MalformedURLException;
import java.net.URL;

public class AndroidAccounts {
    public static void add(Context context, String accountType, String host, String login, String password) {
        try {
            //We have to specify unique account name for Android API, but we do not have to expose it to common user
            URL url = new URL(host);
            String androidAccountName = url.getHost() + "/" + login;

            android.accounts.Account androidAccount = new android.accounts.Account(androidAccountName, accountType);
            Bundle userData = new Bundle();
            userData.putString("server", host);
            userData.putString("username", login);
            userData.putString("authAccount", androidAccountName);
            userData.putString("accountType", accountType);
            AccountManager accountManager = AccountManager.get(context);
            // The password is stored through the account manager, and the user data bundle keeps
            // the full server URL alongside the login.
            accountManager.addAccountExplicitly(androidAccount, password, userData);

            String calendarProvider = context.getString(R.string.sync_calendar_authority);
            String addressBookProvider = context.getString(R.string.sync_contacts_authority);

            //enable Sync
            ContentResolver.setIsSyncable(androidAccount, addressBookProvider, 1);
            ContentResolver.setIsSyncable(androidAccount, calendarProvider, 1);
            ContentResolver.setSyncAutomatically(androidAccount, addressBookProvider, true);
            ContentResolver.setSyncAutomatically(androidAccount, calendarProvider, true);

            // set periodic sync intervals
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The defaults are in seconds: one hour for calendars and one day for contacts. Stored
            // values must be whole numbers, or Long.valueOf throws NumberFormatException, which
            // the catch below does not handle.
            String calendarPeriodicSync = preferences.getString("key_calendar_sync_period", "3600");
            String addressBookPeriodicSync = preferences.getString("key_contact_sync_period", "86400");

            Long addressBookPeriodicSyncValue = Long.valueOf(addressBookPeriodicSync);
            Long calendarPeriodicSyncValue = Long.valueOf(calendarPeriodicSync);
            ContentResolver.addPeriodicSync(androidAccount, addressBookProvider, new Bundle(), addressBookPeriodicSyncValue);
            ContentResolver.addPeriodicSync(androidAccount, calendarProvider, new Bundle(), calendarPeriodicSyncValue);

            //Reset synchronization information
            String addressBookTag = "BXCardDav/" + androidAccountName;
            // Every slash becomes an underscore, so "BXCardDav/example.com/user" becomes
            // "BXCardDav_example.com_user" and can be used as a preferences file name.
            addressBookTag = addressBookTag.replaceAll("/", "_");
            SharedPreferences addressBookSyncPreferences = context.getSharedPreferences(addressBookTag, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = addressBookSyncPreferences.edit();
            editor.clear();
            // commit writes synchronously, so the cleared state is on disk before the calendar
            // file is handled and before the method returns.
            editor.commit();

            String calendarTag = "BXCalDav/" + androidAccountName;
            calendarTag = calendarTag.replaceAll("/", "_");
            SharedPreferences calendarSyncPreferences = context.getSharedPreferences(calendarTag, Context.MODE_PRIVATE);
            editor = calendarSyncPreferences.edit();
            editor.clear();
            editor.commit();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
