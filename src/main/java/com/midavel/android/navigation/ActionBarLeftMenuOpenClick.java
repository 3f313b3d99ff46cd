/*
 * View.OnClickListener bound to an ActionBar: each click passes the clicked View on to the bar's
 * _lambda$createLeftMenuOpenButton$8, so the bar's handler sees which view fired.
 */
package com.midavel.android.navigation;

import android.view.View;

final class ActionBarLeftMenuOpenClick
implements View.OnClickListener
{
    private final ActionBar bar;

    private ActionBarLeftMenuOpenClick(ActionBar bar)
    {
        this.bar = bar;
    }

    private static View.OnClickListener get$Lambda(ActionBar bar)
    {
        return new ActionBarLeftMenuOpenClick(bar);
    }

    public static View.OnClickListener lambdaFactory$(ActionBar bar)
    {
        return new ActionBarLeftMenuOpenClick(bar);
    }

    @Override
    public void onClick(View view)
    {
        bar._lambda$createLeftMenuOpenButton$8(view);
    }
}
