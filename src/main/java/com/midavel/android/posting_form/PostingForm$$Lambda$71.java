/*
 * Stateless dialog button listener that passes the dialog and the pressed button index to the
 * static PostingForm._lambda$null$0.
 */
package com.midavel.android.posting_form;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$71 implements DialogInterface.OnClickListener {
    /**
     * Shared single instance, since the listener captures nothing.
     */
    private static final PostingForm$$Lambda$71 instance = new PostingForm$$Lambda$71();

    private PostingForm$$Lambda$71() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        PostingForm._lambda$null$0(dialogInterface, i);
    }
}
