/*
 * Builder that records which dimension resources to use, then applies them in one update call that
 * writes pixel sizes into the view's existing layout params. Resources are read only in update, so
 * the values follow the configuration current at that call.
 */
package com.midavel.android.view;

import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.view.View;
import android.view.ViewGroup;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

/**
 * Sets a view's layout width and/or height from dimension resources, e.g. again after a
 * configuration change: {@code LayoutUpdater.with(view).heightResource(R.dimen.x).update()}.
 */
public class LayoutUpdater {
    private final View view;
    /**
     * None leaves that dimension as it is.
     */
    private Option<Integer> widthResource = Option.none();
    private Option<Integer> heightResource = Option.none();

    private LayoutUpdater(View view) {
        this.view = view;
    }

    public static LayoutUpdater with(View view) {
        return new LayoutUpdater(view);
    }

    /**
     * Calling this again replaces the earlier id.
     */
    public LayoutUpdater widthResource(@DimenRes int id) {
        widthResource = Option.some(id);
        return this;
    }

    public LayoutUpdater heightResource(@DimenRes int id) {
        heightResource = Option.some(id);
        return this;
    }

    /**
     * The view must already have layout params; only the dimensions given are changed.
     */
    public void update() {
        Resources resources = view.getResources();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // getDimensionPixelSize turns the dimension into a whole number of pixels.
        Fn.ifSome(widthResource, id -> params.width = resources.getDimensionPixelSize(id));
        Fn.ifSome(heightResource, id -> params.height = resources.getDimensionPixelSize(id));
        // Setting the params back makes the view request a new layout; changing them in place does
        // not.
        view.setLayoutParams(params);
    }
}
