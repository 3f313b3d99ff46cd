/*
 * Adapts PostingForm.parseSelectedRecipientsJson into a one-argument callback bound to one form,
 * so each JSON object given to call is parsed by that form.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$64 implements Callable1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$64(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    private static Callable1 get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$64(postingForm);
    }

    public static Callable1 lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$64(postingForm);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object json) {
        // An argument that is not a JSONObject fails here with ClassCastException, before the
        // parser runs.
        return this.arg$1.parseSelectedRecipientsJson((JSONObject) json);
    }
}
