/*
 * Adapts a PostingForm to FluentTextWatcher.OnAfterChangeWatcher, forwarding each Editable from
 * afterTextChanged to the form's _lambda$onViewCreated$14; a new adapter is built per
 * lambdaFactory$ call.
 */
package com.midavel.android.posting_form;

import android.text.Editable;

import com.midavel.android.text.FluentTextWatcher;

final /* synthetic */ class PostingForm$$Lambda$17 implements FluentTextWatcher.OnAfterChangeWatcher {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$17(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.midavel.android.text.FluentTextWatcher.OnAfterChangeWatcher
    public void afterTextChanged(Editable editable) {
        // The same Editable object is passed on rather than a copy, so any change the form makes
        // to it changes the watched text.
        this.arg$1._lambda$onViewCreated$14(editable);
    }

    private static FluentTextWatcher.OnAfterChangeWatcher get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$17(postingForm);
    }

    public static FluentTextWatcher.OnAfterChangeWatcher lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$17(postingForm);
    }
}
