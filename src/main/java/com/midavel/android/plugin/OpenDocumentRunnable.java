/*
 * Deferred task that, when run, calls the instance method _lambda$openDocument$25 on a stored
 * same-package object, passing the stored Uri and string.
 */
package com.midavel.android.plugin;

import android.net.Uri;

import java.lang.invoke.LambdaForm$Hidden;

final class OpenDocumentRunnable implements Runnable {
    /**
     * Held by reference, so the task keeps this object reachable until the task is run or dropped.
     */
    private final BitrixMobile mobile;
    private final Uri uri;
    private final String value;

    private OpenDocumentRunnable(BitrixMobile mobile, Uri uri, String value) {
        this.mobile = mobile;
        this.uri = uri;
        this.value = value;
    }

    private static Runnable newInstance(BitrixMobile mobile, Uri uri, String value) {
        return new OpenDocumentRunnable(mobile, uri, value);
    }

    public static Runnable lambdaFactory$(BitrixMobile mobile, Uri uri, String value) {
        return new OpenDocumentRunnable(mobile, uri, value);
    }

    /**
     * Uses only the values given at construction and recomputes nothing; it runs on whichever
     * thread executes the task.
     */
    @LambdaForm$Hidden
    @Override
    public void run() {
        mobile._lambda$openDocument$25(uri, value);
    }
}
