/*
 * Connects a click on a DiskFileStyle to a static RichEditText helper, which also gets the
 * Attachments captured when the listener was built. Each lambdaFactory$ call creates a new
 * listener bound to the Attachments it was given.
 */
package com.midavel.android.posting_form.richedit;

import android.view.View;

import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.DiskFileStyle;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$46 implements DiskFileStyle.OnClickListener {
    /**
     * Set once in the constructor. It is passed first on every click, so each listener acts on the
     * Attachments it was built with.
     */
    private final Attachments arg$1;

    private RichEditText$$Lambda$46(Attachments attachments) {
        this.arg$1 = attachments;
    }

    private static DiskFileStyle.OnClickListener get$Lambda(Attachments attachments) {
        return new RichEditText$$Lambda$46(attachments);
    }

    public static DiskFileStyle.OnClickListener lambdaFactory$(Attachments attachments) {
        return new RichEditText$$Lambda$46(attachments);
    }

    @LambdaForm$Hidden
    public void onClick(View view, DiskFileStyle diskFileStyle) {
        // Passes the captured Attachments, the clicked View and the DiskFileStyle, in that order,
        // to _lambda$null$14.
        RichEditText._lambda$null$14(this.arg$1, view, diskFileStyle);
    }
}
