/*
 * Lets a JsonListBuilder act as a View.OnClickListener. Each click forwards the clicked View to
 * the builder's _lambda$createClosePathButton$29. The listener holds only the builder reference
 * and returns nothing to the view framework.
 */
package com.midavel.android.lists;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$40 implements View.OnClickListener {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$40(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    private static View.OnClickListener get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$40(builder);
    }

    public static View.OnClickListener lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$40(builder);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The View passed to the builder is the one the framework reports as clicked.
        this.arg$1._lambda$createClosePathButton$29(view);
    }
}
