/*
 * Wraps a single SelectDialogFragment created with the controller and reused for every show and
 * hide. show passes the picker settings through to the dialog, adding the stored activity.
 */
package com.midavel.android.controllers;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.midavel.android.dialogs.SelectDialogFragment;
import com.midavel.tools.functional.Fn;

public class JsSelectPickerController {
    private final FragmentActivity activity;
    private final SelectDialogFragment selectDialogFragment;

    public JsSelectPickerController(FragmentActivity activity) {
        this.activity = activity;
        // One dialog instance per controller means hide always acts on the same fragment that show
        // used.
        this.selectDialogFragment = new SelectDialogFragment();
    }

    public void show(boolean multiple, String[] pickerValues,
                     String[] pickerIdsAndDefaultValue, Handler handler,
                     Fn.VoidUnary<String[]> onClose) {
        selectDialogFragment.show(multiple, pickerValues, pickerIdsAndDefaultValue, activity, handler, onClose);
    }

    public void hide() {
        selectDialogFragment.hide();
    }
}
