/*
 * Builds and posts Android notifications from push message bundles received through Google Cloud
 * Messaging. createNotification derives the text from the bundle and builds a notification whose
 * tap reopens the given activity with the bundle's extras. It posts the notification and records
 * its id through NotificationsPrefs under the message's id. Most fields come from the JSON string
 * under messageParams, which getMessageObject parses anew on every call. contentText and
 * contentTitle are read straight from the bundle. The static notificationId is shared by every
 * instance and advanced after each post.
 */
package com.midavel.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class BXGCMListenerService extends GcmListenerService {

    /** Id for the next notification; starts at a random value. */
    protected static int notificationId = (int) (Math.random() * Integer.MAX_VALUE);

    /** Params that accepts from server. */
    public static final String BUNDLE_KEY_MESSAGE_PARAMS = "messageParams";
    public static final String BUNDLE_KEY_APP_WAS_RUNNING = "app_was_running";

    public static Class ActivityClass;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
    }

    /**
     * Returns without posting when resolveAuthorAndMessageParameters gives an empty string.
     */
    protected void createNotification(Bundle bundle, Class targetActivityClass) {

        String text = resolveAuthorAndMessageParameters(bundle);
        // No notification is shown without text. An author name alone is not enough.
        if (text.isEmpty()) return;

        Intent intent = new Intent(this, targetActivityClass);
        // A copy of every push field becomes the intent's extras, so the opened activity sees the
        // whole message.
        intent.replaceExtras(new Bundle(bundle));

        // With SINGLE_TOP and CLEAR_TOP, an existing instance of the activity is brought to the
        // top and receives the intent instead of a new one being stacked. The MAIN action and
        // LAUNCHER category make the start look like an app launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Using the notification id as request code keeps each notification's PendingIntent
        // distinct. With FLAG_UPDATE_CURRENT, a reused code would overwrite the earlier
        // notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String contentTitle = bundle.getString("contentTitle");
        if (contentTitle == null || contentTitle.isEmpty()) {
            contentTitle = "Bitrix";
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon24)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon64))
                .setAutoCancel(true)
                .setTicker(text)
                .setContentText(text)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);

        if (isHighPriority(bundle)) {
            nb.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Big text style lets long messages expand instead of being cut to one line.
        Notification notification = new NotificationCompat.BigTextStyle(nb)
                .bigText(text)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notification);

        // Keyed by the message "id", or "" when absent, with the posted id as text.
        NotificationsPrefs.appendNotificationId(this, getTaggedId(bundle), String.valueOf(notificationId));

        // Wraps to 0 after Integer.MAX_VALUE instead of overflowing to a negative id.
        notificationId = (notificationId < Integer.MAX_VALUE) ? notificationId + 1 : 0;

    }

    /**
     * When senderName is present, senderMessage wins, falling back to plain contentText without an
     * author prefix. Otherwise the text is authorName-prefixed.
     */
    protected String resolveAuthorAndMessageParameters(Bundle bundle) {
        String senderName = getSenderName(bundle);

        String text;
        if (!senderName.isEmpty()) {
            text = getSenderMessage(bundle);
            if (text.isEmpty()) {
                text = getContentText(bundle);
            }
        } else {
            text = getTextWithAuthor(bundle);
        }

        return text;
    }

    /**
     * Example: authorName "Support" and contentText "Done" give "Support: Done". An empty author
     * gives "Done", and empty content gives "" whatever the author.
     */
    protected String getTextWithAuthor(Bundle bundle) {
        String authorName = getAuthorName(bundle);
        String contentText = getContentText(bundle);

        if (!authorName.isEmpty() && !contentText.isEmpty()) {
            contentText = authorName + ": " + contentText;
        }

        return contentText;
    }

    protected String getContentText(Bundle bundle) {
        return bundle.getString("contentText", "");
    }

    protected String getAuthorName(Bundle bundle) {
        String result = "";
        JSONObject messageParams = getMessageObject(bundle);
        // isNull is true for a missing key or JSON null, so both yield "".
        if (!messageParams.isNull("authorName")) {
            result = messageParams.optString("authorName", "");
        }

        return result;
    }

    protected String getSenderName(Bundle bundle) {
        String result = "";
        JSONObject messageParams = getMessageObject(bundle);
        if (!messageParams.isNull("senderName")) {
            result = messageParams.optString("senderName", "");
        }

        return result;
    }

    protected String getSenderMessage(Bundle bundle) {
        String result = "";
        JSONObject messageParams = getMessageObject(bundle);
        if (!messageParams.isNull("senderMessage")) {
            result = messageParams.optString("senderMessage", "");
        }

        return result;
    }

    protected String getAvatarUrl(Bundle bundle, String accountServerUrl) {
        JSONObject messageParams = getMessageObject(bundle);

        String avatarUrl = messageParams.optString("avatarUrl", "");
        if (!avatarUrl.isEmpty()) {
            if (!avatarUrl.startsWith("http://") && !avatarUrl.startsWith("https://")) {
                avatarUrl = accountServerUrl + avatarUrl;
            }
        } else {
            avatarUrl = "";
        }

        return avatarUrl;
    }

    protected String getEmail(Bundle bundle) {
        return getMessageObject(bundle).optString("email", "");
    }

    protected boolean isHighPriority(Bundle bundle) {
        return getMessageObject(bundle).optBoolean("androidHighPriority", false);
    }

    protected String getTaggedId(Bundle bundle) {
        return getMessageObject(bundle).optString("id", "");
    }

    protected String getTarget(Bundle bundle) {
        return getMessageObject(bundle).optString("target", "");
    }

    /**
     * A missing key parses as "{}". Malformed JSON is logged and replaced by an empty object, so
     * every getter then returns its default.
     */
    public JSONObject getMessageObject(Bundle bundle) {
        JSONObject messageParams;
        try {
            messageParams = new JSONObject(bundle.getString(BUNDLE_KEY_MESSAGE_PARAMS, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            messageParams = new JSONObject();
        }

        return messageParams;
    }
}
