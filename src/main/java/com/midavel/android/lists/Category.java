/*
 * Immutable title holder. It keeps Object's equals, so two categories with the same title are
 * still different.
 */
package com.midavel.android.lists;

/**
 * A list category, shown as one switcher button. Categories are compared by identity.
 */
public class Category {

    private final String title;

    public Category(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
