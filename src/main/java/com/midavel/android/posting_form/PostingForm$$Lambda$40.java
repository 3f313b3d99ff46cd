/*
 * Provides a Callable1 that narrows each ListItem it receives to the Class captured at
 * construction, returning the same object typed as that class.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.ListItem;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$40 implements Callable1 {
    private final Class arg$1;

    private PostingForm$$Lambda$40(Class cls) {
        this.arg$1 = cls;
    }

    private static Callable1 get$Lambda(Class cls) {
        return new PostingForm$$Lambda$40(cls);
    }

    public static Callable1 lambdaFactory$(Class cls) {
        return new PostingForm$$Lambda$40(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Two checks run in turn: a non-ListItem fails the first cast, and a ListItem outside
        // arg$1 fails Class.cast. Both throw ClassCastException, while null passes through as
        // null.
        return this.arg$1.cast((ListItem) obj);
    }
}
