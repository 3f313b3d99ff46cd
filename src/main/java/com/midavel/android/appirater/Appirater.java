/*
 * Counts launches in a private SharedPreferences file and shows a three-button rating dialog once
 * the launch count and the time since the first counted launch both reach their limits.
 * appLaunched is the only entry point. It raises the stored count, keeps the first-launch time,
 * and calls showRateDialog when both limits are met. The dialog's buttons then either set the
 * dontShowAgain flag or reset the count and start time. All state lives in the three preference
 * keys, so it survives restarts.
 */
package com.midavel.android.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.midavel.android.R;

/**
 * "Rate this app" prompter. It counts launches from the first one on, and once the app has been
 * launched often enough over enough days it asks the user to rate it in the store. The answer
 * "later" starts the count again; "rate" and "no" end the prompting for good.
 */
public final class Appirater {
    private static final String PREFERENCES_NAME = "appirater";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static final String KEY_DONT_SHOW_AGAIN = "dontShowAgain";

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;
    /**
     * Long arithmetic; multiplied by DAYS_UNTIL_PROMPT it gives 3 * 86,400,000 = 259,200,000 ms,
     * the wait compared in appLaunched.
     */
    private static final long MILLISECONDS_PER_DAY = 24L * 60 * 60 * 1000;

    private Appirater() {
    }

    /**
     * Call once per launch with the activity that may show the dialog.
     */
    public static void appLaunched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, nothing is read or written on later launches.
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        // On the first launch the count goes from the default 0 to 1 and the time defaults to now.
        // That launch therefore fixes the start of the waiting period, and later launches read it
        // back unchanged.
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunchTime = preferences.getLong(KEY_FIRST_LAUNCH_TIME, now);
        preferences.edit()
                .putInt(KEY_LAUNCH_COUNT, launchCount)
                .putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime)
                .apply();

        // Both limits must hold: 7 launches within 2 days show nothing. The count is never reset
        // here, so every qualifying launch shows the dialog again until a button is pressed; a
        // dialog closed with back changes nothing.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now - firstLaunchTime >= DAYS_UNTIL_PROMPT * MILLISECONDS_PER_DAY) {
            showRateDialog(context, preferences);
        }
    }

    private static void showRateDialog(Context context, SharedPreferences preferences) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.appirater_title, appName))
                .setMessage(context.getString(R.string.appirater_message, appName))
                .setPositiveButton(context.getString(R.string.appirater_rate, appName), (dialog, which) -> {
                    // The flag is written before leaving for the store, so coming back to the app
                    // does not prompt again.
                    preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    openStorePage(context);
                })
                .setNeutralButton(R.string.appirater_rate_later, (dialog, which) ->
                        // counting starts again from this launch
                        preferences.edit()
                                .putInt(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
                                .apply())
                .setNegativeButton(R.string.appirater_cancel, (dialog, which) ->
                        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply())
                .show();
    }

    /**
     * The store app opens this link when it is installed, a browser otherwise.
     */
    private static void openStorePage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }
}
