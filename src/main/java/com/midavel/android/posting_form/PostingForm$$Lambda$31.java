/*
 * Adapts a PostingForm to RichEditText.KeyPreImeChange, forwarding each onKeyPreIme key code and
 * KeyEvent to the form's _lambda$onViewCreated$22.
 */
package com.midavel.android.posting_form;

import android.view.KeyEvent;

import com.midavel.android.posting_form.richedit.RichEditText;

final /* synthetic */ class PostingForm$$Lambda$31 implements RichEditText.KeyPreImeChange {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$31(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.midavel.android.posting_form.richedit.RichEditText.KeyPreImeChange
    public void onKeyPreIme(int i, KeyEvent keyEvent) {
        // The hook is void, so nothing here can report the key as consumed the way the boolean of
        // View.onKeyPreIme does.
        this.arg$1._lambda$onViewCreated$22(i, keyEvent);
    }

    private static RichEditText.KeyPreImeChange get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$31(postingForm);
    }

    public static RichEditText.KeyPreImeChange lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$31(postingForm);
    }
}
