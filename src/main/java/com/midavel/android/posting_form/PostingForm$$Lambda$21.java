/*
 * Runnable that holds one View and, when run, passes it to the static
 * PostingForm._lambda$onViewCreated$18; no form instance is captured.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$21 implements Runnable {
    /**
     * Fixed at construction, so every run uses this same view.
     */
    private final View arg$1;

    private PostingForm$$Lambda$21(View view) {
        this.arg$1 = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        PostingForm._lambda$onViewCreated$18(this.arg$1);
    }

    private static Runnable get$Lambda(View view) {
        return new PostingForm$$Lambda$21(view);
    }

    public static Runnable lambdaFactory$(View view) {
        return new PostingForm$$Lambda$21(view);
    }
}
