/*
 * Keeps the params of tapped push messages in static fields shared by the whole app: the latest
 * message for page scripts, plus one slot per delivery mode waiting to be opened. put always
 * updates lastPushData and fills either the immediate or the postponed slot. processImmediate and
 * processPostponed each take their own slot, empty it and open the message, so a queued message
 * opens at most once. Only lastPushData is volatile; the two slots are plain static fields.
 */
package com.midavel.android;

import com.midavel.android.utils.PageUtils;
import com.midavel.android.web.WebViewPage;

import org.json.JSONObject;

/**
 * Holds the message of the last tapped push notification and opens its target. A message that
 * arrives while the app was not running waits until the menu page has loaded (processPostponed);
 * otherwise it is opened on the next resume (processImmediate).
 */
public final class PushNotifications {
    /**
     * Given to page JS through getLastNotification until the app is paused.
     */
    private static volatile JSONObject lastPushData = null;
    private static JSONObject immediate = null;
    private static JSONObject postponed = null;

    private PushNotifications() {
    }

    /**
     * A second put before its slot is processed replaces the earlier message, which is then never
     * opened.
     */
    public static void put(JSONObject messageParams, boolean postpone) {
        lastPushData = messageParams;
        if (postpone) {
            postponed = messageParams;
        } else {
            immediate = messageParams;
        }
    }

    public static void processImmediate() {
        JSONObject messageParams = immediate;
        // The slot is emptied before open runs, so even if open throws, a later call will not open
        // the same message again.
        immediate = null;
        open(messageParams);
    }

    public static void processPostponed() {
        JSONObject messageParams = postponed;
        postponed = null;
        open(messageParams);
    }

    public static JSONObject getLastNotificationData() {
        return lastPushData;
    }

    public static void clearLastPushData() {
        lastPushData = null;
    }

    /**
     * Only an "openUrl" action opens a page; any other message is left to the pages, which read it
     * with getLastNotification.
     */
    private static void open(JSONObject messageParams) {
        if (messageParams == null) {
            return;
        }
        AppActivity activity = AppActivity.instance;
        JSONObject action = messageParams.optJSONObject("action");
        // The action name is matched ignoring case, so "OpenURL" also opens; a missing name reads
        // as "" and opens nothing.
        if (action != null && action.optString("name", "").equalsIgnoreCase("openUrl")) {
            JSONObject params = action.optJSONObject("params");
            // A message without params, or whose params PageUtils cannot turn into a page, opens
            // nothing.
            WebViewPage page = params != null ? PageUtils.createPageFromPush(activity, params) : null;
            if (page != null) {
                activity.getNavigator().addPage(page);
            }
        }
    }
}
