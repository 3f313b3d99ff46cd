/*
 * Forwards each before-change text event to RichEditText.handleDeleteButton, so the edit field can
 * inspect text just before it is replaced.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.FluentTextWatcher;

final class DeleteButtonBeforeWatcher implements FluentTextWatcher.OnBeforeChangeWatcher {
    private final RichEditText text;

    private DeleteButtonBeforeWatcher(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnBeforeChangeWatcher create(RichEditText text) {
        return new DeleteButtonBeforeWatcher(text);
    }

    public static FluentTextWatcher.OnBeforeChangeWatcher newInstance(RichEditText text) {
        return new DeleteButtonBeforeWatcher(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Arguments follow the TextWatcher before-change contract: count characters from start in
        // s are about to be replaced by after new ones. For example, deleting one character at
        // index 5 gives start 5, count 1, after 0.
        text.handleDeleteButton(s, start, count, after);
    }
}
