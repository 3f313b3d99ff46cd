/*
 * Tests the push listener's onMessageReceived directly on a Robolectric-built service. Each test
 * feeds it Bundles built by message(), with contentText, contentTitle and messageParams, and reads
 * the posted notifications back through the shadow NotificationManager. The first test checks the
 * title, the author-prefixed text and the MainActivity intent. The second checks that the id
 * inside messageParams keys each notification: a repeat id replaces the earlier one, and a repeat
 * with empty text removes it.
 */
package ru.rensatix.inglot.com.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.midavel.android.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private NotificationListener listener;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The static is cleared before every test so that no earlier test's value leaks in. With
        // it null, the first test expects app_was_running to be false.
        AppActivity.instance = null;
        // setupService creates the service and runs its onCreate, as the system would before any
        // message arrives.
        listener = Robolectric.setupService(NotificationListener.class);
        notifications = shadowOf((NotificationManager) listener.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageMakesNotificationOpeningMainActivity() {
        // messageParams is a JSON string whose id keys the notification and whose authorName
        // prefixes the text.
        String params = "{\"id\":\"msg-7\",\"authorName\":\"Anna\"}";
        listener.onMessageReceived("sender", message("Hello", "Chat", params));

        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Chat", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the author, a colon and the message: "Anna" and "Hello" give "Anna: Hello".
        assertEquals("Anna: Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The shadow exposes the Intent the PendingIntent wraps, so its component and extras can
        // be checked.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The params reach the activity unchanged, as the same string.
        assertEquals(params, target.getStringExtra("messageParams"));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // The default here is true, so reading false proves the extra was set to false and not
        // just left out.
        assertFalse(target.getBooleanExtra("app_was_running", true));
    }

    @Test
    public void messageWithSameIdReplacesOrRemovesEarlierNotification() {
        listener.onMessageReceived("sender", message("First", "", "{\"id\":\"msg-1\"}"));
        listener.onMessageReceived("sender", message("Other", "", "{\"id\":\"msg-2\"}"));
        // Different ids give separate notifications: msg-1 and msg-2 make two.
        assertEquals(2, notifications.size());

        listener.onMessageReceived("sender", message("Second", "", "{\"id\":\"msg-1\"}"));
        // The count stays at 2 because the second msg-1 replaced the first in place.
        assertEquals(2, notifications.size());
        assertEquals(0, countWithText("First"));
        assertEquals(1, countWithText("Second"));
        // No title given: the default one.
        assertEquals("Bitrix", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Without text the message only takes back what was shown under its id.
        listener.onMessageReceived("sender", message("", "", "{\"id\":\"msg-1\"}"));
        // The empty-text msg-1 removes its notification, so two become one, and only msg-2's
        // remains.
        assertEquals(1, notifications.size());
        assertEquals(1, countWithText("Other"));
    }

    /**
     * String.valueOf turns a missing text into "null", so a notification without text never
     * matches a real text, and the loop cannot throw.
     */
    private int countWithText(String text) {
        int count = 0;
        for (Notification notification : notifications.getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each key is always set; an empty string stands for "none", as in the empty title and text
     * above.
     */
    private static Bundle message(String text, String title, String params) {
        Bundle data = new Bundle();
        data.putString("contentText", text);
        data.putString("contentTitle", title);
        data.putString("messageParams", params);
        return data;
    }
}
