/*
 * Stateless Callable whose call builds a fresh empty JSONObject every time, so results are never
 * shared between callers.
 */
package com.midavel.android.posting_form;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$29 implements Callable {
    private static final PostingForm$$Lambda$29 instance = new PostingForm$$Lambda$29();

    private PostingForm$$Lambda$29() {
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        return new JSONObject();
    }

    /**
     * Returns the single static instance.
     */
    public static Callable lambdaFactory$() {
        return instance;
    }
}
