/*
 * Function over Rx subjects: call casts its argument to Subject and returns what
 * BitrixMobile._lambda$null$40 yields for the Integer captured at creation and that subject.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import rx.subjects.Subject;

final /* synthetic */ class BitrixMobile$$Lambda$69 implements Callable1 {
    private final Integer arg$1;

    private BitrixMobile$$Lambda$69(Integer num) {
        this.arg$1 = num;
    }

    public static Callable1 lambdaFactory$(Integer num) {
        return new BitrixMobile$$Lambda$69(num);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return BitrixMobile._lambda$null$40(this.arg$1, (Subject) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Throws the caught throwable as it is through an unchecked generic cast, so checked
        // exceptions from _lambda$null$40 reach the caller of call without being wrapped.
        throw (T) thrown;
    }
}
