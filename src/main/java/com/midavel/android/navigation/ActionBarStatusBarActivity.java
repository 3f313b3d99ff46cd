/*
 * Callable that keeps an AppActivity and, on call, returns whatever the static
 * ActionBar._lambda$setStatusBarBackground$1 returns for it.
 */
package com.midavel.android.navigation;

import com.midavel.android.AppActivity;

import java.util.concurrent.Callable;

final class ActionBarStatusBarActivity
implements Callable
{
    private final AppActivity activity;

    private ActionBarStatusBarActivity(AppActivity activity)
    {
        this.activity = activity;
    }

    private static Callable get$Lambda(AppActivity activity)
    {
        return new ActionBarStatusBarActivity(activity);
    }

    public static Callable lambdaFactory$(AppActivity activity)
    {
        return new ActionBarStatusBarActivity(activity);
    }

    @Override
    public Object call()
    {
        try
        {
            return ActionBar._lambda$setStatusBarBackground$1(activity);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }
}
