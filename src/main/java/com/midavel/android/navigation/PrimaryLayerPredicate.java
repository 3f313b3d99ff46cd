/*
 * Single shared predicate with no state; matches returns the item's isPrimary after casting to
 * NavigationLayer, so items of other types throw ClassCastException.
 */
package com.midavel.android.navigation;

import com.googlecode.totallylazy.Predicate;

final class PrimaryLayerPredicate
implements Predicate
{
    private static final PrimaryLayerPredicate instance = new PrimaryLayerPredicate();

    private PrimaryLayerPredicate()
    {}

    public static Predicate lambdaFactory$()
    {
        return instance;
    }

    @Override
    public boolean matches(Object o)
    {
        return ((NavigationLayer) o).isPrimary();
    }
}
