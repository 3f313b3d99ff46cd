/*
 * Renders one ListItem as a list row and turns taps into selection or click callbacks. After
 * inflation the child views are looked up and coloured from the app configuration. setListSettings
 * then installs the click handling, setItem binds the data, and update copies the item's section,
 * highlighted texts, icon and checked state into the views. update and the click handlers read
 * both the item and the settings, so both must be set before either is used. Icons come from a URI
 * through the image updater, else from a resource id, else from a bitmap, else from the settings'
 * default.
 */
package com.midavel.android.lists;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.classes.ImageUpdater;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.misc.Colors;
import com.midavel.tools.view.ViewUtils;
import com.googlecode.totallylazy.Callers;

import java.util.Collections;

class ListItemView extends LinearLayout {

    /**
     * Tells update whether to show the section header above the row.
     */
    public enum ShowSection {
        NO, YES
    }

    /**
     * Tells updateIcon whether it may download an icon or must use only cached images.
     */
    public enum AllowDownloadIcon {
        NO, YES
    }

    protected TextView sectionHeader;
    private ListItem item;
    private ListSettings listSettings;
    private Context context;

    private View itemRoot;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private ImageView followLinkIcon;
    private CheckBox checkBox;

    public ListItemView(Context context) {
        super(context);
        this.context = context;
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view must be inflated inside an AppActivity; any other context makes this cast
        // throw.
        AppActivity activity = (AppActivity) getContext();
        AppConfig appConfig = activity.getAppConfig();
        itemRoot = ViewUtils.findViewByResourceId(this, R.id.itemRoot);
        int selectionColor = Colors.Gainsboro.value;
        sectionHeader = ViewUtils.findViewByResourceId(this, R.id.sectionHeader);
        icon = ViewUtils.findViewByResourceId(this, R.id.icon);
        title = ViewUtils.findViewByResourceId(this, R.id.title);
        description = ViewUtils.findViewByResourceId(this, R.id.description);
        followLinkIcon = ViewUtils.findViewByResourceId(this, R.id.followLinkIcon);
        checkBox = ViewUtils.findViewByResourceId(this, R.id.checkBox);

        final Drawable simpleBackground = AppConfig.createBackground(getContext().getResources(), appConfig.table.cellBackground.color, appConfig.table.cellBackground.image);
        Drawable background;
        // On newer platforms a ripple in the selection colour is drawn over the cell background;
        // on older ones the background swaps to a solid selection colour while the row is pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background = new RippleDrawable(ColorStateList.valueOf(selectionColor), simpleBackground, null);
        } else {
            StateListDrawable res = new StateListDrawable();
            res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectionColor));
            // A state list uses the first entry that matches, so the empty catch-all state has to
            // be added after the pressed state.
            res.addState(new int[]{}, simpleBackground);
            background = res;
        }

        setBackground(background);
        sectionHeader.setBackgroundColor(appConfig.table.sectionsBackgroundColor);
        sectionHeader.setTextColor(appConfig.table.sectionsTextColor);
        title.setTextColor(appConfig.table.cellTextColor);
        description.setTextColor(appConfig.table.cellDetailTextColor);
    }

    public void setListSettings(final ListSettings listSettings) {
        this.listSettings = listSettings;
        setOnClickListener(v -> {
            // DISABLED only notifies the item click listener. SINGLE submits the item as a
            // one-element set when the listener returns false. MULTIPLE toggles the checkbox and
            // copies its new state into the item.
            switch (listSettings.selectionMode) {
                case DISABLED:
                    Callers.call(listSettings.onItemClickListener, item);
                    break;
                case SINGLE:
                    if (!Callers.call(listSettings.onItemClickListener, item))
                        listSettings.onSubmit.apply(Collections.singleton(item));
                    break;
                case MULTIPLE:
                    checkBox.setChecked(!checkBox.isChecked());
                    item.setSelected(checkBox.isChecked());
                    break;
                default:
                    throw new IllegalStateException(String.format("unknown selection mode %s", listSettings.selectionMode));
            }
        });
        // The checkbox has already toggled itself when this runs, so the item simply mirrors its
        // state.
        checkBox.setOnClickListener(v -> item.setSelected(checkBox.isChecked()));
    }

    public void setItem(ListItem item) {
        this.item = item;
    }

    public ListItem getItem() {
        return item;
    }

    public void update(AllowDownloadIcon allowDownloadIcon, ShowSection showSection) {
        updateIcon(allowDownloadIcon);
        sectionHeader.setVisibility(showSection == ShowSection.YES ? VISIBLE : GONE);
        // Items without a section get an empty header text.
        sectionHeader.setText(item.section().map(it -> it.title()).getOrElse(""));
        title.setText(item.titleSpanned());
        description.setText(item.descriptionSpanned());
        // An item with no tags has an empty description, which is hidden rather than left as a
        // blank line.
        description.setVisibility(description.getText().length() == 0 ? GONE : VISIBLE);
        // The follow-link icon appears only when selection is disabled and the item asks for it.
        followLinkIcon.setVisibility(listSettings.selectionMode == ListSettings.SelectionMode.DISABLED && item.showFollowLinkIcon() ? VISIBLE : GONE);
        checkBox.setVisibility(listSettings.selectionMode == ListSettings.SelectionMode.MULTIPLE ? VISIBLE : GONE);
        checkBox.setChecked(item.isSelected());
    }

    public void updateIcon(AllowDownloadIcon allowDownloadIcon) {
        // Cleared first so that a reused row never keeps the URL of a previous item's icon.
        icon.setTag(R.id.imageUpdaterUrlTag, null);
        if (item.iconUri().isDefined()) {
            String iconUrl = item.iconUri().get().toString();
            icon.setTag(R.id.imageUpdaterUrlTag, iconUrl);
            // The default icon is set before the updater is asked, so the row starts from the
            // default rather than from a previous item's image.
            setDefaultIcon();
            ImageUpdater imageUpdater = new ImageUpdater(context);
            switch (allowDownloadIcon) {
                case NO:
                    imageUpdater.updateFromCacheSilently(iconUrl, icon);
                    break;
                case YES:
                    imageUpdater.updateSilently(iconUrl, icon, ImageUpdater.TagChecking.ENABLE);
            }
        } else if (item.iconResourceId().isDefined()) {
            icon.setImageResource(item.iconResourceId().get());
        } else if (item.iconBitmap().isDefined()) {
            icon.setImageBitmap(item.iconBitmap().get());
        } else {
            setDefaultIcon();
        }
    }

    private void setDefaultIcon() {
        // When no default resource id is configured, the icon is cleared.
        Fn.OptionMatcher.optionSwitch(listSettings.defaultItemIconResourceId)
            .caseSome(icon::setImageResource)
            .caseNone(() -> icon.setImageDrawable(null));
    }

}
