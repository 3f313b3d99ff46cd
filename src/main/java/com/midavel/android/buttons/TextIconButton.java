/*
 * Action bar button with text and an optional icon to the left of it, both in one TextView from
 * getTextButton. The text color is fixed from the app config. The container background comes from
 * getBackgroundForTextButton when a main background image is configured, else from a pressed-color
 * state list over transparent.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.context.SliderContext;

public class TextIconButton extends ActionBarButton {

    public TextIconButton(Context context, ButtonSetting settings) {
        super(context, settings);
    }

    @Override
    public void initContainer() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View createContent() {
        TextView button = getTextButton(settings);
        SliderContext sliderContext = (SliderContext) getContext();

        // Unlike TextButton, no pressed text color is set here; pressed feedback comes only from
        // the background.
        button.setTextColor(sliderContext.getAppConfig().buttons.textColor);
        Bitmap icon = settings.icon;

        // Without an icon the button is text only and no drawable padding is set.
        if (icon != null) {
            Resources resources = sliderContext.getResources();
            int iconWidth = (int) resources.getDimension(R.dimen.actionbar_texticonbutton_icon_size);
            // The dimension value in pixels becomes the icon's shorter side after multiplying by
            // the display scale factor.
            Drawable drawable = getScaledDrawableForTextButton(icon, iconWidth);
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            int padding = (int) resources.getDimension(R.dimen.actionbar_iconbutton_drawable_padding);
            button.setCompoundDrawablePadding(padding);
        }

        button.setBackground(null);
        // buttonPaint carries the text size and typeface set by getTextButton, so the measured
        // text bounds match what is drawn.
        setButtonBackground(createButtonBackground(button.getPaint()));

        return button;
    }

    @Override
    public Drawable createButtonBackground(Paint buttonPaint) {
        SliderContext sliderContext = (SliderContext) getContext();
        Bitmap mainBackgroundImage = sliderContext.getAppConfig().buttons.mainBackgroundImage;
        Drawable result;

        if (mainBackgroundImage != null) {
            result = getBackgroundForTextButton(buttonPaint);
        } else {
            // The pressed entry precedes the empty state set, which matches any state and would
            // otherwise always win.
            StateListDrawable imageButtonBackground = new StateListDrawable();
            imageButtonBackground.addState(
                new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getContext().getResources().getColor(R.color.actionbar_iconbutton_background_pressed))
            );
            imageButtonBackground.addState(
                new int[]{},
                new ColorDrawable(Color.TRANSPARENT)
            );

            result = imageButtonBackground;
        }

        return result;
    }

    /**
     * The shorter side becomes iconWidth times the display scale factor, and the longer side keeps
     * the aspect ratio, truncated to int. For example, iconWidth 20 and scale 1.5 turn a 40x80
     * icon into 30x60.
     */
    private Drawable getScaledDrawableForTextButton(Bitmap icon, int iconWidth) {
        Drawable drawable;
        float displayDensity = ((SliderContext) getContext()).displayInfo.getScaleFactor();
        int width = icon.getWidth();
        int height = icon.getHeight();

        if (width > height) {
            drawable = new BitmapDrawable(getContext().getResources(),
                Bitmap.createScaledBitmap(icon, (int) ((iconWidth * displayDensity) * ((float) width / height)), (int) (iconWidth * displayDensity), false));
        } else if (width < height) {
            drawable = new BitmapDrawable(getContext().getResources(),
                Bitmap.createScaledBitmap(icon, (int) (iconWidth * displayDensity), (int) ((iconWidth * displayDensity) * ((float) height / width)), false));
        } else {
            drawable = new BitmapDrawable(getContext().getResources(),
                Bitmap.createScaledBitmap(icon, (int) (iconWidth * displayDensity), (int) (iconWidth * displayDensity), false));
        }

        return drawable;
    }

}
