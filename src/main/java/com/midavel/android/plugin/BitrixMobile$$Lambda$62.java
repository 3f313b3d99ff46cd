/*
 * Adapts an Rx subject into a one-argument callback: the factory captures the subject, and each
 * value passed to apply is cast to String and emitted through the subject's onNext.
 */
package com.midavel.android.plugin;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import rx.subjects.Subject;

final /* synthetic */ class BitrixMobile$$Lambda$62 implements Fn.VoidUnary {
    private final Subject arg$1;

    private BitrixMobile$$Lambda$62(Subject subject) {
        this.arg$1 = subject;
    }

    public static Fn.VoidUnary lambdaFactory$(Subject subject) {
        return new BitrixMobile$$Lambda$62(subject);
    }

    @LambdaForm$Hidden
    public void apply(Object obj) {
        this.arg$1.onNext((String) obj);
    }
}
