/*
 * Stateless Callable1 that casts its argument to String and returns UrlRecognizer.getFinalURL for
 * it; lambdaFactory$ always returns the one shared instance.
 */
package com.midavel.android.posting_form;

import com.midavel.android.helpers.UrlRecognizer;
import com.googlecode.totallylazy.Callable1;

final /* synthetic */ class PostingForm$$Lambda$24 implements Callable1 {
    private static final PostingForm$$Lambda$24 instance = new PostingForm$$Lambda$24();

    private PostingForm$$Lambda$24() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        return UrlRecognizer.getFinalURL((String) obj);
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
