/*
 * Wraps an inflated list screen layout and looks up its search bar, list, pull-to-refresh, error
 * text and category switcher views. It exposes them through getters, so callers work with typed
 * views instead of repeating id lookups. The lookups happen in onFinishInflate, so each getter
 * returns null until inflation has finished. The refresh spinner colours are read from the app
 * configuration when the layout finishes inflating.
 */
package com.midavel.android.lists;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;

public class ListFragmentView extends FrameLayout {

    private View searchBar;
    private ImageView searchIcon;
    private EditText searchTextView;
    private ImageButton searchClearTextButton;
    private ListView listView;
    private SwipeRefreshLayout refreshView;
    private TextView errorTextView;
    private RadioGroup categorySwitcher;

    public ListFragmentView(final Context context) {
        super(context);
    }

    public ListFragmentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListFragmentView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListFragmentView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Children are found by id, and the casts require the layout to use these view types for these
     * ids; the context must be an AppActivity for the UI-thread call below.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        this.searchBar = findViewById(R.id.searchBar);
        this.searchIcon = (ImageView) findViewById(R.id.searchIcon);
        this.searchTextView = (EditText) findViewById(R.id.searchText);
        this.searchClearTextButton = (ImageButton) findViewById(R.id.searchClearText);
        this.listView = (ListView) findViewById(android.R.id.list);
        this.refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh);
        this.errorTextView = (TextView) findViewById(R.id.errorText);
        this.categorySwitcher = (RadioGroup) findViewById(R.id.categorySwitcher);
        ((AppActivity) getContext()).runOnUiThread(() -> {
            // The config value is a comma-separated colour list: "#FF0000, #00FF00" is split,
            // trimmed and parsed into two colours, and an entry that Color.parseColor cannot read
            // throws IllegalArgumentException.
            String[] arrayColors = AppActivity.instance.getAppConfig().pullDown.arrowColor.split(",");
            int[] refreshColor = new int[arrayColors.length];
            for (int i = 0; i < arrayColors.length; i++) {
                refreshColor[i] = Color.parseColor(arrayColors[i].trim());
            }
            // The refresh spinner cycles through these colours in the order they are listed.
            refreshView.setColorSchemeColors(refreshColor);
        });
    }

    public View searchBar() {
        return searchBar;
    }

    public ImageView searchIcon() {
        return searchIcon;
    }

    public EditText searchTextView() {
        return searchTextView;
    }

    public ImageButton searchClearTextButton() {
        return searchClearTextButton;
    }

    public ListView listView() {
        return listView;
    }

    public SwipeRefreshLayout refreshView() {
        return refreshView;
    }

    public TextView errorTextView() {
        return errorTextView;
    }

    public RadioGroup categorySwitcher() {
        return categorySwitcher;
    }
}
