/*
 * Stateless predicate shared as one instance, matching a NavigationLayer exactly when its
 * isPrimary returns true; items of other types throw ClassCastException.
 */
package com.midavel.android.navigation;

import com.googlecode.totallylazy.Predicate;

final class PrimaryLayerFilter
implements Predicate
{
    private static final PrimaryLayerFilter instance = new PrimaryLayerFilter();

    private PrimaryLayerFilter()
    {}

    public static Predicate lambdaFactory$()
    {
        return instance;
    }

    @Override
    public boolean matches(Object item)
    {
        return ((NavigationLayer) item).isPrimary();
    }
}
