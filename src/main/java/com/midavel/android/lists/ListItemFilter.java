/*
 * Filters a list of items by a search text and records on each item which parts of its title and
 * tags matched, so they can be highlighted. performFiltering picks the items to keep, and
 * publishResults hands the chosen list to the callback given at construction; Android's Filter
 * runs these on a worker thread and on the UI thread. Subclasses decide what counts as a match.
 */
package com.midavel.android.lists;

import android.widget.Filter;

import com.midavel.android.text.TextRange;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.numbers.Integers;

import java.util.Collections;
import java.util.List;

abstract class ListItemFilter extends Filter {
    private final List<ListItem> sourceElements;
    private final Fn.VoidUnary<List<ListItem>> resultPublisher;

    ListItemFilter(List<ListItem> sourceElements, Fn.VoidUnary<List<ListItem>> resultPublisher) {
        this.sourceElements = sourceElements;
        this.resultPublisher = resultPublisher;
    }

    /**
     * Returns the ranges of query inside item; both strings arrive lower-cased, and an empty
     * result means no match.
     */
    protected abstract Iterable<TextRange> match(String item, String query);

    @SuppressWarnings("unchecked")
    protected List<ListItem> filter(Iterable<ListItem> sourceElements, String constraint) {
        String searchTerm = constraint.toLowerCase();
        return Sequences.sequence(sourceElements)
            .filter(it -> match(it, searchTerm))
            .toList();
    }

    protected boolean match(ListItem listItem, String query) {
        // определяет, должен ли listItem отображаться с учётом заданного поискового запроса

        // определяем какие части заголовка и описания совпадают с поисковым запросом
        List<TextRange> titleMatches = Sequences.sequence(match(listItem.title().toLowerCase(), query)).toList();
        // Indices from 0 up to the tag count are paired with their ranges, and tags without any
        // range are dropped, so only matching tags reach setSearchMatches.
        List<Pair<Integer, Iterable<TextRange>>> tagMatches = Integers.range(0)
            .take(listItem.tags().size())
            .map(i -> Pair.pair(i, match(listItem.tags().get(i).toLowerCase(), query)))
            .filter(it -> it.second().iterator().hasNext())
            .toList();

        listItem.setSearchMatches(titleMatches, tagMatches);

        return !titleMatches.isEmpty() || !tagMatches.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected FilterResults performFiltering(CharSequence original) {
        String constraint = (original == null) ? null : original.toString();
        List<ListItem> values;
        // A null or empty query keeps the source list itself, and the identity check below then
        // clears the old highlights on every item.
        if (constraint == null)
            values = sourceElements;
        else if (constraint.length() > 0)
            values = filter(sourceElements, constraint);
        else
            values = sourceElements;
        if (values == sourceElements)
            for (ListItem item : values) {
                item.setSearchMatches(Collections.<TextRange>emptyList(), Collections.<Pair<Integer, Iterable<TextRange>>>emptyList());
            }
        FilterResults res = new FilterResults();
        res.values = values;
        res.count = values.size();
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values become an empty list, so the callback is never given null.
        resultPublisher.apply(results.values != null ? (List<ListItem>) results.values : Collections.<ListItem>emptyList());
    }

    public List<ListItem> getSourceElements() {
        return sourceElements;
    }
}
