/*
 * RxJava Action1 that captures a JsonListBuilder and a String. For each String it receives, it
 * calls the builder's _lambda$null$16 with the captured string and then the received one.
 */
package com.midavel.android.lists;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class JsonListBuilder$$Lambda$58 implements Action1 {
    private final JsonListBuilder arg$1;
    private final String arg$2;

    private JsonListBuilder$$Lambda$58(JsonListBuilder builder, String str) {
        this.arg$1 = builder;
        this.arg$2 = str;
    }

    private static Action1 get$Lambda(JsonListBuilder builder, String str) {
        return new JsonListBuilder$$Lambda$58(builder, str);
    }

    public static Action1 lambdaFactory$(JsonListBuilder builder, String str) {
        return new JsonListBuilder$$Lambda$58(builder, str);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The captured string is passed first and the emitted value second. Exceptions are not
        // caught, so they propagate to the code that invoked call().
        this.arg$1._lambda$null$16(this.arg$2, (String) obj);
    }
}
