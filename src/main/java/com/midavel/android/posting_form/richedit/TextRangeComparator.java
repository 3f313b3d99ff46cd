/*
 * A shared Comparator that orders StyleRange objects by TextRange's own compareTo.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.TextRange;

import java.util.Comparator;

final class TextRangeComparator implements Comparator {
    private static final TextRangeComparator instance = new TextRangeComparator();

    private TextRangeComparator() {
    }

    public static Comparator newInstance() {
        return instance;
    }

    @Override
    public int compare(Object object, Object object2) {
        // Each argument is cast to StyleRange, then to TextRange. Anything else raises
        // ClassCastException, and the order is TextRange's natural order.
        return ((TextRange)(StyleRange)object).compareTo((TextRange)(StyleRange)object2);
    }
}
