/*
 * Routes each click on a view it is attached to into the static ActionBar.onButtonClick handler.
 */
package com.midavel.android.navigation;

import android.view.View;

final class ActionBarClickListener implements View.OnClickListener {
    /**
     * The listener holds no state, so factory hands out this one shared instance every time.
     */
    private static final ActionBarClickListener instance = new ActionBarClickListener();


    private ActionBarClickListener() {
    }


    public static View.OnClickListener factory() {
        return instance;
    }


    @Override
    public void onClick(View v) {
        ActionBar.onButtonClick(v);
    }
}
