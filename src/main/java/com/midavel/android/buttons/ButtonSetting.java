/*
 * Mutable holder of one button's look and behaviour, filled either field by field in code or from
 * a page's JSON object. Format is never read from JSON, so page buttons always get the normal
 * format.
 */
package com.midavel.android.buttons;

import android.graphics.Bitmap;

import com.midavel.android.AppActivity;

import org.json.JSONObject;

/**
 * What a button shows and does. A null format is the normal (icon) format.
 */
public class ButtonSetting {

    public enum Format {
        WIDE
    }

    public enum Position {
        LEFT,
        RIGHT
    }

    public String text;
    public Bitmap icon;
    public String imageUrl;
    public String jsCallback;
    public String action;
    public String badgeCode;
    public Format format;
    public Position position;

    public ButtonSetting() {
    }

    /**
     * Reads a button sent by a page: "name" (the text), "type" (the icon AppConfig buttons.type
     * holds for it, "default" when absent), "imageUrl", "callback" (the JS callback id), "action"
     * (e.g. "DISMISS"), "badgeCode" and "position" ("left", anything else is right).
     */
    public ButtonSetting(JSONObject json) {
        text = json.optString("name", null);
        // Needs AppActivity.instance and its config to exist before a page's button is read; a
        // missing "type" looks up the "default" entry.
        icon = AppActivity.instance.getAppConfig().buttons.types.get(json.optString("type", "default"));
        imageUrl = json.optString("imageUrl", null);
        jsCallback = json.optString("callback", null);
        action = json.optString("action", null);
        badgeCode = json.optString("badgeCode", null);
        // optString without a fallback gives an empty string when the key is absent, so a missing
        // position is RIGHT. The match ignores case, so "LEFT" also works.
        position = "left".equalsIgnoreCase(json.optString("position")) ? Position.LEFT : Position.RIGHT;
    }
}
