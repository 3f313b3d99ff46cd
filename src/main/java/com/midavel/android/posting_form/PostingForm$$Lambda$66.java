/*
 * Stateless callback that maps a Recipient back to the JSONObject it was built from, as kept by
 * Recipient.originalJson.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$66 implements Callable1 {
    /**
     * Nothing is captured, so one shared instance serves every lambdaFactory$ call.
     */
    private static final PostingForm$$Lambda$66 instance = new PostingForm$$Lambda$66();

    private PostingForm$$Lambda$66() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object recipient) {
        return ((Recipient) recipient).originalJson();
    }
}
