/*
 * Builds the menu adapter from the given items and hooks it into the page's menu views, which come
 * from the page as observables and are set up on the main thread when each one is emitted. A tap
 * on either touch interceptor calls page.hideMenu. Item taps come out through onClick from the
 * adapter, and destroy completes that stream.
 */
package com.midavel.android.page_menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.navigation.Page;
import com.midavel.tools.RxUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PageMenu {
	private PageMenuAdapter adapter;

	public PageMenu(AppActivity activity, Page page, List<PageMenuItem> items) {
		adapter = new PageMenuAdapter(activity, items, page);
		adapter.notifyDataSetChanged();

		withView(page.menuTouchInterceptor, menuTouchInterceptor ->
			menuTouchInterceptor.setOnClickListener(v -> page.hideMenu()));

		withView(page.menuClosePanelTouchInterceptor, menuClosePanelTouchInterceptor -> {
			menuClosePanelTouchInterceptor.setOnClickListener(v -> page.hideMenu());
		});
		withView(page.menuListView, (menuView) -> {
			menuView.setAdapter(adapter);
			// Alpha 0x99 over black gives a dimmed, partly see-through backdrop behind the list.
			menuView.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
		});
	}

	public void destroy() {
		adapter.destroy();
	}

	public Observable<PageMenuItem> onClick() {
		return adapter.onClick();
	}

	/**
	 * Android views may only be changed on the UI thread, so each emitted view is moved to the
	 * main thread before the action runs on it; the action runs once for every view the observable
	 * emits.
	 */
	private <T extends View> void withView(Observable<T> view, Action1<T> action) {
		view
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(RxUtils.onNextSubscriber(action));
	}
}
