/*
 * A shared Comparator over StyleRange objects that delegates to
 * RichEditText.lambdaSpansToBBCodeCompare for its ordering.
 */
package com.midavel.android.posting_form.richedit;

import java.util.Comparator;

final class SpansToBBCodeComparator implements Comparator {
    private static final SpansToBBCodeComparator instance = new SpansToBBCodeComparator();

    private SpansToBBCodeComparator() {
    }

    public static Comparator newInstance() {
        return instance;
    }

    @Override
    public int compare(Object object, Object object2) {
        // Both arguments must be StyleRange; the sign of the result follows Comparator's contract.
        return RichEditText.lambdaSpansToBBCodeCompare((StyleRange)object, (StyleRange)object2);
    }
}
