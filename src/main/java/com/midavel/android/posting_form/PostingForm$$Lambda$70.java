/*
 * Connects a JSON result to a PostingForm.OnSubmitListener. The listener is captured at creation,
 * and apply casts its argument to JSONObject and passes it to onSubmit.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$70 implements Fn.VoidUnary {
    private final PostingForm.OnSubmitListener arg$1;

    private PostingForm$$Lambda$70(PostingForm.OnSubmitListener onSubmitListener) {
        this.arg$1 = onSubmitListener;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm.OnSubmitListener onSubmitListener) {
        return new PostingForm$$Lambda$70(onSubmitListener);
    }

    /**
     * A null listener is accepted here and only fails, with NullPointerException, when apply runs.
     */
    public static Fn.VoidUnary lambdaFactory$(PostingForm.OnSubmitListener onSubmitListener) {
        return new PostingForm$$Lambda$70(onSubmitListener);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object json) {
        this.arg$1.onSubmit((JSONObject) json);
    }
}
