/*
 * A before-change watcher identical in behaviour to DeleteButtonBeforeWatcher: it passes each
 * event to the bound RichEditText's handleDeleteButton.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.FluentTextWatcher;

final class DeleteButtonBeforeWatcherTwo implements FluentTextWatcher.OnBeforeChangeWatcher {
    /**
     * The field whose handleDeleteButton is called; it is fixed at construction.
     */
    private final RichEditText text;

    private DeleteButtonBeforeWatcherTwo(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnBeforeChangeWatcher create(RichEditText text) {
        return new DeleteButtonBeforeWatcherTwo(text);
    }

    public static FluentTextWatcher.OnBeforeChangeWatcher newInstance(RichEditText text) {
        return new DeleteButtonBeforeWatcherTwo(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the edit, so s still contains the count characters starting at start that
        // will be replaced.
        text.handleDeleteButton(s, start, count, after);
    }
}
