/*
 * Static store of badge counts keyed by badge code; each update also posts a BadgeButtonUpdated
 * event.
 */
package com.midavel.android.buttons;

import com.midavel.android.plugin.JavascriptEventModule;

import java.util.HashMap;

public class BadgeList {
    private static HashMap<String, Integer> badgeList = new HashMap<>();

    public static void updateBadgeList(String key, int badgeValue) {
        badgeList.put(key, badgeValue);

        JavascriptEventModule.events.post(new BadgeButtonUpdated(key, badgeValue));
    }

    public static int getBadgeValue(String key) {
        Integer value = badgeList.get(key);
        // An unknown key reads as 0, which hides the badge.
        return value != null ? value : 0;
    }
}
