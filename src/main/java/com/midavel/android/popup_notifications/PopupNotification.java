/*
 * Holds one popup notification's settings as a JSON object and builds its view once, in the
 * constructor. Each getter reads one key from that JSON at call time and falls back to a fixed
 * default, so later changes to the shared object show up in the getters but not in the view
 * already built. The view builder reads these getters while constructing, so the parameters must
 * be stored before it runs. The display parent is the only state set after construction, through
 * its setter.
 */
package com.midavel.android.popup_notifications;

import android.view.View;

import com.midavel.android.Utils;
import com.midavel.android.context.SliderContext;

import org.json.JSONObject;

public class PopupNotification{
    /**
     * Shared with callers through getParams; getters read it on every call rather than caching
     * values.
     */
    private final JSONObject params;
    private final View notificationView;
    private Object displayParent;

    public PopupNotification(SliderContext activity, JSONObject params) {
        // Must be assigned before the view is created, because PopupNotificationView calls back
        // into the getters below.
        this.params = params;
        PopupNotificationView popupNotificationView = new PopupNotificationView(activity, this);
        notificationView = popupNotificationView.createView();
    }

    public String getMessage() {
        return params.optString("message", "error");
    }

    public String getContentType() {
        return params.optString("contentType", "text");
    }

    public String getColor() {
        return params.optString("color", "#000000");
    }

    public String getTextColor() {
        return params.optString("textColor", "#ffffff");
    }

    public String getBottomBorderColor() {
        // With no key, the border takes the background colour, so both match unless the border
        // colour is set.
        return params.optString("bottomBorderColor", getColor());
    }

    public boolean isUseCloseButton() {
        return Utils.yesOrTrue(params.optString("useCloseButton", "false"));
    }

    public int getMaxLines(){
        // Zero means no limit is applied; the view only calls setMaxLines for non-zero values.
        return params.optInt("maxLines", 0);
    }

    public String getAlign(){
        return params.optString("align", "center");
    }

    public int getIndicatorHeight() {
        // Zero keeps the icon size from the layout; any other value is scaled by the display
        // factor in the view.
        return params.optInt("indicatorHeight", 0);
    }

    public String getImageURL() {
        return params.optString("imageURL", "");
    }

    public String getIconName() {
        return params.optString("iconName", "");
    }

    public boolean isUseLoader() {
        return Utils.yesOrTrue(params.optString("useLoader", "false"));
    }

    public String getLoaderColor() {
        return params.optString("loaderColor", "#ffffff");
    }

    public int getImageBorderRadius() {
        // A percentage of the icon height, not pixels; the view converts it when placing the icon.
        return params.optInt("imageBorderRadius", 0);
    }

    public JSONObject getParams() {
        return params;
    }

    public String getGroupId() {
        return params.optString("groupId", "common");
    }

    public String getId() {
        return params.optString("id", "");
    }

    public Object getOwner() {
        return params.opt("owner");
    }

    public boolean isGlobal() {
        return Utils.yesOrTrue(params.optString("isGlobal", "false"));
    }

    public boolean isHideOnTap() {
        return Utils.yesOrTrue(params.optString("hideOnTap", "false"));
    }

    public View getNotificationView() {
        return notificationView;
    }

    public String getOnTap() {
        return params.optString("onTap", "");
    }

    public String getOnHideAfter() {
        return params.optString("onHideAfter", "");
    }

    public long getAutoHideTimeout() {
        return params.optLong("autoHideTimeout", 0);
    }

    public Object getExtra() {
        return params.opt("extra");
    }

    public Object getDisplayParent() {
        return displayParent;
    }

    public void setDisplayParent(Object displayParent) {
        this.displayParent = displayParent;
    }
}
