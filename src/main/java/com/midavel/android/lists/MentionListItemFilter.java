/*
 * Filter for mention lists that keeps items whose lowercased title contains the query text. A null
 * or empty query skips matching and returns the whole source list.
 */
package com.midavel.android.lists;

import android.widget.Filter;

import com.midavel.android.text.TextRange;
import com.midavel.tools.functional.Fn;

import java.util.List;

public class MentionListItemFilter extends ListItemFilter {

    MentionListItemFilter(List<ListItem> sourceElements, Fn.VoidUnary<List<ListItem>> resultPublisher) {
        super(sourceElements, resultPublisher);
    }

    /**
     * The title is lowercased but the prefix is not, so a match ignores case only when the prefix
     * arrives here already in lowercase.
     */
    @Override
    protected boolean match(ListItem item, String prefix) {
        if(!item.title().toLowerCase().contains(prefix)) {
            for(String subString : item.title().toLowerCase().split(" ")) {
                if(subString.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence prefix) {
        Filter.FilterResults result = new Filter.FilterResults();

        // The source list itself is published as the result, and its size becomes the count.
        if (prefix == null || prefix.length() == 0) {
            result.values = getSourceElements();
            result.count = getSourceElements().size();

        } else {
            String prefixString = prefix.toString();
            List<ListItem> filterResultItems = filter(getSourceElements(), prefixString);

            result.values = filterResultItems;
            result.count = filterResultItems.size();
        }

        return result;
    }

    @Override
    protected Iterable<TextRange> match(String str, String prefix) {
        return null;
    }
}
