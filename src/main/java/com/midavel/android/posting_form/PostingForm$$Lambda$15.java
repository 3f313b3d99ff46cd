/*
 * Stateless Callable1 that casts its argument to String and returns Utils.parseColor applied to
 * it; lambdaFactory$ hands out one shared instance, and a non-String argument throws
 * ClassCastException.
 */
package com.midavel.android.posting_form;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

final /* synthetic */ class PostingForm$$Lambda$15 implements Callable1 {
    private static final PostingForm$$Lambda$15 instance = new PostingForm$$Lambda$15();

    private PostingForm$$Lambda$15() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        return Utils.parseColor((String) obj);
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
