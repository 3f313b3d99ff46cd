/*
 * Stateless Callable1 that treats its argument as an Either and returns its rightOption(), keeping
 * the right side as an Option and dropping a left one; lambdaFactory$ returns one shared instance.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Either;

final /* synthetic */ class PostingForm$$Lambda$25 implements Callable1 {
    private static final PostingForm$$Lambda$25 instance = new PostingForm$$Lambda$25();

    private PostingForm$$Lambda$25() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        return ((Either) obj).rightOption();
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
