/*
 * Submit listener for a PostingForm that captures a BitrixMobile instance and a JSONObject; on
 * submit it calls _lambda$showPostForm$5 on that instance with the captured object first and the
 * submitted JSONObject second.
 */
package com.midavel.android.plugin;

import com.midavel.android.posting_form.PostingForm;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final /* synthetic */ class BitrixMobile$$Lambda$8 implements PostingForm.OnSubmitListener {
    private final BitrixMobile arg$1;
    private final JSONObject arg$2;

    private BitrixMobile$$Lambda$8(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        this.arg$1 = bitrixMobile;
        this.arg$2 = jSONObject;
    }

    public static PostingForm.OnSubmitListener lambdaFactory$(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        return new BitrixMobile$$Lambda$8(bitrixMobile, jSONObject);
    }

    @LambdaForm$Hidden
    public void onSubmit(JSONObject jSONObject) {
        // The two JSONObject values differ: arg$2 was fixed at creation, while the parameter comes
        // from the form at submit time.
        this.arg$1._lambda$showPostForm$5(this.arg$2, jSONObject);
    }
}
