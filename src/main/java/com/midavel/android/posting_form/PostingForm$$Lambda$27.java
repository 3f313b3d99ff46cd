/*
 * Stateless Callable1 that casts its argument to String and returns Utils.yesOrTrue applied to it;
 * lambdaFactory$ hands out one shared instance.
 */
package com.midavel.android.posting_form;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

final /* synthetic */ class PostingForm$$Lambda$27 implements Callable1 {
    private static final PostingForm$$Lambda$27 instance = new PostingForm$$Lambda$27();

    private PostingForm$$Lambda$27() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        return Utils.yesOrTrue((String) obj);
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
