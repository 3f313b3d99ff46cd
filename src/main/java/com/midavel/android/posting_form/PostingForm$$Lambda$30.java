/*
 * Stateless Callable producing a brand-new empty JSONObject per call, so each caller gets its own
 * object to fill.
 */
package com.midavel.android.posting_form;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$30 implements Callable {
    private static final PostingForm$$Lambda$30 instance = new PostingForm$$Lambda$30();

    private PostingForm$$Lambda$30() {
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        return new JSONObject();
    }

    public static Callable lambdaFactory$() {
        // Shared instance, so no adapter is allocated per request.
        return instance;
    }
}
