/*
 * Builds RippleDrawable instances whose ripple color is a single color wrapped in a
 * ColorStateList; both methods need API 21 (Lollipop).
 */
package com.midavel.tools.buttons;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.Nullable;

public class ButtonUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRippleDrawable(int color) {
        return new RippleDrawable(ColorStateList.valueOf(color), null, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRippleDrawable(int color, @Nullable Drawable drawable) {
        return new RippleDrawable(ColorStateList.valueOf(color), drawable, null);
    }
}
