package com.midavel.android.lists;

import com.midavel.android.text.TextRange;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Predicates;

import java.util.Collections;
import java.util.List;

/**
 * Matches texts that contain the query as a contiguous substring,
 * e.g. for query "bc" both "abc" and "abcd" match, "acb" does not.
 */
class StrictListItemFilter extends ListItemFilter {

	StrictListItemFilter(List<ListItem> data, Fn.VoidUnary<List<ListItem>> publisher) {
		super(data, publisher);
	}

	/**
	 * Only the first occurrence is reported; an empty query is found at 0, so every text matches
	 * with range (0, 0).
	 */
	@Override
	protected Iterable<TextRange> match(final String text, final String query) {
		// -1 is what indexOf returns when absent; compared with equals, not ==.
		final Integer notFound = -1;

		//lookup query within text
		return Option.some(text.indexOf(query))
				//if found - return match range
				.filter(Predicates.not(new Predicate<Integer>() {
					@Override
					public boolean matches(Integer index) {
						return notFound.equals(index);
					}
				}))
				.map(new Callable1<Integer, List<TextRange>>() {
					@Override
					public List<TextRange> call(Integer index) throws Exception {
						// For "bc" in "abcd": range (1, 3).
						return Collections.singletonList(new TextRange(index, index + query.length()));
					}
				})
				.getOrElse(Collections.<TextRange>emptyList());
	}

}
