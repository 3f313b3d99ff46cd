/*
 * Stateless shared Callable1 with exactly the same behaviour as YesOrTrueCallable1: it maps a
 * String through Utils.yesOrTrue.
 */
package com.midavel.android.lists;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Callable1;

final class YesOrTrueCallable2 implements Callable1 {
    private final static YesOrTrueCallable2 instance = new YesOrTrueCallable2();

    private YesOrTrueCallable2() {  }

    public static Callable1 create() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // A non-String argument fails this cast with ClassCastException before Utils is called.
        return Utils.yesOrTrue((String) o);
    }
}
