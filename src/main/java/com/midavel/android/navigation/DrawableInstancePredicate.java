/*
 * Predicate that tests whether an item is an instance of the Class given to the factory.
 */
package com.midavel.android.navigation;

import android.graphics.drawable.Drawable;

import com.googlecode.totallylazy.Predicate;

final class DrawableInstancePredicate
implements Predicate
{
    private final Class clazz;

    private DrawableInstancePredicate(Class c)
    {
        clazz = c;
    }

    private static Predicate get$Lambda(Class c)
    {
        return new DrawableInstancePredicate(c);
    }

    public static Predicate lambdaFactory$(Class c)
    {
        return new DrawableInstancePredicate(c);
    }

    @Override
    public boolean matches(Object o)
    {
        // The Drawable cast runs first, so a non-Drawable item throws ClassCastException instead
        // of yielding false; a null item passes the cast and isInstance returns false.
        return clazz.isInstance((Drawable) o);
    }
}
