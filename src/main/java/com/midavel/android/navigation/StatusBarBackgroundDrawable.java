/*
 * Shared stateless Callable1 that maps a Drawable to the result of the static
 * ActionBar._lambda$setStatusBarBackground$0, casting its input to Drawable first.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import com.googlecode.totallylazy.Callable1;

final class StatusBarBackgroundDrawable
implements Callable1
{
    private static final StatusBarBackgroundDrawable instance = new StatusBarBackgroundDrawable();

    private  StatusBarBackgroundDrawable()
    {}

    public static Callable1 lambdaFactory$()
    {
        return instance;
    }

    @Override
    public Object call(Object o)
    {
        try
        {
            return ActionBar._lambda$setStatusBarBackground$0((Drawable) o);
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
        // T is erased, so this cast checks nothing: the caught throwable, checked or not, is
        // thrown unchanged and the method never returns normally.
        throw (T) thrown;
    }
}
