/*
 * Combines two TextRange values as a Callable2. It casts both arguments to TextRange, calls span
 * on the first with the second, and returns the result.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.TextRange;
import com.googlecode.totallylazy.Callable2;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RichEditText$$Lambda$4 implements Callable2 {
    private static final RichEditText$$Lambda$4 instance = new RichEditText$$Lambda$4();

    private RichEditText$$Lambda$4() {
    }

    public static Callable2 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj, Object obj2) {
        // Both arguments must be TextRange objects, or the casts throw ClassCastException. The
        // order matters because span is called on obj.
        return ((TextRange) obj).span((TextRange) obj2);
    }
}
