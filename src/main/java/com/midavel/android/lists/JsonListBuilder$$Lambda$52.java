/*
 * Hands each ParentListData to the static JsonListBuilder._lambda$null$27. It is a stateless
 * Fn.VoidUnary, and one shared instance is returned by every lambdaFactory$ call.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$52 implements Fn.VoidUnary {
    private static final JsonListBuilder$$Lambda$52 instance = new JsonListBuilder$$Lambda$52();

    private JsonListBuilder$$Lambda$52() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // An argument that is not a ParentListData throws ClassCastException before the static
        // method runs.
        JsonListBuilder._lambda$null$27((ParentListData) obj);
    }
}
