/*
 * Square icon button for the action bar: the container fills its parent and holds a centered
 * ImageButton of a fixed dimension showing settings.icon. While building that content it also sets
 * the container background. That background is a pressed/normal state list from the configured
 * main background image if there is one, else a pressed color over transparent.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midavel.android.R;
import com.midavel.android.context.SliderContext;

public class IconButton extends ActionBarButton {

    public IconButton(Context context, ButtonSetting settings) {
        super(context, settings);
    }

    @Override
    public void initContainer() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View createContent() {
        ImageButton button = new ImageButton(getContext());

        Resources resources = getContext().getResources();
        int buttonSizeSquare = (int) resources.getDimension(R.dimen.actionbar_iconbutton_sizesquare);

        LayoutParams buttonParams = new LayoutParams(buttonSizeSquare, buttonSizeSquare);
        buttonParams.gravity = Gravity.CENTER;

        button.setLayoutParams(buttonParams);
        // The inner view does not consume clicks, and its own background is cleared so only the
        // container background shows.
        button.setClickable(false);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageBitmap(settings.icon);

        int padding = (int) resources.getDimension(R.dimen.actionbar_iconbutton_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setBackground(null);

        // buttonPaint is unused by this class's createButtonBackground, so null is passed.
        setButtonBackground(createButtonBackground(null));

        return button;
    }

    @Override
    public Drawable createButtonBackground(Paint buttonPaint) {
        Bitmap mainBackgroundImage = ((SliderContext) getContext()).getAppConfig().buttons.mainBackgroundImage;
        StateListDrawable buttonBackgroundStates = new StateListDrawable();

        // With an image, the pressed state shows a grayed copy at the image's full size, and the
        // normal state shows the image itself. The copy is made by a LightingColorFilter that
        // multiplies each channel by the gray's 0x88 and adds 1.
        if (mainBackgroundImage != null) {
            Bitmap disabledBitmap = Bitmap.createBitmap(
                mainBackgroundImage.getWidth(),
                mainBackgroundImage.getHeight(),
                mainBackgroundImage.getConfig());

            Canvas canvas = new Canvas(disabledBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new LightingColorFilter(Color.GRAY, 1));
            canvas.drawBitmap(mainBackgroundImage, 0, 0, paint);

            // Pressed must precede the empty state set, which matches any state and would
            // otherwise always be chosen.
            buttonBackgroundStates.addState(
                new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(getContext().getResources(), disabledBitmap)
            );
            buttonBackgroundStates.addState(
                new int[]{},
                new BitmapDrawable(getContext().getResources(), mainBackgroundImage)
            );
        } else {
            // Without an image, the button is transparent until pressed, then filled with the
            // pressed color resource.
            buttonBackgroundStates.addState(
                new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getContext().getResources().getColor(R.color.actionbar_iconbutton_background_pressed))
            );
            buttonBackgroundStates.addState(
                new int[]{},
                new ColorDrawable(Color.TRANSPARENT)
            );
        }

        return buttonBackgroundStates;
    }

}
