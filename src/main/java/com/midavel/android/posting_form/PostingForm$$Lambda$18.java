/*
 * Adapts a PostingForm to FluentTextWatcher.OnChangeWatcher, passing each onTextChanged call with
 * all four arguments to the form's _lambda$onViewCreated$15.
 */
package com.midavel.android.posting_form;

import com.midavel.android.text.FluentTextWatcher;

final /* synthetic */ class PostingForm$$Lambda$18 implements FluentTextWatcher.OnChangeWatcher {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$18(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.midavel.android.text.FluentTextWatcher.OnChangeWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // All four values go through unchanged and in the same order, so their meaning is whatever
        // the watcher's caller supplies.
        this.arg$1._lambda$onViewCreated$15(charSequence, i, i2, i3);
    }

    private static FluentTextWatcher.OnChangeWatcher get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$18(postingForm);
    }

    public static FluentTextWatcher.OnChangeWatcher lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$18(postingForm);
    }
}
