/*
 * Drives the text selection action mode of a RichEditText. onCreateActionMode inflates the rich
 * edit menu. onPrepareActionMode syncs the style items and subscribes to SelectionChange events so
 * they stay in sync while the mode is open, and onDestroyActionMode ends that subscription. A
 * tapped menu item toggles each style prototype mapped to its id on the editor.
 */
package com.midavel.android.posting_form.richedit;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.midavel.android.R;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;

import java.util.Iterator;

class RichEditText$1 implements ActionMode.Callback {
    final RichEditText richEditText;

    RichEditText$1(RichEditText richEditText) {
        this.richEditText = richEditText;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean clickHandled = false;
        // Looks up the style prototypes mapped to the tapped item's id and walks all of them, so
        // one item can toggle several styles.
        Iterator iterator = this.richEditText.stylePrototypeByMenuItemId.get(item.getItemId()).iterator();

        while(iterator.hasNext()) {
            CloneableStyle stylePrototype = (CloneableStyle)iterator.next();
            // Null entries are skipped. If every entry is null, or there are none, the method
            // returns false and the click counts as not handled.
            if (stylePrototype != null) {
                this.richEditText.toggleStyle(stylePrototype);
                clickHandled = true;
            }
        }

        return clickHandled;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        (new MenuInflater(this.richEditText.getContext())).inflate(R.menu.rich_edit_actions, menu);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        // This callback object is the subscriber key given in onPrepareActionMode, so this removes
        // that subscription once the mode ends.
        this.richEditText.events.unsubscribe(this);
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Sets a flag on the editor before the menu is shown. The editor's own code decides how
        // the flag affects its next window focus change.
        this.richEditText.skipNextOnWindowFocusChanged = true;
        this.richEditText.updateStyleMenuItems(menu);
        // Subscribes with this as the key and binds the current menu, so a later selection change
        // refreshes the same items that updateStyleMenuItems just set.
        this.richEditText.events.subscribe(this, RichEditText.SelectionChange.class, RichEditText$1$$Lambda$1.lambdaFactory$(this, menu));
        return true;
    }

    /**
     * Called by the handler from onPrepareActionMode for each SelectionChange. The event itself is
     * ignored; only the menu is refreshed from the editor's current state.
     */
    final void _lambda$onPrepareActionMode$0(Menu menu, RichEditText.SelectionChange event) {
        this.richEditText.updateStyleMenuItems(menu);
    }
}
