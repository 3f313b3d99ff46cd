/*
 * Builds button views from ButtonSetting values for two places. In the action bar, a WIDE format
 * gives a TextButton and any other format an IconButton; in the sliding panel, plain Button or
 * ImageButton views are made. A sliding panel text button can carry a left icon, taken either from
 * imageUrl through Picasso or from the setting's bitmap. Both icon paths scale through
 * getScaledDrawableForTextButton and attach through insertIconIntoTextButton, and the inner
 * IconButtonsTarget ties the async load back to the button it decorates.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midavel.android.R;
import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

// The factory is necessary to create different types of buttons, considering their settings.
public class CustomButtonFactory {

    /**
     * Also cast to SliderContext for the app config, Picasso instance and display info, so it must
     * be one.
     */
    private final Context context;

    public CustomButtonFactory(Context context) {
        this.context = context;
    }

    public ActionBarButton getButtonFromSettings(ButtonSetting settings) {
        ActionBarButton button;

        if (settings.format == ButtonSetting.Format.WIDE) {
            button = new TextButton(context, settings);
        } else {
            button = new IconButton(context, settings);
        }

        return button;
    }

    public View getSlidingPanelButton(ButtonSetting setting) {
        View button;

        // A null or empty text selects the icon-only variant.
        if (setting.text != null && !setting.text.isEmpty()) {
            button = createSlidingPanelTextButton(setting);
        } else {
            button = createSlidingPanelIconButton(setting);
        }

        return button;
    }

    private View createSlidingPanelIconButton(ButtonSetting setting) {
        ImageButton button = new ImageButton(context);

        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap icon = setting.icon;

        button.setLayoutParams(buttonParams);
        // Not clickable, so it does not consume clicks itself.
        button.setClickable(false);
        button.setAdjustViewBounds(true);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageBitmap(icon);

        return button;
    }

    private View createSlidingPanelTextButton(ButtonSetting setting) {
        Button button = new Button(context);

        // Height fills the parent while width wraps the text plus any icon.
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(buttonParams);

        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setClickable(false);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setText(setting.text);

        // The integer resource goes to the one-argument setTextSize, so it is read as sp.
        int textSize = context.getResources().getInteger(R.integer.slidingpanel_button_textsize);
        button.setTextSize(textSize);
        button.setTypeface(Typeface.DEFAULT);

        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);

        Bitmap icon = setting.icon;
        button.setTextColor(((SliderContext) context).getAppConfig().slidingPanel.textColor);

        int iconScaleFactor = context.getResources().getInteger(R.integer.slidingpanel_icon_scalefactor);
        int drawablePadding = context.getResources().getInteger(R.integer.slidingpanel_drawable_padding);

        // A non-empty imageUrl wins over setting.icon; the icon is attached only when the load
        // succeeds, and a failed load leaves the button text-only.
        if (setting.imageUrl != null && !setting.imageUrl.isEmpty()) {
            Target target = new IconButtonsTarget(button, iconScaleFactor, drawablePadding);
            // The tag keeps a strong reference to the target while Picasso loads the image
            button.setTag(target);
            String finalURL = UrlRecognizer.getFinalURL(setting.imageUrl);
            Picasso picasso = ((SliderContext) context).getPicasso();
            picasso.load(finalURL).into(target);
        } else if (icon != null) {
            insertIconIntoTextButton(button, getScaledDrawableForTextButton(icon, iconScaleFactor), drawablePadding);
        }

        return button;
    }

    private void insertIconIntoTextButton(Button button, Drawable drawable, int drawablePadding) {
        // Places the drawable left of the text at its own pixel size, separated by
        // drawablePadding.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setCompoundDrawablePadding(drawablePadding);
    }

    /**
     * Makes the shorter side of the icon scaleFactor times the display scale factor and scales the
     * longer side to keep the aspect ratio, truncating to int. For example, factor 16 and scale 2
     * turn a 100x50 icon into 64x32, and a square icon into 32x32.
     */
    private Drawable getScaledDrawableForTextButton(Bitmap icon, int scaleFactor) {
        Drawable drawable;
        float displayDensity = ((SliderContext) context).displayInfo.getScaleFactor();
        int width = icon.getWidth();
        int height = icon.getHeight();

        if (width > height) {
            drawable = new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(icon, (int) ((scaleFactor * displayDensity) * ((float) width / height)), (int) (scaleFactor * displayDensity), false));
        } else if (width < height) {
            drawable = new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(icon, (int) (scaleFactor * displayDensity), (int) ((scaleFactor * displayDensity) * ((float) height / width)), false));
        } else {
            drawable = new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(icon, (int) (scaleFactor * displayDensity), (int) (scaleFactor * displayDensity), false));
        }

        return drawable;
    }

    /**
     * Picasso target that attaches the loaded bitmap to one button, using the scale factor and
     * padding captured when the load started.
     */
    private class IconButtonsTarget implements Target {
        private final Button button;
        private final int scaleFactor;
        private final int drawablePadding;

        public IconButtonsTarget(Button button, int scaleFactor, int drawablePadding) {
            this.button = button;
            this.scaleFactor = scaleFactor;
            this.drawablePadding = drawablePadding;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                insertIconIntoTextButton(
                    button,
                    getScaledDrawableForTextButton(bitmap, scaleFactor),
                    drawablePadding
                );
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }
}
