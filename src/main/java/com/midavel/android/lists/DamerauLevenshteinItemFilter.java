/*
 * Finds where a search term occurs in an item's text and returns the matched character range, or
 * nothing. A one-character term is searched for exactly in the lowercased item, while the term
 * itself is not lowercased. A longer term is compared by edit distance within maxDistance: when
 * the item is longer, each term-length window is compared; otherwise the whole item is compared.
 */
package com.midavel.android.lists;

import com.midavel.android.text.DamerauLevenshteinAlgorithm;
import com.midavel.android.text.TextRange;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Predicates;

import java.util.Collections;
import java.util.List;

public class DamerauLevenshteinItemFilter extends ListItemFilter {
    /**
     * A window or a whole item is accepted when its edit distance to the term is at most this
     * value.
     */
    private static final int maxDistance = 1;
    private static final DamerauLevenshteinAlgorithm damerauLevenshtein = new DamerauLevenshteinAlgorithm(1, 1, 1, 1);

    DamerauLevenshteinItemFilter(List<ListItem> dataToFilter, Fn.VoidUnary<List<ListItem>> resultPublisher) {
        super(dataToFilter, resultPublisher);
    }

    @Override
    protected Iterable<TextRange> match(String item, String term) {
        if (term.length() == 1) {
            // a single character is looked up exactly instead of by edit distance
            return item.isEmpty()
                    ? Collections.emptyList()
                    : Option
                        .some(item.toLowerCase().indexOf(term))
                        .filter(Predicates.not((Predicate<Integer>) Integer.valueOf(-1)::equals))
                        .map(fromBeginning -> {
                            final int beginning = fromBeginning;
                            return Collections.singletonList(new TextRange(beginning, beginning + term.length()));
                        })
                        .getOrElse(Collections.emptyList());
        } else if (item.length() > term.length()) {
            // Example: with item "banana" and term "nan", starting indexes run from 0 to 3; the
            // first window "ban" is one substitution from "nan", so the range 0 to 3 is returned.
            final int maximumStartingIndex = item.length() - term.length();
            for (int startingIndex = 0; startingIndex <= maximumStartingIndex; startingIndex++) {
                final String chunk = item.substring(startingIndex, startingIndex + term.length());
                if (damerauLevenshtein.distance(chunk, term) <= maxDistance) {
                    // Only the first window that passes is returned, so later occurrences are not
                    // reported.
                    return Collections.singleton(new TextRange(startingIndex, startingIndex + chunk.length()));
                }
            }
            return Collections.emptyList();
        } else {
            // With unit costs, item "cat" against term "cats" has distance 1, so the whole item is
            // matched.
            return damerauLevenshtein.distance(item, term) <= maxDistance
                    ? Collections.singleton(new TextRange(0, item.length()))
                    : Collections.emptyList();
        }
    }
}
