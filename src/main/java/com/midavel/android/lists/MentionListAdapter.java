/*
 * List adapter for mention suggestions: it filters with MentionListItemFilter, inflates
 * mention_list_item rows with their description view hidden, and can cap how many rows it reports.
 */
package com.midavel.android.lists;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.midavel.android.R;

import java.util.Collections;

public class MentionListAdapter extends ListAdapter {
    private int customCount = 0;

    public MentionListAdapter(Context context, ListSettings settings) {
        super(context, settings);
        // The filter begins with no source items and a publisher that discards whatever it is
        // given.
        setFilter(new MentionListItemFilter(Collections.emptyList(), __ -> {}));
    }

    @Override
    public View getView(int position, View target, @NonNull ViewGroup parent) {
        MentionListItemView mentionListItemView = (MentionListItemView) super.getView(position, target, parent);
        mentionListItemView.findViewById(R.id.description).setVisibility(View.GONE);
        return mentionListItemView;
    }

    @Override
    public int getCount() {
        // Zero means no cap; otherwise the cap is clamped to the real count, e.g. a cap of 5 with
        // 3 items reports 3, and a cap of 2 with 3 items reports 2.
        return customCount == 0
                ? super.getCount()
                : Math.min(customCount, super.getCount());
    }

    @Override
    protected @LayoutRes int getItemLayoutResourceId() {
        return R.layout.mention_list_item;
    }

    public void setCustomCount(int count) {
        this.customCount = count;
    }
}
