/*
 * Small rounded label used as the counter over an action bar button. Its FrameLayout parameters
 * pin it to the top right with a 6 dp top margin, and its colors come from the app config's
 * buttonBadge section.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midavel.android.app_config.AppConfig;
import com.midavel.android.context.SliderContext;

public class Badge extends TextView {

    public Badge(Context context) {
        super(context);

        FrameLayout.LayoutParams paramsBadge = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        paramsBadge.gravity = Gravity.RIGHT;
        paramsBadge.topMargin = (int) convertDpValue(6);

        setLayoutParams(paramsBadge);

        AppConfig.ButtonBadge config = ((SliderContext) context).getAppConfig().buttonBadge;

        setGravity(Gravity.CENTER);
        setTextColor(config.textColor);
        // Text size is in sp so it follows the user's font scale, while paddings and corner radius
        // use dp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);

        setPadding(
            (int) convertDpValue(7),
            (int) convertDpValue(2),
            (int) convertDpValue(7),
            (int) convertDpValue(2)
        );

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(config.backgroundColor);
        gd.setCornerRadius(convertDpValue(10));

        // A border color of 0 means no stroke is drawn.
        if (config.borderColor != 0) {
            gd.setStroke((int) convertDpValue(1), config.borderColor);
        }

        setBackground(gd);
    }

    /**
     * Converts dp to pixels for this display, e.g. 7 dp at density 2 gives 14.0.
     */
    private float convertDpValue(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
