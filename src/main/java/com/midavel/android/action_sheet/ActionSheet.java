/*
 * Shows a bottom sheet menu whose items report clicks back to the web view through numbered
 * callbacks. The constructor clears the shared menu layout and attaches a new hideable behavior.
 * addButton, show and the setup all run as posted UI-thread work, in the order they are called.
 * While the sheet is expanded, the activity routes key events here and the drawers are locked;
 * hiding or collapsing undoes both. A menu tap or the back key fires the matching callback or
 * simply hides the sheet.
 */
package com.midavel.android.action_sheet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.web.WebUtils;
import com.midavel.tools.buttons.ButtonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CordovaWebView;

public class ActionSheet implements AppActivity.KeyInterceptor {
    private final AppActivity activity;
    private final CordovaWebView webView;
    private final LinearLayout bottomMenuLayout;
    private final String id;
    private final ArrayList<ButtonDescriptor> buttonDescriptors = new ArrayList<>();
    private BottomSheetBehavior bottomSheetBehavior;

    ActionSheet(AppActivity activity, CordovaWebView webView, final String id, String title) {
        this.activity = activity;
        this.webView = webView;
        this.id = id;
        final View shield = activity.findViewById(R.id.shield);
        bottomMenuLayout = (LinearLayout) activity.findViewById(R.id.bottom_sheet_menu);
        // A null title leaves any earlier tag on the shared layout in place.
        if (title != null) bottomMenuLayout.setTag(title);
        activity.runOnUiThread(() -> {
            bottomMenuLayout.removeAllViews();
            // attach a fresh bottom sheet behavior to the menu layout
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
            // A new behavior replaces the previous sheet's, so callbacks from an older ActionSheet
            // no longer fire. bottomSheetBehavior is only assigned inside this runnable, and show
            // and hide depend on it.
            params.setBehavior(new BottomSheetBehavior());
            bottomMenuLayout.invalidate();
            bottomSheetBehavior = BottomSheetBehavior.from(bottomMenuLayout);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setSkipCollapsed(true);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int state) {
                    // Registering on expand and unregistering on hide or collapse pairs the key
                    // interceptor and the drawer lock with the sheet's visibility.
                    if (state == BottomSheetBehavior.STATE_EXPANDED) {
                        activity.registerKeyEventInterceptor(ActionSheet.this);
                        activity.drawerController.lockDrawers();
                    } else if (state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_COLLAPSED) {
                        activity.unregisterKeyEventInterceptor(ActionSheet.this);
                        activity.drawerController.unlockDrawers();
                    }
                }

                @Override
                public void onSlide(@NonNull View view, float v) {
                    // The shield's opacity follows the slide offset, so it fades in and out as the
                    // sheet moves.
                    shield.setAlpha(v);
                }
            });
        });
    }

    void dispose() {
        hide();
    }

    public String getId() {
        return id;
    }

    public void addButton(String id, String title, int callbackId) {
        activity.runOnUiThread(() -> {
            // Each index equals the list size at the time it is added (0, 1, 2, and so on). It is
            // also used as the view id, which lets onMenuItemClick find the descriptor by
            // view.getId().
            ButtonDescriptor bd = new ButtonDescriptor(buttonDescriptors.size(), id, callbackId);
            buttonDescriptors.add(bd);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            TextView v = (TextView) inflater.inflate(R.layout.bottom_sheet_menu_item, null);
            Drawable d = activity.getResources().getDrawable(R.drawable.actionsheet_list_item);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                d = ButtonUtils.createRippleDrawable(Color.GRAY, d);
            v.setBackground(d);
            v.setId(bd.index);
            v.setText(title != null ? title : "");
            v.setOnClickListener(v1 -> onMenuItemClick(v1));
            bottomMenuLayout.addView(v);
        });
    }

    public void show() {
        activity.runOnUiThread(() -> {
            activity.hideSoftKeyboard(bottomMenuLayout);
            // Tapping the sheet's own background, outside any item, hides it.
            bottomMenuLayout.setOnClickListener(view -> hide());
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    @Override
    public boolean interceptKey(int keyCode, KeyEvent event) {
        // Only the release of the back key is consumed; every other key passes on to the activity.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }

    final boolean onMenuItemClick(View view) {
        // The payload holds the button's index and the sheet's id, not the button id. For example,
        // tapping the second item sends index 1 to that item's callback.
        ButtonDescriptor bd = buttonDescriptors.get(view.getId());
        WebUtils.executeBxCallback(webView, "app", bd.callbackId,
                new Object[]{new HashMap() {{
                    put("index", bd.index);
                    if (id != null) {
                        put("id", id);
                    }
                }}});

        hide();
        return true;
    }

    private void hide() {
        // This call starts the hide; the callback above then unregisters the interceptor and
        // unlocks the drawers once the state becomes hidden.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private class ButtonDescriptor {
        final int index;
        final String id;
        final int callbackId;

        ButtonDescriptor(int index, String id, int callbackId) {
            this.index = index;
            this.id = id;
            this.callbackId = callbackId;
        }
    }
}
