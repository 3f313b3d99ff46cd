/*
 * List item built from one JSON object: the constructor maps NAME, TAGS, IMAGE and OUTSECTION onto
 * the base ListItem, and keeps ID, SECTION_ID and the raw object.
 */
package com.midavel.android.lists;

import android.net.Uri;

import com.midavel.android.Utils;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.predicates.Not;

import org.json.JSONObject;

public class JsonListItem extends ListItem {
    public final JSONObject json;
    public final Option<String> id, sectionId;

    public JsonListItem(Category category, JSONObject json) {
        // A missing NAME gives an empty title.
        super(category, JsonUtils.optString(json, "NAME").getOrElse(""));

        this.json = json;

        // TAGS is split on commas, trimmed and blanks dropped, so " a, ,b" gives tags a and b; a
        // missing key gives no tags.
        setTags(Sequences.sequence(json.optString("TAGS").split(",")).
                map((String s) -> s.trim()).
                filter(Not.not((String s) -> s.isEmpty())));

        // The image URL is resolved by UrlRecognizer before parsing into a Uri; with no IMAGE the
        // icon stays absent.
        setIconUri(JsonUtils.optString(json, "IMAGE")
                .map((String s) -> UrlRecognizer.getFinalURL(s))
                .map((String s) -> Uri.parse(s)));

        // An absent OUTSECTION means not topmost.
        setIsTopmost(JsonUtils.optString(json, "OUTSECTION").map(Utils::yesOrTrue).getOrElse(false));

        // falls back to the lowercase key when "ID" is absent
        id = JsonUtils.optString(json, "ID").orElse(() -> JsonUtils.optString(json, "id"));
        sectionId = JsonUtils.optString(json, "SECTION_ID");
    }

    @Override
    public JsonCategory category() {
        return (JsonCategory) super.category();
    }
}
