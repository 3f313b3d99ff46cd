/*
 * View.OnClickListener that keeps an ActionBar and an ActionBarButton; each click passes that
 * fixed button plus the clicked View to the bar's _lambda$createSpecificLeftButton$12.
 */
package com.midavel.android.navigation;

import android.view.View;

import com.midavel.android.buttons.ActionBarButton;

final class ActionBarSpecificLeftButtonClick
implements View.OnClickListener
{
    private final ActionBar bar;
    private final ActionBarButton button;

    private ActionBarSpecificLeftButtonClick(ActionBar bar, ActionBarButton button)
    {
        this.bar = bar;
        this.button = button;
    }

    private static View.OnClickListener get$Lambda(ActionBar bar, ActionBarButton button)
    {
        return new ActionBarSpecificLeftButtonClick(bar, button);
    }

    /**
     * A new listener is made per call, so each button gets its own listener carrying that button.
     */
    public static View.OnClickListener lambdaFactory$(ActionBar bar, ActionBarButton button)
    {
        return new ActionBarSpecificLeftButtonClick(bar, button);
    }

    @Override
    public void onClick(View view)
    {
        bar._lambda$createSpecificLeftButton$12(button, view);
    }
}
