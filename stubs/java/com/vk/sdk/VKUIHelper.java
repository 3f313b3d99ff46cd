// Stand-in for the VK SDK's VKUIHelper: the VK SDK is not served here.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/** Keeps the activity in front, on which the SDK's dialogs are shown, and passes results on. */
public final class VKUIHelper {

    private static Activity topActivity;

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        VKSdk.processActivityResult(requestCode, resultCode, data);
    }
}
