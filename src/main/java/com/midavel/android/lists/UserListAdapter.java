/*
 * Adapter that shows each list item with the user list item layout and inherits all other
 * behaviour from ListAdapter.
 */
package com.midavel.android.lists;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.midavel.android.R;

/**
 * User list specific list adapter
 */
public class UserListAdapter extends ListAdapter {

	public UserListAdapter(Context context, ListSettings settings) {
		super(context, settings);
	}

	@Override
	protected @LayoutRes int getItemLayoutResourceId() {
		return R.layout.user_list_item;
	}
}
