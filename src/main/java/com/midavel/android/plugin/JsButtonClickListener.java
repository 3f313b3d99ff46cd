/*
 * Android click listener that ties a button's ButtonSetting to a WebViewFragment; on each click it
 * passes the setting, the fragment and the clicked view to _lambda$createJsButtonHandler$32.
 */
package com.midavel.android.plugin;

import android.view.View;

import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.web.WebViewFragment;

import java.lang.invoke.LambdaForm$Hidden;

final class JsButtonClickListener implements View.OnClickListener {
    /**
     * Both fields are fixed per listener, so buttons with different settings or fragments each
     * need their own instance.
     */
    private final ButtonSetting setting;
    private final WebViewFragment fragment;

    private JsButtonClickListener(ButtonSetting setting, WebViewFragment fragment) {
        this.setting = setting;
        this.fragment = fragment;
    }

    private static View.OnClickListener newInstance(ButtonSetting setting, WebViewFragment fragment) {
        return new JsButtonClickListener(setting, fragment);
    }

    public static View.OnClickListener lambdaFactory$(ButtonSetting setting, WebViewFragment fragment) {
        return new JsButtonClickListener(setting, fragment);
    }

    /**
     * The clicked View is forwarded exactly as the framework supplies it, so a listener attached
     * to several views reports which one was tapped.
     */
    @LambdaForm$Hidden
    @Override
    public void onClick(View view) {
        BitrixMobile._lambda$createJsButtonHandler$32(setting, fragment, view);
    }
}
