/*
 * Stateless Callable that returns a new, empty JSONObject on each call, so callers never share one
 * mutable object.
 */
package com.midavel.android.posting_form;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$14 implements Callable {
    private static final PostingForm$$Lambda$14 instance = new PostingForm$$Lambda$14();

    private PostingForm$$Lambda$14() {
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        return new JSONObject();
    }

    /**
     * Always the same shared instance, since the class holds no state.
     */
    public static Callable lambdaFactory$() {
        return instance;
    }
}
