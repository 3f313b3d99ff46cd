/*
 * Stateless shared Callable1 that maps a String through Utils.yesOrTrue, so flag text can be
 * turned into its result during lazy mapping.
 */
package com.midavel.android.lists;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

final class YesOrTrueCallable1 implements Callable1 {
    private final static YesOrTrueCallable1 instance = new YesOrTrueCallable1();

    private YesOrTrueCallable1() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A non-String argument fails this cast with ClassCastException before Utils is called.
        return Utils.yesOrTrue((String) o);
    }
}
