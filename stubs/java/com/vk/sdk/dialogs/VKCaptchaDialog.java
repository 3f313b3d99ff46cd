// Stand-in for the VK SDK's VKCaptchaDialog: the VK SDK is not served here.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

/**
 * No VK request is sent from here, so no captcha image comes with the error: the dialog only tells
 * that VK asked for one.
 */
public class VKCaptchaDialog {

    private final VKError captchaError;

    public VKCaptchaDialog(VKError captchaError) {
        this.captchaError = captchaError;
    }

    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("VK")
                .setMessage("VK asks for a captcha (error " + captchaError.errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
