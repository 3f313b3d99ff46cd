/*
 * Another after-change watcher matching StripSpansAfterWatcher: it strips disallowed spans from
 * the edited text through the bound RichEditText.
 */
package com.midavel.android.posting_form.richedit;

import android.text.Editable;
import android.text.Spannable;

import com.midavel.android.text.FluentTextWatcher;

final class StripSpansAfterWatcherTwo implements FluentTextWatcher.OnAfterChangeWatcher {
    /**
     * The field whose stripping rules are applied after every edit.
     */
    private final RichEditText text;

    private StripSpansAfterWatcherTwo(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnAfterChangeWatcher create(RichEditText text) {
        return new StripSpansAfterWatcherTwo(text);
    }

    public static FluentTextWatcher.OnAfterChangeWatcher newInstance(RichEditText text) {
        return new StripSpansAfterWatcherTwo(text);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Editable is a subinterface of Spannable, so the cast always holds. Running after the
        // change lets the strip see the final text and its spans.
        text.stripSpansWhereDisallowed((Spannable) editable);
    }
}
