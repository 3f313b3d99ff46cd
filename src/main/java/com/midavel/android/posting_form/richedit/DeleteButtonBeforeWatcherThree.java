/*
 * Does the same forwarding as DeleteButtonBeforeWatcher: every before-change event goes unchanged
 * to RichEditText.handleDeleteButton on the bound field.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.text.FluentTextWatcher;

final class DeleteButtonBeforeWatcherThree implements FluentTextWatcher.OnBeforeChangeWatcher {
    /**
     * The edit field that receives the events; its handleDeleteButton does all the work.
     */
    private final RichEditText text;

    private DeleteButtonBeforeWatcherThree(RichEditText text) {
        this.text = text;
    }

    private static FluentTextWatcher.OnBeforeChangeWatcher create(RichEditText text) {
        return new DeleteButtonBeforeWatcherThree(text);
    }

    public static FluentTextWatcher.OnBeforeChangeWatcher newInstance(RichEditText text) {
        return new DeleteButtonBeforeWatcherThree(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Arguments arrive before the text is mutated, so s still holds the characters that are
        // about to be removed.
        text.handleDeleteButton(s, start, count, after);
    }
}
