/*
 * IconButton variant whose icon can be swapped after creation. Its createContent keeps the
 * ImageButton in a field and, unlike IconButton, sets no container background, and
 * updateContentIcon replaces that view's bitmap.
 */
package com.midavel.android.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midavel.android.R;
import com.midavel.android.Utils;

public class NoticeIconButton extends IconButton {

    /**
     * Assigned only when the posted createContent runs, so it is null before then.
     */
    private ImageButton button;

    public NoticeIconButton(Context context, ButtonSetting settings) {
        super(context, settings);
    }

    @Override
    public View createContent() {
        button = new ImageButton(getContext());

        Resources resources = getContext().getResources();
        int buttonSizeSquare = (int) resources.getDimension(R.dimen.actionbar_iconbutton_sizesquare);

        LayoutParams buttonParams = new LayoutParams(buttonSizeSquare, buttonSizeSquare);
        buttonParams.gravity = Gravity.CENTER;

        button.setLayoutParams(buttonParams);
        button.setClickable(false);
        button.setAdjustViewBounds(true);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageBitmap(settings.icon);

        int padding = (int) resources.getDimension(R.dimen.actionbar_iconbutton_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setBackground(null);

        return button;
    }

    public void updateContentIcon(Bitmap icon) {
        // Posted on UI_HANDLER like the constructor's content task, so a call made after
        // construction runs after the field is assigned.
        Utils.UI_HANDLER.post(() -> button.setImageBitmap(icon));
    }

}
