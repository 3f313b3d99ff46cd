/*
 * Factory bound to one AppActivity, obtained through with(). It builds standard page buttons by
 * filling a ButtonSetting and passing it to CustomButtonFactory.
 */
package com.midavel.android.buttons;

import android.graphics.BitmapFactory;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;

/**
 * Standard buttons of an activity's pages.
 */
public class Buttons {

    private final AppActivity activity;

    private Buttons(AppActivity activity) {
        this.activity = activity;
    }

    public static Buttons with(AppActivity activity) {
        return new Buttons(activity);
    }

    /**
     * An icon button with the close_page icon. The caller sets what a click does.
     */
    public View createPageCloseButton() {
        final ButtonSetting closeButtonSettings = new ButtonSetting();
        // Only the icon is set; text, action, callback, badge and position stay null, so the
        // factory receives a bare icon button in the normal format.
        closeButtonSettings.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_page);
        return new CustomButtonFactory(activity).getButtonFromSettings(closeButtonSettings);
    }
}
