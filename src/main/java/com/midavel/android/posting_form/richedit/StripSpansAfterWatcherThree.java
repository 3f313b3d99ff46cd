/*
 * Behaves the same as StripSpansAfterWatcher: after each change, the bound field's
 * stripSpansWhereDisallowed is run on the edited text.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Editable;
import android.text.Spannable;

import com.midavel.android.text.FluentTextWatcher;

final class StripSpansAfterWatcherThree implements FluentTextWatcher.OnAfterChangeWatcher {
    /**
     * Receives the after-change callback; it is fixed at construction.
     */
    private final RichEditText text;

    private StripSpansAfterWatcherThree(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnAfterChangeWatcher create(RichEditText text) {
        return new StripSpansAfterWatcherThree(text);
    }

    public static FluentTextWatcher.OnAfterChangeWatcher newInstance(RichEditText text) {
        return new StripSpansAfterWatcherThree(text);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The cast cannot fail because Editable is a Spannable, and the spans are examined only
        // after the new text is in place.
        text.stripSpansWhereDisallowed((Spannable) editable);
    }
}
