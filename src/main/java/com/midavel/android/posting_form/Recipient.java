/*
 * Parses one recipient JSON object into a required id and name plus four optional bubble colours,
 * keeping the category and the source object. Equality and hashing use only id, so sets and maps
 * treat recipients with the same id as one, whatever their category or name.
 */
package com.midavel.android.posting_form;

import com.midavel.android.Utils;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;

import org.json.JSONObject;

class Recipient {
    public final String id;
    public final String name;
    public final Option<Integer> bubbleTextColor;
    public final Option<Integer> bubbleBackgroundColor;
    public final Option<Integer> bubbleSelectedTextColor;
    public final Option<Integer> bubbleSelectedBackgroundColor;

    private final String category;
    private final JSONObject originalJson;

    public Recipient(String category, JSONObject json) {
        this.category = category;
        originalJson = json;
        // Falls back from "id" to "ID"; with neither, the constructor throws
        // IllegalArgumentException. The same fallback rule applies to name below.
        id = JsonUtils.optString(json, "id")
                .orElse(() -> JsonUtils.optString(json, "ID"))
                .getOrThrow(new IllegalArgumentException("recipient has no id"));
        name = JsonUtils.optString(json, "name")
                .orElse(() -> JsonUtils.optString(json, "NAME"))
                .getOrThrow(new IllegalArgumentException("recipient has no name"));
        // An absent key leaves the colour empty; a present string goes to Utils.parseColor, and
        // its Option becomes the field.
        bubbleTextColor = JsonUtils.optString(json, "bubble_text_color").flatMap(Utils::parseColor);
        bubbleBackgroundColor = JsonUtils.optString(json, "bubble_background_color").flatMap(Utils::parseColor);
        bubbleSelectedTextColor = JsonUtils.optString(json, "bubble_selected_text_color").flatMap(Utils::parseColor);
        bubbleSelectedBackgroundColor = JsonUtils.optString(json, "bubble_selected_background_color").flatMap(Utils::parseColor);
    }

    public String category() {
        return category;
    }

    public JSONObject originalJson() {
        return originalJson;
    }

    @Override
    public boolean equals(Object other) {
        // Example: ids "7" in categories a and b compare equal. A subclass instance never equals a
        // Recipient, because the classes must match exactly.
        return other != null && other.getClass() == getClass() && id.equals(((Recipient) other).id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone so that objects equal under equals share a hash.
        return id.hashCode();
    }
}
