/*
 * Category that also carries an identifier, returned by id(), alongside the inherited title.
 */
package com.midavel.android.lists;

public class JsonCategory extends Category {
    private final String id;

    JsonCategory(String id, String title) {
        super(title);
        this.id = id;
    }

    public String id() {
        return id;
    }
}
