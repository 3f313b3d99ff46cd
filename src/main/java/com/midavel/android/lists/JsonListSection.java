/*
 * Section header read from JSON, taking its title from NAME and its id from ID, plus the id of its
 * owning category.
 */
package com.midavel.android.lists;

import org.json.JSONException;
import org.json.JSONObject;

class JsonListSection extends ListSection {
    private final String categoryId;
    private final String id;

    /**
     * getString throws JSONException when NAME or ID is missing, so construction fails.
     */
    public JsonListSection(String categoryId, JSONObject json) throws JSONException {
        super(json.getString("NAME"));

        this.categoryId = categoryId;
        id = json.getString("ID");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }
}
