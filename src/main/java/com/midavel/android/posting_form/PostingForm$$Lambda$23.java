/*
 * Fn.VoidUnary bound to one TextView: apply casts its argument to String and shows it with
 * setText.
 */
package com.midavel.android.posting_form;

import android.widget.TextView;

import com.midavel.tools.functional.Fn;

final /* synthetic */ class PostingForm$$Lambda$23 implements Fn.VoidUnary {
    private final TextView arg$1;

    private PostingForm$$Lambda$23(TextView textView) {
        this.arg$1 = textView;
    }

    @Override // com.midavel.tools.functional.Fn.VoidUnary
    public void apply(Object obj) {
        // A null argument passes the cast and reaches setText as null; a non-String throws
        // ClassCastException.
        this.arg$1.setText((String) obj);
    }

    private static Fn.VoidUnary get$Lambda(TextView textView) {
        return new PostingForm$$Lambda$23(textView);
    }

    public static Fn.VoidUnary lambdaFactory$(TextView textView) {
        return new PostingForm$$Lambda$23(textView);
    }
}
