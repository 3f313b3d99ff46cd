/*
 * Pairs a text span with the set of styles applied to it, and can return a new set built from each
 * style's cloneStyle result.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.text.TextRange;
import com.googlecode.totallylazy.Sequences;

import java.util.HashSet;
import java.util.Set;

class StyleSetRange extends TextRange {
	public final Set<CloneableStyle> styles;

	public StyleSetRange(int start, int end) {
		super(start, end);
		styles = new HashSet<>();
	}


	/**
	 * Keeps the given set object itself, so later changes to that set show through styles.
	 */
	public StyleSetRange(int start, int end, Set<CloneableStyle> styles) {
		super(start, end);
		this.styles = styles;
	}

	public Set<CloneableStyle> cloneStyles() {
		return Sequences.sequence(styles).map(CloneableStyle::cloneStyle).toSet();
	}
}
