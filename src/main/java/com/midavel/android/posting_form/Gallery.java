/*
 * Shows a three-column grid of every image in the external media store, with a check box on each
 * cell. loadImages fills images with file Uris each time the view is created. The selected list
 * holds the marked Uris in tap order; the grid's click handler edits it and asks the adapter to
 * redraw, and the adapter sets each check box from that list. The OK button hands a copy of
 * selected to the result listener.
 */
package com.midavel.android.posting_form;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midavel.tools.functional.Fn;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's media store. A tap marks or unmarks an image, up to the
 * "max-selected" argument; the OK button reports the marked images, as file Uris in the order they
 * were marked, to the result listener.
 */
public class Gallery extends Fragment {
    private static final int COLUMNS = 3;

    /**
     * Read at click time, so it may be set before or after the view exists; null makes OK do
     * nothing.
     */
    private Fn.VoidUnary<Iterable<Uri>> onResultSelectListener = null;
    /**
     * Filled by loadImages; grid positions are indexes into this list.
     */
    private final List<Uri> images = new ArrayList<>();
    /**
     * Insertion order is the order reported to the listener.
     */
    private final List<Uri> selected = new ArrayList<>();

    public void setOnResultSelectListener(Fn.VoidUnary<Iterable<Uri>> listener) {
        onResultSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without arguments the limit is 0, and getInt also gives 0 for a missing key; then no
        // image can be marked and OK reports an empty list.
        int maxSelected = getArguments() != null ? getArguments().getInt("max-selected") : 0;
        // Runs the media store query on the calling thread each time the view is created.
        loadImages(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        ImageAdapter adapter = new ImageAdapter(context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri image = images.get(position);
            // A second tap unmarks; a tap on an unmarked image once the limit is reached is
            // ignored, e.g. with a limit of 2 and two marked, a third image stays unmarked.
            if (selected.contains(image)) {
                selected.remove(image);
            } else if (selected.size() < maxSelected) {
                selected.add(image);
            }
            // Redraws the visible cells so their check boxes follow the new selection.
            adapter.notifyDataSetChanged();
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            if (onResultSelectListener != null)
                onResultSelectListener.apply(new ArrayList<>(selected));
        });
        root.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return root;
    }

    /**
     * Newest first.
     */
    private void loadImages(Context context) {
        images.clear();
        // Only the DATA column, the file path, is requested; each path becomes a file Uri below.
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media.DATA},
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
        // query can return null; images then stays empty and so does the grid.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                images.add(Uri.fromFile(new File(cursor.getString(0))));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private final Context context;
        private final int cellSize;

        ImageAdapter(Context context) {
            this.context = context;
            // Square cells a third of the screen width, e.g. 1080 / 3 = 360 pixels; integer
            // division drops any remainder.
            cellSize = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Uri getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and the adapter does not declare stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            // A cell is built only when none is recycled; the image view must be child 0 and the
            // check box child 1, since getView reads them back by index.
            if (cell == null) {
                cell = new FrameLayout(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                ImageView imageView = new ImageView(context);
                cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                CheckBox checkBox = new CheckBox(context);
                // The check box takes no touches, so a tap on it reaches the grid's item click
                // handler and the selection is changed in one place only.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                cell.addView(checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }

            Uri image = images.get(position);
            // Picasso loads and scales the file off the main thread, cropping it to fill the
            // square cell.
            Picasso.with(context)
                .load(image)
                .resize(cellSize, cellSize)
                .centerCrop()
                .into((ImageView) cell.getChildAt(0));
            ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(image));
            return cell;
        }
    }
}
