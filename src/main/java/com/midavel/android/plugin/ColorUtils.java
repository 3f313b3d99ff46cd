/*
 * Turns a color string, or a comma-separated list of them, into a Drawable wrapped in an Option.
 * Reading each entry is left to Utils.parseColor.
 */
package com.midavel.android.plugin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.midavel.android.Utils;
import com.googlecode.totallylazy.Option;

final class ColorUtils {

    private ColorUtils() {}

    /**
     * One color, such as "#2067B0", gives a ColorDrawable. A comma-separated list, such as
     * "#2067B0, #1D9BF0", gives a left-to-right gradient of those colors. Empty when any entry is
     * not a color Utils.parseColor reads.
     */
    static Option<Drawable> parseCombinedColor(String combinedColor) {
        // split drops trailing empty strings, so "#2067B0," is one color. An empty entry in the
        // middle is still passed to parseColor after trimming.
        final String[] entries = combinedColor.split(",");
        final int[] colors = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            final Option<Integer> color = Utils.parseColor(entries[i].trim());
            if (color.isEmpty()) {
                return Option.none();
            }
            colors[i] = color.get();
        }
        // Two or more colors are spread evenly from left to right across the drawable's width.
        return Option.some(colors.length == 1
                ? new ColorDrawable(colors[0])
                : new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }
}
