/*
 * Provides a Callable1 that hands back each received ListItem typed as the Class captured at
 * construction.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.ListItem;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$50 implements Callable1 {
    private final Class arg$1;

    private PostingForm$$Lambda$50(Class cls) {
        this.arg$1 = cls;
    }

    private static Callable1 get$Lambda(Class cls) {
        return new PostingForm$$Lambda$50(cls);
    }

    public static Callable1 lambdaFactory$(Class cls) {
        return new PostingForm$$Lambda$50(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A value that is not a ListItem, or not an instance of arg$1, throws ClassCastException,
        // while null is returned unchanged.
        return this.arg$1.cast((ListItem) obj);
    }
}
