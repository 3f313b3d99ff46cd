/*
 * Stateless function that resolves a String URL through UrlRecognizer.getFinalURL and returns the
 * result; the single instance from create is reused because it keeps no fields.
 */
package com.midavel.android.lists;

import com.midavel.android.helpers.UrlRecognizer;
import com.googlecode.totallylazy.Callable1;

final class JsonListBuilderFinalUrlFunction implements Callable1 {
    private static final JsonListBuilderFinalUrlFunction instance = new JsonListBuilderFinalUrlFunction();

    private JsonListBuilderFinalUrlFunction() {
    }

    @Override
    public Object call(Object argument) {
        return UrlRecognizer.getFinalURL((String) argument);
    }

    public static Callable1 create() {
        return instance;
    }
}
