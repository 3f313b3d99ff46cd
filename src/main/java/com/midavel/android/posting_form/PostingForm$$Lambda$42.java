/*
 * Provides a Callable1 that returns each received ListItem unchanged but typed as the Class
 * captured at construction.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.ListItem;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$42 implements Callable1 {
    private final Class arg$1;

    private PostingForm$$Lambda$42(Class cls) {
        this.arg$1 = cls;
    }

    private static Callable1 get$Lambda(Class cls) {
        return new PostingForm$$Lambda$42(cls);
    }

    public static Callable1 lambdaFactory$(Class cls) {
        return new PostingForm$$Lambda$42(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Example: with arg$1 set to JsonListItem.class, a JsonListItem comes back as is, any
        // other ListItem throws ClassCastException, and null is returned as null.
        return this.arg$1.cast((ListItem) obj);
    }
}
