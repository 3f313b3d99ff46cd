/*
 * Backs a FragmentStatePagerAdapter with an ordered list of Page objects, each supplying the
 * PageFragment shown at its position. add and remove change the list and then call
 * notifyDataSetChanged, so the pager re-reads getCount and getItemPosition; removal first detaches
 * the fragment's content.
 */
package com.midavel.android.navigation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;

class FragmentStackPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Page> pages = new ArrayList<>();


	public FragmentStackPagerAdapter(FragmentManager fm) {
		super(fm);
	}


	public Page getPage(int index) {
		return pages.get(index);
	}


	public Option<Page> tryGetPage(int index) {
		return index >= 0 && index < pages.size()
			? Option.some(pages.get(index))
			: Option.none();
	}


	@Override
	public PageFragment getItem(int pos) {
		// An out-of-range position yields null instead of throwing.
		return pos >= 0 && pos < pages.size() ? pages.get(pos).pageFragment() : null;
	}


	@Override
	public int getItemPosition(Object object) {
		// With no pages, the answer is POSITION_UNCHANGED; otherwise a PageFragment still in the
		// list keeps its index, and anything else returns POSITION_NONE so the pager drops it.
		return pages.isEmpty()
			? POSITION_UNCHANGED
			: Fn.tryCast(object, PageFragment.class)
				.map(f -> Sequences.sequence(pages).map(Page::pageFragment).indexOf(f))
				.filter(Predicates.greaterThanOrEqualTo(0))
				.getOrElse(POSITION_NONE);
	}


	public boolean isEmpty() {
		return pages.isEmpty();
	}


	@Override
	public int getCount() {
		return pages.size();
	}


	public boolean contains(Page page) {
		return pages.contains(page);
	}


	public void add(Page page) {
		pages.add(page);
		notifyDataSetChanged();
	}


	public void remove(int index) {
		pages.get(index).pageFragment().detachContent();
		pages.remove(index);
		notifyDataSetChanged();
	}


	public void remove(Page page) {
		// The page must be in the list: indexOf returns -1 otherwise, and get(-1) throws.
		remove(indexOf(page));
	}


	public int indexOf(Page page) {
		return pages.indexOf(page);
	}


	Iterable<Page> pages() {
		return pages;
	}
}
