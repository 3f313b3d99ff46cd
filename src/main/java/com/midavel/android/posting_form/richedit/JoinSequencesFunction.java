/*
 * A shared two-argument function that concatenates two totallylazy Sequences, suitable as the
 * combining step when folding several sequences into one.
 */
package com.midavel.android.posting_form.richedit;

import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

final class JoinSequencesFunction implements Callable2 {
    private static final JoinSequencesFunction instance = new JoinSequencesFunction();

    private JoinSequencesFunction() {
    }

    public static Callable2 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object object, Object object2) {
        // Both arguments must be Sequences; the result yields the first one's elements followed by
        // the second's.
        return Sequences.join((Iterable)((Sequence)object), (Iterable)((Sequence)object2));
    }
}
