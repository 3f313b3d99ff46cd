/*
 * Keeps, in a private preferences file, a set of shown notification ids for each server message
 * id. appendNotificationId adds one id per shown notification. checkRemovedNotifications later
 * reads the "id" of an incoming message, cancels every notification stored under it and drops the
 * entry. Both methods share the file only through prefs(), so the stored key is the tagged id
 * itself.
 */
package com.midavel.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which notifications were shown for each server message id ("id" of the message
 * params), so that a later push with the same id removes them.
 */
public class NotificationsPrefs {

    private static final String PREFS_NAME = "NotificationsPrefs";

    public static void appendNotificationId(Context context, String taggedId, String notificationId) {
        // Without a server id nothing can refer to the notification later.
        if (taggedId.isEmpty()) return;

        SharedPreferences prefs = prefs(context);
        // The set that getStringSet returns must not be modified, so the ids are copied into a new
        // HashSet before the add. Adding an id that is already there leaves the set unchanged.
        Set<String> ids = new HashSet<>(prefs.getStringSet(taggedId, new HashSet<>()));
        ids.add(notificationId);
        prefs.edit().putStringSet(taggedId, ids).apply();
    }

    /** Cancels the notifications stored under the message's id and forgets them. */
    public static void checkRemovedNotifications(Context context, JSONObject message) {
        // A message without "id", or with an empty one, is ignored, just as appendNotificationId
        // ignores an empty tagged id.
        String taggedId = message.optString("id", "");
        if (taggedId.isEmpty()) return;

        SharedPreferences prefs = prefs(context);
        // A null default tells "never stored" apart from an empty set and returns early without
        // touching the notification manager.
        Set<String> ids = prefs.getStringSet(taggedId, null);
        if (ids == null) return;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        for (String id : ids) {
            // Ids are stored as decimal strings of the int notification ids passed to cancel.
            notificationManager.cancel(Integer.parseInt(id));
        }
        // The entry is removed once its notifications are cancelled, so a second message with the
        // same id cancels nothing.
        prefs.edit().remove(taggedId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
