/*
 * Immutable holder of a section header's title, set once in the constructor.
 */
package com.midavel.android.lists;

/**
 * A section header of a list.
 */
public class ListSection {

    private final String title;

    public ListSection(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
