/*
 * Shows a full-screen popup gallery of photos over the current web page, with a swipeable pager, a
 * position label and a bottom sheet that offers to save or share the current image. show()
 * inflates the layout on the UI thread, wires up the pager adapter, bottom sheet and sharing
 * button, moves to the default photo if its url matches one, and then anchors the popup to the
 * current page's web view. Picking save or share first copies the cached image into clonedFile;
 * saveImage then copies that file into the public pictures folder, and shareImage sends it by
 * intent. While the sheet is expanded, the controller is registered as a key interceptor, so the
 * back key hides the sheet. The view fields are only assigned inside show(), so hide,
 * inverseActionsPanelVisibility and onPageSelected depend on show having run first.
 */
package com.midavel.android.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.context.SliderContext;
import com.midavel.android.gallery.GalleryPagerAdapter;
import com.midavel.android.navigation.ActionBar;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.buttons.ButtonUtils;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.numbers.Numbers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryController implements ViewPager.OnPageChangeListener, AppActivity.KeyInterceptor {

    /**
     * Serves as the Android context, the UI-thread runner and the source of the navigator. It is
     * also cast to AppActivity to register and unregister key interception.
     */
    private final SliderContext activity;
    private final PopupWindow mWindow;

    private ViewPager imageViewPager;

    private TextView positionLabel;
    private RelativeLayout actionsPanel;

    private View shield;

    private ImageButton sharingButton;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout bottomSheetLayout;
    private TextView saveImageButton;
    private TextView shareImageButton;

    /**
     * Written by prepareImageForExternalUsage just before saveImage or shareImage reads it, so
     * those two always act on the most recently prepared image.
     */
    private File clonedFile;

    public GalleryController(SliderContext activity) {
        this.activity = activity;

        mWindow = new PopupWindow(activity);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        // Touches outside the popup dismiss it and are consumed. All other events return false, so
        // the popup content still receives them.
        mWindow.setTouchInterceptor((view, motionEvent) -> {
            boolean used = false;
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                mWindow.dismiss();
                used = true;
            }
            return used;
        });

        // The size is computed once here; rebuild() recomputes it, for example after the display
        // changes.
        updatePopupWindowSize();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The label is 1-based: for item 0 of 5 photos it shows "1 / 5".
        positionLabel.setText(
                String.valueOf(position + 1) + " / " + String.valueOf(imageViewPager.getAdapter().getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean interceptKey(int keyCode, KeyEvent event) {
        boolean used = false;

        // Only the ACTION_UP of the back key is consumed; the matching ACTION_DOWN returns false.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            used = true;
            hideBottomSheet();
        }

        return used;
    }

    public static class Parameters {
        /**
         * By default the array is empty and default_photo is an empty string, which skips the
         * default-photo search in show().
         */
        public GalleryPagerAdapter.Photo[] photos = new GalleryPagerAdapter.Photo[0];
        public String default_photo = "";
    }

    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    public void show(final Parameters parameters) {
        if (mWindow != null) {
            // Start image panel
            activity.runOnUiThread(() -> {
                ViewGroup imageGalleryLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.image_gallery, null);

                imageViewPager = (ViewPager) imageGalleryLayout.findViewById(R.id.pager);
                imageViewPager.addOnPageChangeListener(this);
                // Keeps two pages on each side of the current one alive, so nearby images are not
                // rebuilt while swiping.
                imageViewPager.setOffscreenPageLimit(2);

                actionsPanel = (RelativeLayout) imageGalleryLayout.findViewById(R.id.actions_panel);
                positionLabel = ((TextView) actionsPanel.findViewById(R.id.position_label));

                GalleryPagerAdapter adapter = new GalleryPagerAdapter(activity, parameters.photos, this);
                imageViewPager.setAdapter(adapter);
                // Called directly so the position label is filled in before the user swipes for
                // the first time.
                onPageSelected(imageViewPager.getCurrentItem());

                shield = imageGalleryLayout.findViewById(R.id.shield);

                bottomSheetLayout = (LinearLayout) imageGalleryLayout.findViewById(R.id.bottom_sheet);
                saveImageButton = (TextView) imageGalleryLayout.findViewById(R.id.save_image);
                shareImageButton = (TextView) imageGalleryLayout.findViewById(R.id.share_image);

                // One drawable instance is used as the background of both sheet buttons. On
                // Lollipop and later it is wrapped in a gray ripple.
                Drawable bgDrawable = activity.getResources().getDrawable(R.drawable.actionsheet_list_item);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bgDrawable = ButtonUtils.createRippleDrawable(Color.GRAY, bgDrawable);
                }
                saveImageButton.setBackground(bgDrawable);
                shareImageButton.setBackground(bgDrawable);

                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
                // The sheet starts hidden and only opens from the sharing button.
                hideBottomSheet();

                sharingButton = (ImageButton) imageGalleryLayout.findViewById(R.id.sharingButton);

                bottomSheetLayout.setOnClickListener((v) -> hideBottomSheet());

                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Registers for back-key interception only when the sheet is fully
                        // expanded, and unregisters when it is hidden or collapsed. Intermediate
                        // states such as dragging leave the registration unchanged.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            ((AppActivity) activity).registerKeyEventInterceptor(GalleryController.this);
                        } else if (newState == BottomSheetBehavior.STATE_HIDDEN
                                || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            ((AppActivity) activity).unregisterKeyEventInterceptor(GalleryController.this);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // The shield's opacity follows the sheet's slide offset, so the background
                        // dims as the sheet rises.
                        shield.setAlpha(slideOffset);
                    }
                });

                initSharingButton(parameters);

                // When default_photo is non-empty, checks indices 0 to length-1 for the first
                // photo whose url equals it and selects that page. For example, with urls a, b, c
                // and default "b", the pager opens on index 1. With no match, it stays on the
                // first page.
                Option.some(parameters.default_photo)
                        .filter(Predicates.not(String::isEmpty))
                        .each(defaultPhotoUrl -> Numbers.range(0)
                                .map(Number::intValue)
                                .take(parameters.photos.length)
                                .map(i -> Pair.pair(i, parameters.photos[i]))
                                .find((pair) -> pair.second().url.equals(defaultPhotoUrl))
                                .map(Pair::first)
                                .each(Fn.toCallable(imageViewPager::setCurrentItem)));

                mWindow.setAnimationStyle(R.style.FadeAnimation);
                // The animation style is set before showing so that the fade applies to this
                // appearance.
                mWindow.setContentView(imageGalleryLayout);

                showAtLocation();
            });
        }
    }

    public void inverseActionsPanelVisibility() {
        int currentVisibility = actionsPanel.getVisibility();
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        actionsPanel.setVisibility((currentVisibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    /**
     * Only resizes the popup and resets its animation; rebuildShow() is what displays it again.
     */
    public void rebuild() {
        activity.runOnUiThread(() -> {
            updatePopupWindowSize();
            mWindow.setAnimationStyle(R.style.FadeAnimation);
        });
    }

    public void rebuildShow() {
        showAtLocation();
    }

    public void hide() {
        // Needs show() to have run, since imageViewPager is only set there. Afterwards, the
        // current page's own status bar background is restored.
        imageViewPager.removeOnPageChangeListener(this);
        mWindow.dismiss();
        activity.runOnUiThread(() -> ActionBar.setStatusBarBackground(activity.getNavigator().getCurrentPage().actionbarBackground()));
    }

    private void updatePopupWindowSize() {
        DisplayInfo displayInfo = new DisplayInfo(activity);

        mWindow.setWidth(displayInfo.getWidth());
        // The height leaves out the status bar, and showAtLocation offsets y by the same height,
        // so the popup fills the area below the status bar.
        mWindow.setHeight(displayInfo.getHeight() - displayInfo.getStatusBarHeight());
    }

    private void showAtLocation() {
        // Shows the popup only when the current page is a WebViewPage; otherwise nothing is shown
        // and the status bar is left as it is. When it does show, the status bar is painted black
        // to match the gallery.
        Fn.ifSome(Option.option(activity.getNavigator().getCurrentPage())
                        .flatMap(Fn.tryCast(WebViewPage.class))
                        .map(WebViewPage::getFragment),
                (WebViewFragment webViewFragment) -> {
                    DisplayInfo displayInfo = new DisplayInfo(activity);
                    mWindow.showAtLocation(webViewFragment.webView(), Gravity.NO_GRAVITY, 0, displayInfo.getStatusBarHeight());
                    ActionBar.setStatusBarBackground(Option.option(new ColorDrawable(Color.BLACK)));
                });
    }

    private void initSharingButton(Parameters parameters) {
        sharingButton.setOnClickListener(view -> {
            // The url is captured when the sharing button is tapped. Because both sheet handlers
            // are reassigned on every tap, they act on the photo that was current when the sheet
            // opened.
            String imageUrl = parameters.photos[imageViewPager.getCurrentItem()].url;

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            saveImageButton.setOnClickListener((v -> {
                hideBottomSheet();
                prepareImageForExternalUsage(imageUrl);
                saveImage();
            }));

            shareImageButton.setOnClickListener((v -> {
                hideBottomSheet();
                prepareImageForExternalUsage(imageUrl);
                shareImage();
            }));
        });
    }

    private void hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void prepareImageForExternalUsage(String url) {
        // Works from a clone of the cached file. If cloning throws IOException, it falls back to
        // the raw cached file itself.
        File rawImageFile = CacheManager.getDiskStorage().getFile(url);
        try {
            clonedFile = CacheManager.getDiskStorage().cloneFile(rawImageFile);
        } catch (IOException e) {
            e.printStackTrace();
            clonedFile = rawImageFile;
        }
    }

    private void saveImage() {
        try {
            File imageFile = copyImageToPhotoLibrary();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            // The media scan broadcast makes the new file visible to gallery apps.
            activity.sendBroadcast(mediaScanIntent);

            Toast.makeText(activity, activity.getString(R.string.gallery_saving_success), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.gallery_saving_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private File copyImageToPhotoLibrary() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "image_" + timeStamp;
        // createTempFile adds a unique suffix to the timestamped prefix, so two saves within the
        // same second do not collide. The extension is always .png, whatever the source format.
        File copiedFile = File.createTempFile(imageFileName, ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        FileChannel src = new FileInputStream(clonedFile).getChannel();
        FileChannel dst = new FileOutputStream(copiedFile).getChannel();

        try {
            // Copies the whole source in one transferTo call. Both channels are closed in the
            // finally block even if the copy fails, and the IOException still reaches saveImage,
            // which shows the failure toast.
            src.transferTo(0, src.size(), dst);
        } finally {
            if (src != null) {
                src.close();
            }
            dst.close();
        }

        return copiedFile;
    }

    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // Shares the prepared file through a file URI, with a chooser that has no title.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clonedFile));

        activity.startActivity(Intent.createChooser(share, null));
    }
}
