// Stand-in for the VK SDK's VKSdk: the VK SDK is not served here and there is no VK app on this host.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Authorization results come back as the activity result for VK_SDK_REQUEST_CODE (passed on by
 * VKUIHelper.onActivityResult). There is no VK app or VK sign-in screen here, so each
 * authorization ends in the listener's onAccessDenied.
 */
public final class VKSdk {

    /** Request code of the sign-in screen's result, as AuthActivity.onActivityResult expects it. */
    public static final int VK_SDK_REQUEST_CODE = 61992;

    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        // No VK sign-in screen can be started: the authorization ends as a cancelled result.
        processActivityResult(VK_SDK_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    public static void logout() {
        accessToken = null;
    }

    static void processActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VK_SDK_REQUEST_CODE && listener != null) {
            listener.onAccessDenied(new VKError(VKError.VK_CANCELED));
        }
    }
}
