/*
 * Reads list display options from a JSON object once, at construction, into immutable fields. Flag
 * keys are read as strings, passed through Utils.yesOrTrue, and given a fixed default when the key
 * is absent. Text and nested-object keys stay wrapped in Option so callers can tell a missing key
 * apart. The three predicates classify the list by its type value.
 */
package com.midavel.android.lists;

import com.midavel.android.Utils;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;

import org.json.JSONObject;

class JsonListSettings {

    public final boolean modal;
    public final boolean markmode;
    public final boolean multiple;
    public final boolean use_sections;
    public final boolean alphabet_index;
    public final boolean searchField;
    public final boolean cache;
    public final boolean showtitle;
    public final boolean outsection;
    public final boolean stack_from_bottom;

    public final Option<String> name;
    public final Option<String> okname;
    public final Option<String> cancelname;
    public final Option<String> footer;
    public final Option<String> callback;
    public final Option<String> type;
    public final Option<JSONObject> button;
    public final Option<JSONObject> selected;

    public JsonListSettings(JSONObject json) {
        // Every flag defaults to false when its key is missing, except searchField and cache,
        // which default to true; a present key yields whatever Utils.yesOrTrue returns for its
        // string.
        modal = JsonUtils.optString(json, "modal").map(Utils::yesOrTrue).getOrElse(false);
        markmode = JsonUtils.optString(json, "markmode").map(Utils::yesOrTrue).getOrElse(false);
        multiple = JsonUtils.optString(json, "multiple").map(Utils::yesOrTrue).getOrElse(false);
        use_sections = JsonUtils.optString(json, "use_sections").map(Utils::yesOrTrue).getOrElse(false);
        alphabet_index = JsonUtils.optString(json, "alphabet_index").map(Utils::yesOrTrue).getOrElse(false);
        searchField = JsonUtils.optString(json, "searchField").map(Utils::yesOrTrue).getOrElse(true);
        cache = JsonUtils.optString(json, "cache").map(Utils::yesOrTrue).getOrElse(true);
        showtitle = JsonUtils.optString(json, "showtitle").map(Utils::yesOrTrue).getOrElse(false);
        outsection = JsonUtils.optString(json, "outsection").map(Utils::yesOrTrue).getOrElse(false);
        stack_from_bottom = JsonUtils.optString(json, "stack_from_bottom").map(Utils::yesOrTrue).getOrElse(false);

        // falls back to the upper-case key when "name" is absent
        name = JsonUtils.optString(json, "name").orElse(() -> JsonUtils.optString(json, "NAME"));
        okname = JsonUtils.optString(json, "okname");
        cancelname = JsonUtils.optString(json, "cancelname");
        callback = JsonUtils.optString(json, "callback");
        footer = JsonUtils.optString(json, "footer");
        type = JsonUtils.optString(json, "type");
        // button and selected are read as nested JSON objects rather than strings.
        button = JsonUtils.optJson(json, "button");
        selected = JsonUtils.optJson(json, "selected");
    }

    /**
     * Both "files" and "tree" count as a file list. The match is exact and case-sensitive, and an
     * absent type makes this check and the other two false.
     */
    public boolean isFileList() {
        return type.is(s -> s.equals("files") || s.equals("tree"));
    }

    public boolean isUserList() {
        return type.is(s -> s.equals("users"));
    }

    public boolean isMentionList() {
        return type.is(s -> s.equals("mentions"));
    }
}
