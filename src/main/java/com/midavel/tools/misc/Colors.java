/*
 * Maps a few CSS colour names to ARGB ints and converts between colour strings and ints, deferring
 * everything else to android.graphics.Color.
 */
package com.midavel.tools.misc;

import android.graphics.Color;

/**
 * Named (CSS) colors as opaque ARGB values.
 */
public enum Colors {
    DimGray(0xFF696969),
    Gainsboro(0xFFDCDCDC),
    Moccasin(0xFFFFE4B5);

    public final int value;

    Colors(int value) {
        this.value = value;
    }

    /**
     * Accepts "#RRGGBB", "#AARRGGBB", a name of this enum (any case) or a name Color.parseColor
     * knows. Throws IllegalArgumentException for anything else.
     */
    public static int parseColor(String color) {
        // Names in this enum are tried first and without regard to case, so they win over any
        // same-named colour Color.parseColor may know.
        for (Colors namedColor : values()) {
            if (namedColor.name().equalsIgnoreCase(color)) {
                return namedColor.value;
            }
        }

        return Color.parseColor(color);
    }

    /**
     * The "#AARRGGBB" form, which parseColor reads back to the same value.
     */
    public static String colorToString(int color) {
        // For example, DimGray gives "#FF696969". %08X pads to eight digits, so alpha is always
        // written and a colour with alpha 0 still reads back exactly.
        return String.format("#%08X", color);
    }
}
