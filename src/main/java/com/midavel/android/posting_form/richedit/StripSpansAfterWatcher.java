/*
 * An after-change watcher that calls RichEditText.stripSpansWhereDisallowed on the edited text
 * once each change has been applied.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Editable;
import android.text.Spannable;

import com.midavel.android.text.FluentTextWatcher;

final class StripSpansAfterWatcher implements FluentTextWatcher.OnAfterChangeWatcher {
    /**
     * The edit field whose stripSpansWhereDisallowed runs after every change.
     */
    private final RichEditText text;

    private StripSpansAfterWatcher(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnAfterChangeWatcher create(RichEditText text) {
        return new StripSpansAfterWatcher(text);
    }

    public static FluentTextWatcher.OnAfterChangeWatcher newInstance(RichEditText text) {
        return new StripSpansAfterWatcher(text);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Editable extends Spannable, so this cast always succeeds. It runs after the edit, so
        // spans added by the change are already present when they are stripped.
        text.stripSpansWhereDisallowed((Spannable) editable);
    }
}
