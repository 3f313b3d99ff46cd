/*
 * Stateless dialog button listener that forwards the dialog and the clicked button index to the
 * static PostingForm._lambda$null$3.
 */
package com.midavel.android.posting_form;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$68 implements DialogInterface.OnClickListener {
    /**
     * With no captured state, a single shared instance is returned by every lambdaFactory$ call.
     */
    private static final PostingForm$$Lambda$68 instance = new PostingForm$$Lambda$68();

    private PostingForm$$Lambda$68() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        PostingForm._lambda$null$3(dialogInterface, i);
    }
}
