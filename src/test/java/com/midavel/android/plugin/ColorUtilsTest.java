/*
 * Checks that parseCombinedColor returns a ColorDrawable for one colour, a left-to-right
 * GradientDrawable for a comma-separated list, and none otherwise.
 */
package com.midavel.android.plugin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.googlecode.totallylazy.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background of setTopBarColors: one colour or a comma-separated gradient.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void parseCombinedColorGivesSolidColourGradientOrNone() {
        final Drawable solid = ColorUtils.parseCombinedColor("#2067B0").get();
        // The colour has no alpha, so it comes back fully opaque, with 0xFF in the top byte.
        assertEquals(0xFF2067B0, ((ColorDrawable) solid).getColor());

        final Drawable gradient = ColorUtils.parseCombinedColor("#2067B0, #1D9BF0").get();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, ((GradientDrawable) gradient).getOrientation());
        assertArrayEquals(new int[]{0xFF2067B0, 0xFF1D9BF0}, ((GradientDrawable) gradient).getColors());

        // One bad part makes the whole result empty, rather than a gradient or a single colour
        // from the good part.
        assertTrue(ColorUtils.parseCombinedColor("#2067B0, bad").isEmpty());
        assertEquals(Option.<Drawable>none(), ColorUtils.parseCombinedColor(""));
    }
}
