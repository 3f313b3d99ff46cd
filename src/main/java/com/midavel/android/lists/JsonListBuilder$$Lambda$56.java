/*
 * Callable1 that casts each incoming ListItem to the Class captured at construction. This turns a
 * general item into a narrower type within a mapping chain.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$56 implements Callable1 {
    private final Class arg$1;

    private JsonListBuilder$$Lambda$56(Class cls) {
        this.arg$1 = cls;
    }

    private static Callable1 get$Lambda(Class cls) {
        return new JsonListBuilder$$Lambda$56(cls);
    }

    public static Callable1 lambdaFactory$(Class cls) {
        return new JsonListBuilder$$Lambda$56(cls);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Class.cast returns the object if it is null or an instance of the class. Otherwise it
        // throws ClassCastException, so a mismatched item stops the mapping at once.
        return this.arg$1.cast((ListItem) obj);
    }
}
