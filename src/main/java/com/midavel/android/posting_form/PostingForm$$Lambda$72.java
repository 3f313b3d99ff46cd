/*
 * Dialog button listener tied to one PostingForm. Each click passes the dialog and the button
 * index to that form's _lambda$null$1.
 */
package com.midavel.android.posting_form;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$72 implements DialogInterface.OnClickListener {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$72(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    private static DialogInterface.OnClickListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$72(postingForm);
    }

    /**
     * A new instance is made on every call because the form is captured, unlike the shared
     * stateless dialog listeners.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$72(postingForm);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$null$1(dialogInterface, i);
    }
}
