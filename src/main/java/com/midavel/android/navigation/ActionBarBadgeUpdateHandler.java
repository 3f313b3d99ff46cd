/*
 * Herald.EventHandler that forwards each event it receives to the bar's
 * _lambda$createLeftMenuOpenButton$9 after casting it to BadgeButtonUpdated.
 */
package com.midavel.android.navigation;

import com.midavel.android.buttons.BadgeButtonUpdated;
import com.midavel.android.events.Herald;

final class ActionBarBadgeUpdateHandler
implements Herald.EventHandler
{
    private final ActionBar bar;

    private ActionBarBadgeUpdateHandler(ActionBar bar)
    {
        this.bar = bar;
    }

    private static Herald.EventHandler get$Lambda(ActionBar bar)
    {
        return new ActionBarBadgeUpdateHandler(bar);
    }

    public static Herald.EventHandler lambdaFactory$(ActionBar bar)
    {
        return new ActionBarBadgeUpdateHandler(bar);
    }

    @Override
    public void handleEvent(Object o)
    {
        // Any event that is not a BadgeButtonUpdated makes this cast throw ClassCastException
        // before the bar is called; a null event passes through.
        bar._lambda$createLeftMenuOpenButton$9((BadgeButtonUpdated) o);
    }
}
