/*
 * Click listener that carries a Pair fixed at construction. On each click it passes that pair and
 * the clicked View to the static JsonListBuilder._lambda$createCustomRightButton$34. No builder
 * instance is captured, so the handler depends only on the pair.
 */
package com.midavel.android.lists;

import android.view.View;

import com.googlecode.totallylazy.Pair;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$48 implements View.OnClickListener {
    private final Pair arg$1;

    private JsonListBuilder$$Lambda$48(Pair pair) {
        this.arg$1 = pair;
    }

    private static View.OnClickListener get$Lambda(Pair pair) {
        return new JsonListBuilder$$Lambda$48(pair);
    }

    public static View.OnClickListener lambdaFactory$(Pair pair) {
        return new JsonListBuilder$$Lambda$48(pair);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The pair comes first and the View second, matching the static method's parameter order.
        JsonListBuilder._lambda$createCustomRightButton$34(this.arg$1, view);
    }
}
