/*
 * Base for action bar buttons: a FrameLayout holding one content view built by a subclass, with a
 * Badge counter over it. The constructor calls initContainer at once, then posts to UI_HANDLER a
 * task that adds createContent's view, creates the badge and shows the stored BadgeList count for
 * settings.badgeCode. It adds the badge last so it draws on top. Subclasses share getTextButton
 * and getBackgroundForTextButton, and pass their chosen background to setButtonBackground.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.context.SliderContext;
import com.midavel.android.navigation.ActionBar;
import com.midavel.tools.buttons.ButtonUtils;

public abstract class ActionBarButton extends FrameLayout {

    public ButtonSetting settings;
    /**
     * Null until the posted constructor task runs, so setBadgeCounter must not be called before
     * then.
     */
    public Badge badge;

    public ActionBarButton(Context context, ButtonSetting settings) {
        super(context);
        this.settings = settings;
        initContainer();

        Utils.UI_HANDLER.post(() -> {
            addView(createContent());

            badge = new Badge(context);
            badge.setVisibility(INVISIBLE);

            if (settings.badgeCode != null && !settings.badgeCode.isEmpty()) {
                int badgeValue = BadgeList.getBadgeValue(settings.badgeCode);
                setBadgeCounter(badgeValue);
            }

            addView(badge);
        });
    }

    public abstract void initContainer();

    public abstract View createContent();

    public abstract Drawable createButtonBackground(Paint buttonPaint);

    public TextView getTextButton(ButtonSetting buttonSettings) {
        TextView button = new TextView(getContext());

        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        button.setLayoutParams(buttonParams);
        button.setGravity(Gravity.CENTER);

        // Padding is a quarter of the action bar height, e.g. 56 px gives 14 px on each side.
        int horizontalPadding = ActionBar.actionBarHeight(getContext()) / 4;
        button.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        button.setMinimumWidth(0);
        button.setMinWidth(0);

        button.setAllCaps(false);

        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);

        float textSize = getContext().getResources().getDimension(R.dimen.actionbar_textbutton_textsize);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTypeface(Typeface.DEFAULT);

        button.setText(buttonSettings.text);

        return button;
    }

    /**
     * Scales the configured main background image to the pixel bounds of settings.text as measured
     * with buttonPaint, e.g. bounds of 120x30 give a 120x30 bitmap. It pairs that bitmap with a
     * grayed copy for the pressed state. The main background image must be non-null and the text
     * non-empty, since createScaledBitmap rejects a zero width or height.
     */
    public Drawable getBackgroundForTextButton(Paint buttonPaint) {
        Rect textBounds = new Rect();
        buttonPaint.getTextBounds(settings.text, 0, settings.text.length(), textBounds);

        int width = textBounds.width();
        int height = textBounds.height();

        Bitmap mainBackgroundImage = ((SliderContext) getContext()).getAppConfig().buttons.mainBackgroundImage;
        Drawable drawable = new BitmapDrawable(getContext().getResources(),
            Bitmap.createScaledBitmap(mainBackgroundImage, width, height, false));

        StateListDrawable buttonBackgroundStates = new StateListDrawable();

        Bitmap imageBitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap disabledBitmap = Bitmap.createBitmap(
            ((BitmapDrawable) drawable).getBitmap().getWidth(),
            ((BitmapDrawable) drawable).getBitmap().getHeight(),
            ((BitmapDrawable) drawable).getBitmap().getConfig());
        Canvas canvas = new Canvas(disabledBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(Color.GRAY, 1));
        canvas.drawBitmap(imageBitmap, 0, 0, paint);

        // The pressed entry must come first: StateListDrawable uses the first matching entry, and
        // the empty state set that follows matches every state.
        buttonBackgroundStates.addState(
            new int[]{android.R.attr.state_pressed},
            new BitmapDrawable(getContext().getResources(), disabledBitmap)
        );
        buttonBackgroundStates.addState(
            new int[]{},
            new BitmapDrawable(getContext().getResources(), imageBitmap)
        );

        return buttonBackgroundStates;
    }

    /**
     * On API 21 and above the argument is ignored and a ripple in the pressed color is used
     * instead, so subclass state lists only show on older versions.
     */
    public void setButtonBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background = ButtonUtils.createRippleDrawable(getContext().getResources().getColor(R.color.actionbar_iconbutton_background_pressed));
        }

        setBackground(background);
    }

    /**
     * Shows badgeValue with a right margin that shrinks as the text widens, in whole pixels from
     * the density truncated to int. With density 2, a value of 7 gives margin 16, 23 gives 8, and
     * 75 gives 0 with the text 50+. Zero or negative values hide the badge.
     */
    public void setBadgeCounter(int badgeValue) {
        if (badgeValue >= 1) {
            LayoutParams paramsBadge = (LayoutParams) badge.getLayoutParams();

            int coefficient = (int) getContext().getResources().getDisplayMetrics().density;
            String counter = String.valueOf(badgeValue);

            if (badgeValue < 10) {
                paramsBadge.rightMargin = coefficient * 8;
            } else if (badgeValue >= 10 && badgeValue <= 50) {
                paramsBadge.rightMargin = coefficient * 4;
            } else if (badgeValue > 50) {
                paramsBadge.rightMargin = coefficient * 0;
                counter = "50+";
            }

            badge.setLayoutParams(paramsBadge);
            badge.setText(String.format("%s", counter));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(INVISIBLE);
        }
    }

}
