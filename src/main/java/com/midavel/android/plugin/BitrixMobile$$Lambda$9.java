/*
 * Cancel listener for a PostingForm that captures a BitrixMobile instance and a JSONObject; on
 * cancel it calls _lambda$showPostForm$7 on that instance with the captured object first and the
 * JSONObject from the form second.
 */
package com.midavel.android.plugin;

import com.midavel.android.posting_form.PostingForm;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final /* synthetic */ class BitrixMobile$$Lambda$9 implements PostingForm.OnCancelListener {
    private final BitrixMobile arg$1;
    private final JSONObject arg$2;

    private BitrixMobile$$Lambda$9(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        this.arg$1 = bitrixMobile;
        this.arg$2 = jSONObject;
    }

    public static PostingForm.OnCancelListener lambdaFactory$(BitrixMobile bitrixMobile, JSONObject jSONObject) {
        return new BitrixMobile$$Lambda$9(bitrixMobile, jSONObject);
    }

    @LambdaForm$Hidden
    public void onCancel(JSONObject jSONObject) {
        // The two JSONObject values differ: arg$2 was fixed at creation, while the parameter comes
        // from the form when it is cancelled.
        this.arg$1._lambda$showPostForm$7(this.arg$2, jSONObject);
    }
}
