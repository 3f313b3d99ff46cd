/*
 * Stateless Callable1 that casts its argument to String and returns the Utils.parseColor result
 * for it; every lambdaFactory$ call returns the same static instance.
 */
package com.midavel.android.posting_form;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

final /* synthetic */ class PostingForm$$Lambda$16 implements Callable1 {
    private static final PostingForm$$Lambda$16 instance = new PostingForm$$Lambda$16();

    private PostingForm$$Lambda$16() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        return Utils.parseColor((String) obj);
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
