/*
 * Wide action bar button that shows settings.text in a single ellipsized line, colored from the
 * app config.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.midavel.android.context.SliderContext;

public class TextButton extends ActionBarButton {

    public TextButton(Context context, ButtonSetting settings) {
        super(context, settings);
    }

    @Override
    public void initContainer() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View createContent() {
        TextView button = getTextButton(settings);

        Bitmap mainBackgroundImage = ((SliderContext) getContext()).getAppConfig().buttons.mainBackgroundImage;
        int defaultTextColor = ((SliderContext) getContext()).getAppConfig().buttons.textColor;

        // With a main background image the text color is fixed; without one, pressing dims the
        // text instead.
        if (mainBackgroundImage != null) {
            button.setTextColor(defaultTextColor);
        } else {
            ColorDrawable drawable = new ColorDrawable(defaultTextColor);
            // Alpha 80 of 255 is scaled by the color's own alpha, so an opaque color gives a
            // pressed text color of about 31 percent opacity.
            drawable.setAlpha(80);
            int pressedTextColor = drawable.getColor();
            int[][] states = new int[][]{{android.R.attr.state_pressed}, {}};
            int[] colors = new int[]{pressedTextColor, defaultTextColor};
            ColorStateList stateTextColor = new ColorStateList(states, colors);
            button.setTextColor(stateTextColor);
        }

        button.setBackground(null);
        // Without an image, null is passed, which leaves no background below API 21; the image
        // background is sized to the measured text.
        setButtonBackground(mainBackgroundImage != null ? createButtonBackground(button.getPaint()) : null);

        return button;
    }

    @Override
    public Drawable createButtonBackground(Paint buttonPaint) {
        return getBackgroundForTextButton(buttonPaint);
    }

}
