/*
 * Attachments.OnPanelVisibilityListener bound to a PostingForm and an ImageView: each visibility
 * change calls the form's _lambda$initializeAttachments$28 with that ImageView and the new flag. A
 * fresh listener is made on each lambdaFactory$ call.
 */
package com.midavel.android.posting_form;

import android.widget.ImageView;

final /* synthetic */ class PostingForm$$Lambda$35 implements Attachments.OnPanelVisibilityListener {
    private final PostingForm arg$1;
    private final ImageView arg$2;

    private PostingForm$$Lambda$35(PostingForm postingForm, ImageView imageView) {
        this.arg$1 = postingForm;
        this.arg$2 = imageView;
    }

    @Override // com.midavel.android.posting_form.Attachments.OnPanelVisibilityListener
    public void onPanelVisibilityChanged(boolean z) {
        // The ImageView comes first and the boolean z second, matching the parameter order of the
        // form method.
        this.arg$1._lambda$initializeAttachments$28(this.arg$2, z);
    }

    private static Attachments.OnPanelVisibilityListener get$Lambda(PostingForm postingForm, ImageView imageView) {
        return new PostingForm$$Lambda$35(postingForm, imageView);
    }

    public static Attachments.OnPanelVisibilityListener lambdaFactory$(PostingForm postingForm, ImageView imageView) {
        return new PostingForm$$Lambda$35(postingForm, imageView);
    }
}
