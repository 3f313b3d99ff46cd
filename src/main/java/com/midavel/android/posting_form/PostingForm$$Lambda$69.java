/*
 * Dialog button listener with no state that hands the dialog and the pressed button index on to
 * the static PostingForm._lambda$null$4.
 */
package com.midavel.android.posting_form;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$69 implements DialogInterface.OnClickListener {
    /**
     * Nothing is captured, so every lambdaFactory$ call returns this one instance.
     */
    private static final PostingForm$$Lambda$69 instance = new PostingForm$$Lambda$69();

    private PostingForm$$Lambda$69() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        PostingForm._lambda$null$4(dialogInterface, i);
    }
}
