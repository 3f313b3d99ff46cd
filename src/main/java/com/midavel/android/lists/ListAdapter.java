/*
 * Backs an Android list with ListItems: setItems sorts them, assigns each a section, indexes where
 * sections start and rebuilds the filter. Items go topmost first, then by title or by the
 * settings' comparator. The filter is built by reflection from the class given to setFilterClass
 * and runs over the full sorted list. Its completion callback swaps in the filtered items,
 * re-indexes sections and refreshes the list. getView binds items to ListItemViews and holds back
 * icon downloads while the list scrolls, and the scroll callback turns them back on once the list
 * is idle.
 */
package com.midavel.android.lists;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.midavel.android.R;
import com.midavel.tools.functional.Fn;
import com.google.common.collect.ComparisonChain;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.Sequences;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener,
        android.widget.SectionIndexer,
        Filterable {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final ListSettings listSettings;
    private final SectionIndexer sectionIndexer;
    /**
     * Items currently shown; after filtering this holds the filter's result, while unfilteredItems
     * keeps the full sorted list that every filter run starts from.
     */
    private List<ListItem> items = Collections.emptyList();
    private List<ListItem> unfilteredItems = Collections.emptyList();
    /**
     * Each view this adapter inflated, kept so onScrollStateChanged can re-enable icon downloads
     * on all of them; recycled views are not added a second time.
     */
    private final Collection<ListItemView> listItemViews = new ArrayList<>();
    private boolean listIsScrolling = false;
    private Filter filter;
    private Class<? extends ListItemFilter> filterClass;

    public ListAdapter(Context context, ListSettings listSettings) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.listSettings = listSettings;
        this.sectionIndexer = new SectionIndexer();
        // Placeholder filter over an empty list with a no-op callback, so getFilter returns a
        // filter before any filter class is set.
        filter = new StrictListItemFilter(Collections.emptyList(), v -> { });
    }

    /**
     * Sorting must come before section assignment because sections are derived from runs of
     * neighbouring items, and the filter is rebuilt afterwards so that it works on the new list.
     */
    void setItems(final List<ListItem> items) {
        this.items = unfilteredItems = Sequences.sequence(items)
                .sort(listSettings.sectionMode == ListSettings.SectionMode.ALPHABETIC
                        ? this::inAlphabeticOrder
                        : this::byUserDefinedComparator
                ).toList();
        if (listSettings.sectionMode == ListSettings.SectionMode.ALPHABETIC) {
            assignAlphabeticSections();
        } else {
            assignUserDefinedSections();
        }
        sectionIndexer.index(this.items);
        updateFilter();
        this.notifyDataSetChanged();
    }

    void clear() {
        items = unfilteredItems = Collections.emptyList();
        sectionIndexer.clear();
        updateFilter();
        notifyDataSetChanged();
    }

    /**
     * Returns the newly built filter; a class has to be set here before setItems or clear, because
     * updateFilter reflects on filterClass.
     */
    Filter setFilterClass(final Class<? extends ListItemFilter> filterClass) {
        this.filterClass = filterClass;
        updateFilter();
        return filter;
    }

    /**
     * An item without its own section inherits the last one seen, so sections [S1, none, none, S2,
     * none] become [S1, S1, S1, S2, S2]; items before the first section stay without one.
     */
    private void assignUserDefinedSections() {
        Option<ListSection> currentSection = Option.none();
        for (final ListItem item : unfilteredItems) {
            currentSection = item.section().orElse(currentSection);
            item.setSection(currentSection);
        }
    }

    /**
     * Starts a new section whenever the uppercased first letter changes: titles apple, Avocado,
     * banana give A, A, B, and both A items share one ListSection instance.
     */
    private void assignAlphabeticSections() {
        Option<Character> currentFirstLetter = Option.none();
        Option<ListSection> currentSection = Option.none();
        final Predicate<String> notEmpty = Predicates.not(String::isEmpty);
        for (final ListItem item : unfilteredItems) {
            final Option<Character> firstLetter = Option.some(item.title())
                    .filter(notEmpty)
                    .map(title -> Character.toUpperCase(title.charAt(0)));
            if (!firstLetter.equals(currentFirstLetter)) {
                currentFirstLetter = firstLetter;
                // items with an empty title get no section
                currentSection = firstLetter.map(letter -> new ListSection(new String(new char[] {letter})));
            }
            item.setSection(currentSection);
        }
    }

    /**
     * Topmost items come first, then the rest by title, ignoring case.
     */
    final int inAlphabeticOrder(final ListItem a, final ListItem b) {
        return ComparisonChain.start()
                .compare(a, b, this::topmostItemsFirst)
                .compare(a, b, this::byTitle)
                .result();
    }

    final int byUserDefinedComparator(final ListItem a, final ListItem b) {
        return ComparisonChain.start()
                .compare(a, b, this::topmostItemsFirst)
                .compare(a, b, listSettings.itemComparator)
                .result();
    }

    /**
     * The filter class needs a declared (List, Fn.VoidUnary) constructor; any reflection failure
     * is rethrown as a RuntimeException.
     */
    private void updateFilter() {
        try {
            final Constructor<? extends ListItemFilter> constructor =
                    filterClass.getDeclaredConstructor(List.class, Fn.VoidUnary.class);
            // Only items is replaced here; unfilteredItems keeps the full list, so each new query
            // filters from scratch rather than narrowing the previous result.
            final Fn.VoidUnary<List<ListItem>> onDataFilterComplete = filteredData -> {
                items = filteredData;
                sectionIndexer.index(items);
                notifyDataSetChanged();
            };
            filter = constructor.newInstance(unfilteredItems, onDataFilterComplete);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns -1 when only a is topmost, 1 when only b is, and 0 when both or neither are, which
     * leaves the order to the next comparison in the chain.
     */
    final int topmostItemsFirst(final ListItem a, final ListItem b) {
        if (a.isTopmost() && !b.isTopmost()) {
            return -1;
        } else if (b.isTopmost() && !a.isTopmost()) {
            return 1;
        }
        return 0;
    }

    /**
     * Lowercases both titles with the default locale before comparing, so Banana and banana
     * compare equal.
     */
    final int byTitle(final ListItem a, final ListItem b) {
        return a.title().toLowerCase().compareTo(b.title().toLowerCase());
    }

    @Override
    public int getCount() { return items.size(); }

    public int getTotalCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(final int position) { return items.get(position); }

    @Override
    public long getItemId(final int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        final ListItem item = getItem(position);
        // Reuses the recycled view when it is a ListItemView; otherwise it inflates the layout,
        // whose root must be a ListItemView for the cast to succeed.
        final ListItemView view = convertView instanceof ListItemView
                ? (ListItemView) convertView
                : (ListItemView) layoutInflater.inflate(getItemLayoutResourceId(), parent, false);
        if (view != convertView) { this.listItemViews.add(view); }
        view.setItem(item);
        view.setListSettings(listSettings);
        // No icons are downloaded while the list scrolls, and the section header is shown only on
        // the first item of a section.
        view.update(
                listIsScrolling ? ListItemView.AllowDownloadIcon.NO : ListItemView.AllowDownloadIcon.YES,
                sectionIndexer.isSectionStartAt(position) ? ListItemView.ShowSection.YES : ListItemView.ShowSection.NO
        );
        return view;
    }

    /**
     * Subclasses can override this to supply another item layout, as long as its root is a
     * ListItemView.
     */
    @LayoutRes protected int getItemLayoutResourceId() { return R.layout.list_item; }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // When scrolling stops, every tracked view refreshes its icon with downloads allowed,
        // which catches up on rows bound during the scroll.
        this.listIsScrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrollState == SCROLL_STATE_IDLE) {
            for (final ListItemView itemView : listItemViews) {
                itemView.updateIcon(ListItemView.AllowDownloadIcon.YES);
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public Object[] getSections() { return sectionIndexer.getSections(); }

    @Override
    public int getPositionForSection(final int sectionIndex) { return sectionIndexer.getPositionForSection(sectionIndex); }

    @Override
    public int getSectionForPosition(final int position) { return sectionIndexer.getSectionForPosition(position); }

    @Override
    public Filter getFilter() { return filter; }

    /**
     * A filter set here is replaced by the next setItems, clear or setFilterClass, since each of
     * them rebuilds the filter.
     */
    public void setFilter(final Filter filter) {
        this.filter = filter;
    }
}
