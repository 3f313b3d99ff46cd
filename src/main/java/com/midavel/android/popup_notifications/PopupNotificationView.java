/*
 * Inflates the notification layout and applies a PopupNotification's colours, alignment, icon
 * size, text and close button to it. Where the icon comes from is chosen in order. With the loader
 * option on, the icon flipper switches to its next child and no icon is placed. Otherwise a Bitmap
 * stored under the icon name in the app config is used. Failing that, the image URL is fetched
 * through Picasso into an inner target that places the bitmap when it arrives. Icon placement runs
 * on the UI thread and makes the shared icon flipper visible, so that field must be set before any
 * icon is placed.
 */
package com.midavel.android.popup_notifications;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midavel.android.R;
import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.tools.view.BitrixProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PopupNotificationView {

    SliderContext activity;
    PopupNotification notice;
    /**
     * Kept as a field because placeIcon, which may run later from the Picasso callback, makes it
     * visible.
     */
    private View noticeIconFlipper;
    /**
     * Held in a field so the target stays reachable while the download runs, since Picasso keeps
     * only a weak reference to a Target.
     */
    private NotificationIconTarget notificationIconTarget;

    public PopupNotificationView(SliderContext activity, PopupNotification notice){
        this.activity = activity;
        this.notice = notice;
    }

    protected View createView() {
        View notificationView = activity.getLayoutInflater().inflate(R.layout.notification, null);
        // The root view itself is the coloured container; the same view is returned at the end.
        View notificationContainer = notificationView;
        View contentContainer = getViewById(notificationView, R.id.contentContainer);
        View noticeMessage = getViewById(notificationView, R.id.noticeMessage);
        noticeIconFlipper = getViewById(notificationView, R.id.noticeIconFlipper);
        View noticeIcon = getViewById(notificationView, R.id.noticeIcon);
        View bottomBorder = getViewById(notificationView, R.id.bottomBorder);
        View closeButtonContainer = getViewById(notificationView, R.id.close_btn_container);

        // set color to notification
        ColorDrawable bgColor = new ColorDrawable(Color.parseColor(notice.getColor()));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour value makes construction fail.
        notificationContainer.setBackground(bgColor);

        // set color to bottom border
        bottomBorder.setBackground(new ColorDrawable(Color.parseColor(notice.getBottomBorderColor())));

        // set content container gravity
        setContentGravity((LinearLayout) contentContainer, notice.getAlign());

        // set indicator height
        setIconSize(noticeIconFlipper, notice.getIndicatorHeight());

        // In loader mode both local and remote icons are skipped, and the flipper is shown at once
        // rather than after an icon loads.
        if (notice.isUseLoader()){
            // show progress bar and custom container for icon
            BitrixProgressBar noticeProgressBar = (BitrixProgressBar) getViewById(notificationView, R.id.noticeProgress);
            noticeProgressBar.setColor(Color.parseColor(notice.getLoaderColor()));
            ((ViewFlipper)noticeIconFlipper).showNext();
            noticeIconFlipper.setVisibility(View.VISIBLE);
        } else {
            // show local icon, or download the remote one if there is none
            Bitmap iconFromDrawables = getLocalBitmapResource(notice.getIconName());
            // With no local bitmap and an empty URL, no icon is placed and the flipper keeps the
            // visibility set in the layout.
            if (iconFromDrawables != null)
                placeIcon(noticeIcon, iconFromDrawables, notice.getIndicatorHeight(), notice.getImageBorderRadius());
            else
                setRemoteIcon(noticeIcon, notice.getImageURL(), notice.getIndicatorHeight(), notice.getImageBorderRadius());
        }

        // set text color to notification text
        ((TextView) noticeMessage).setTextColor(Color.parseColor(notice.getTextColor()));

        // set max lines count
        setMaxLines(noticeMessage, notice.getMaxLines());

        // set text result
        setContentType(noticeMessage, notice.getContentType(), notice.getMessage());

        // close button
        closeButtonContainer.setVisibility(notice.isUseCloseButton() ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden; tapping asks the notifications
        // manager to hide this notification.
        closeButtonContainer.setOnClickListener(closeView -> {
            activity.getNotificationsManager().hideNotification(notice);
        });

        return notificationView;
    }

    private View getViewById(View container, int id) {
        return container.findViewById(id);
    }

    private void setIconSize(View noticeIconFlipper, int indicatorHeight) {
        if (indicatorHeight != 0) {
            // The height is scaled and truncated, e.g. 40 with a scale factor of 2.5 gives 100 px,
            // used for both sides; the cast needs the flipper's parent to be a LinearLayout.
            int iconSizePx = (int)(indicatorHeight * activity.displayInfo.getScaleFactor());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)noticeIconFlipper.getLayoutParams();
            lp.height = iconSizePx;
            lp.width = iconSizePx;
            noticeIconFlipper.setLayoutParams(lp);
        }
    }

    private Bitmap getLocalBitmapResource(String iconName) {
        Object iconObj = activity.getAppConfig().buttons.types.get(iconName);
        // Entries that are not a Bitmap, or an unknown name, yield null, which sends createView to
        // the remote URL instead.
        return (iconObj != null && iconObj instanceof Bitmap) ? (Bitmap)iconObj : null;
    }

    private void setRemoteIcon(View noticeIcon, String imageURL, int indicatorHeight, int iconBorderRadius) {
        // An empty URL starts no request, so no icon appears.
        if (!imageURL.isEmpty()){
            notificationIconTarget = new NotificationIconTarget(noticeIcon, indicatorHeight, iconBorderRadius);
            // The request starts on the UI thread, and the URL is passed through
            // UrlRecognizer.getFinalURL first.
            activity.runOnUiThread(() -> {
                activity.getPicasso().load(UrlRecognizer.getFinalURL(imageURL)).into(notificationIconTarget);
            });
        }
    }

    private void placeIcon(View noticeIcon, Bitmap bitmap, int iconHeight, int iconRadius) {
        // corner radius is a percentage of the scaled icon height
        int height = iconHeight == 0 ? bitmap.getHeight() : iconHeight;
        // For example, height 0 with a 64 px bitmap, scale 2 and radius 25 gives 64 × 2 × 25 / 100
        // = 32 px.
        float actualRadius = height * activity.displayInfo.getScaleFactor() * iconRadius / 100f;

        // Posted to the UI thread so view changes happen there whether called during createView or
        // from the Picasso target.
        activity.runOnUiThread(() -> {
            ((RoundedImageView)noticeIcon).setCornerRadius(actualRadius);
            ((RoundedImageView)noticeIcon).setImageBitmap(bitmap);
            noticeIconFlipper.setVisibility(View.VISIBLE);
        });
    }

    private void setMaxLines(View noticeMessage, int maxLines) {
        // Zero leaves the line limit defined by the layout.
        if (maxLines != 0) {
            ((TextView) noticeMessage).setMaxLines(maxLines);
        }
    }

    private void setContentType(View noticeMessage, String contentType, String message){
        // Only "html", in any case, is parsed as markup; any other type shows the message
        // literally, tags included.
        if (contentType.equalsIgnoreCase("html")) {
            ((TextView) noticeMessage).setText(Html.fromHtml(message));
        } else {
            ((TextView) noticeMessage).setText(message);
        }
    }

    private void setContentGravity(LinearLayout contentContainer, String align){
        // Only "center" changes gravity; any other value keeps the gravity from the layout.
        if (align.equalsIgnoreCase("center"))
            contentContainer.setGravity(Gravity.CENTER);
    }

    /**
     * Carries the size and radius along so that a downloaded bitmap goes through the same
     * placement as a local one.
     */
    private class NotificationIconTarget implements Target {
        private final View iconView ;
        private final int iconHeight ;
        private final int iconRadius ;

        public NotificationIconTarget(View iconView, int indicatorHeight, int iconBorderRadius) {
            this.iconView = iconView;
            this.iconHeight = indicatorHeight;
            this.iconRadius = iconBorderRadius;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            placeIcon(iconView, bitmap, iconHeight, iconRadius);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

}
