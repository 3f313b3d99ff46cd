/*
 * Runnable that calls show on a captured AlertDialog.Builder, so building the dialog and
 * displaying it can happen at different times.
 */
package com.midavel.android.plugin;

import android.app.AlertDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$23 implements Runnable {

    private final AlertDialog.Builder builder;

    private BitrixMobile$$Lambda$23(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    private static Runnable get$Lambda(AlertDialog.Builder builder) {
        return new BitrixMobile$$Lambda$23(builder);
    }

    public static Runnable lambdaFactory$(AlertDialog.Builder builder) {
        return new BitrixMobile$$Lambda$23(builder);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Each run calls show again on the same builder.
        this.builder.show();
    }
}
