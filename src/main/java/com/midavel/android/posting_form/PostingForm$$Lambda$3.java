/*
 * Adapts a PostingForm.OnCancelListener to Fn.VoidUnary, so code expecting a one-argument action
 * can report a cancel: apply casts the argument to JSONObject and calls onCancel with it.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$3 implements Fn.VoidUnary {
    private final PostingForm.OnCancelListener arg$1;

    private PostingForm$$Lambda$3(PostingForm.OnCancelListener onCancelListener) {
        this.arg$1 = onCancelListener;
    }

    @Override // com.midavel.tools.functional.Fn.VoidUnary
    public void apply(Object obj) {
        // A null argument reaches onCancel as null; any other non-JSONObject value throws
        // ClassCastException.
        this.arg$1.onCancel((JSONObject) obj);
    }

    private static Fn.VoidUnary get$Lambda(PostingForm.OnCancelListener onCancelListener) {
        return new PostingForm$$Lambda$3(onCancelListener);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm.OnCancelListener onCancelListener) {
        return new PostingForm$$Lambda$3(onCancelListener);
    }
}
