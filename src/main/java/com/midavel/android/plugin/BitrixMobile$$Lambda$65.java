/*
 * Callback for an authorization result: it holds a BitrixMobile instance and two Option values
 * fixed at creation, and when call receives a value it passes both options and that value to the
 * instance's _lambda$BasicAuth$45.
 */
package com.midavel.android.plugin;

import com.midavel.android.auth.Authorization;
import com.googlecode.totallylazy.Option;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class BitrixMobile$$Lambda$65 implements Action1 {
    private final BitrixMobile arg$1;
    private final Option arg$2;
    private final Option arg$3;

    private BitrixMobile$$Lambda$65(BitrixMobile bitrixMobile, Option option, Option option2) {
        this.arg$1 = bitrixMobile;
        this.arg$2 = option;
        this.arg$3 = option2;
    }

    public static Action1 lambdaFactory$(BitrixMobile bitrixMobile, Option option, Option option2) {
        return new BitrixMobile$$Lambda$65(bitrixMobile, option, option2);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        // The argument is cast to Authorization.Response, so an item of any other type fails here
        // with ClassCastException.
        this.arg$1._lambda$BasicAuth$45(this.arg$2, this.arg$3, (Authorization.Response) obj);
    }
}
