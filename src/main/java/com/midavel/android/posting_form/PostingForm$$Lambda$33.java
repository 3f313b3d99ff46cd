/*
 * Callable1 bound to one JSONObject: call casts its argument to String and returns the static
 * PostingForm._lambda$parseSelectedRecipientsJson$26 result for that JSONObject and string, so
 * applying it to several strings pairs each with the same captured object.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$33 implements Callable1 {
    private final JSONObject arg$1;

    private PostingForm$$Lambda$33(JSONObject jSONObject) {
        this.arg$1 = jSONObject;
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        try {
            // Throwables from the static method, checked ones included, pass through rethrow$
            // unwrapped.
            return PostingForm._lambda$parseSelectedRecipientsJson$26(this.arg$1, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Callable1 get$Lambda(JSONObject jSONObject) {
        return new PostingForm$$Lambda$33(jSONObject);
    }

    public static Callable1 lambdaFactory$(JSONObject jSONObject) {
        return new PostingForm$$Lambda$33(jSONObject);
    }
}
