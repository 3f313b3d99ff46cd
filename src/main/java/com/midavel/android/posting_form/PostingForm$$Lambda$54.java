/*
 * Provides a Predicate that matches a String exactly equal to the one captured at construction.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$54 implements Predicate {
    private final String arg$1;

    private PostingForm$$Lambda$54(String str) {
        this.arg$1 = str;
    }

    private static Predicate get$Lambda(String str) {
        return new PostingForm$$Lambda$54(str);
    }

    public static Predicate lambdaFactory$(String str) {
        return new PostingForm$$Lambda$54(str);
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // String.equals is case-sensitive and returns false for null input, while a null captured
        // string throws NullPointerException. For example, with "a" captured, "A" does not match.
        return this.arg$1.equals((String) obj);
    }
}
