/*
 * Feeds the menu list with rows and turns row taps into a stream. getView reuses or inflates a
 * PageMenuItemView, binds it to the item at that position, and gives it a callback that pushes the
 * item into a PublishSubject. onClick exposes that subject, and destroy completes it.
 */
package com.midavel.android.page_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midavel.android.R;
import com.midavel.android.navigation.Page;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class PageMenuAdapter extends BaseAdapter {
	private final LayoutInflater layoutInflater;
	private final List<PageMenuItem> items;
	private final Page page;
	/**
	 * A PublishSubject only delivers taps to subscribers that are already subscribed when the tap
	 * happens; earlier taps are not replayed.
	 */
	private final Subject<PageMenuItem, PageMenuItem> onClick = PublishSubject.create();

	public PageMenuAdapter(Context context, List<PageMenuItem> items, Page page) {
		layoutInflater = LayoutInflater.from(context);
		this.items = items;
		this.page = page;
	}

	public void destroy() {
		onClick.onCompleted();
	}

	public Observable<PageMenuItem> onClick() {
		return onClick;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PageMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids follow list order and are not tied to a particular
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PageMenuItem item = getItem(position);
		// The cast needs the root of page_menu_item to be a PageMenuItemView; a recycled
		// convertView is reused as is and rebound below.
		PageMenuItemView view = (PageMenuItemView) (convertView != null ?
			convertView :
			layoutInflater.inflate(R.layout.page_menu_item, parent, false));
		// The lambda captures this position's item, so a recycled row always reports the item it
		// currently shows.
		view.update(item, () -> onClick.onNext(item), page);
		return view;
	}
}
