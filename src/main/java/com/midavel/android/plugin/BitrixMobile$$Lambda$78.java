/*
 * Integer callback tied to one BitrixMobile instance and one JSONObject; apply casts its argument
 * to Integer and calls the instance method _lambda$null$4 with the JSONObject first and the number
 * second.
 */
package com.midavel.android.plugin;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final /* synthetic */ class BitrixMobile$$Lambda$78 implements Fn.VoidUnary {
    private final BitrixMobile arg$1;
    private final JSONObject arg$2;

    private BitrixMobile$$Lambda$78(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        this.arg$1 = bitrixMobile;
        this.arg$2 = jSONObject;
    }

    public static Fn.VoidUnary lambdaFactory$(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        return new BitrixMobile$$Lambda$78(bitrixMobile, jSONObject);
    }

    @LambdaForm$Hidden
    public void apply(Object obj) {
        this.arg$1._lambda$null$4(this.arg$2, (Integer) obj);
    }
}
