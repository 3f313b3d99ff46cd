/*
 * Popup menu that lets the user choose which ListItemFilter class performs the search, and
 * publishes each choice as an observable stream. The constructor adds three entries, checks and
 * emits the first one added, and installs a click handler that checks the tapped entry and emits
 * its filter class. Because a BehaviorSubject backs onSelect, a new subscriber receives the
 * current choice immediately.
 */
package com.midavel.android.lists;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

class SearchMethodPopupMenu {
    /**
     * All entries share one group so that the group can be made exclusively checkable.
     */
    private static final int ITEM_GROUP_ID = 0;

    private static final SearchMethod SEARCH_METHOD_MENTION = new SearchMethod(SearchMethodId.MENTION_FILTER, MentionListItemFilter.class, "Mention");
    private static final SearchMethod SEARCH_METHOD_STRICT = new SearchMethod(SearchMethodId.STRICT, StrictListItemFilter.class, "Strict");
    private static final SearchMethod SEARCH_METHOD_DAMERAU_LEVENSHTEIN_KEVIN_STERN = new SearchMethod(SearchMethodId.DAMERAU_LEVENSHTEIN_KEVIN_STERN, DamerauLevenshteinItemFilter.class, "Fuzzy");

    private final PopupMenu popupMenu;
    private final Menu menu;
    private final Subject<Class<? extends ListItemFilter>, Class<? extends ListItemFilter>> filterClassSubject;
    private final Map<Integer, Class<? extends ListItemFilter>> filterClassByMenuItemId;

    public SearchMethodPopupMenu(Context context, View anchor) {
        this.filterClassSubject = BehaviorSubject.create();
        this.filterClassByMenuItemId = new HashMap<>();

        this.popupMenu = new PopupMenu(context, anchor);
        this.menu = popupMenu.getMenu();

        // Item ids are the SearchMethodId ordinals assigned in addSearchMethod, and the map lookup
        // uses them to find the filter class.
        this.popupMenu.setOnMenuItemClickListener(item -> {
            item.setChecked(true);
            filterClassSubject.onNext(filterClassByMenuItemId.get(item.getItemId()));
            return true;
        });

        // Order matters: the first entry added, here the strict one, becomes the default that is
        // checked and emitted.
        addSearchMethod(SEARCH_METHOD_STRICT);
        addSearchMethod(SEARCH_METHOD_MENTION);
        addSearchMethod(SEARCH_METHOD_DAMERAU_LEVENSHTEIN_KEVIN_STERN);

        // Checkable plus exclusive makes the entries act like radio buttons, so checking one
        // unchecks the others.
        menu.setGroupCheckable(ITEM_GROUP_ID, true, true);
    }

    public void show() {
        popupMenu.show();
    }

    public Observable<Class<? extends ListItemFilter>> onSelect() {
        return filterClassSubject;
    }

    private void addSearchMethod(SearchMethod searchMethod) {
        // The ordinal serves as both item id and sort order. For example, STRICT gets id 1 and is
        // listed after MENTION_FILTER at 0, even though STRICT was added first.
        MenuItem menuItem = menu.add(ITEM_GROUP_ID, searchMethod.id.ordinal(), searchMethod.id.ordinal(), searchMethod.title);
        menuItem.setCheckable(true);

        if(menu.size() == 1) {
            menuItem.setChecked(true);
            filterClassSubject.onNext(searchMethod.filterClass);
        }

        filterClassByMenuItemId.put(menuItem.getItemId(), searchMethod.filterClass);
    }

    private static class SearchMethod {
        private final SearchMethodId id;
        private final Class<? extends ListItemFilter> filterClass;
        private final String title;

        public SearchMethod(SearchMethodId id, Class<? extends ListItemFilter> filterClass, String title) {
            this.id = id;
            this.filterClass = filterClass;
            this.title = title;
        }
    }

    private enum SearchMethodId {
        MENTION_FILTER,
        STRICT,
        DAMERAU_LEVENSHTEIN_KEVIN_STERN,
        DAMERAU_LEVENSHTEIN_ITDRAFT
    }
}
