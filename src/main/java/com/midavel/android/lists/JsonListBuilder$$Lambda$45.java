/*
 * Maps a ParentListData to whatever its rightButton() returns. It is a stateless Callable1, and
 * every lambdaFactory$ call returns the single static instance.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$45 implements Callable1 {
    private static final JsonListBuilder$$Lambda$45 instance = new JsonListBuilder$$Lambda$45();

    private JsonListBuilder$$Lambda$45() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A null argument fails with NullPointerException when rightButton() is called. A value of
        // any other type fails with ClassCastException.
        return ((ParentListData) obj).rightButton();
    }
}
