/*
 * Builds the emoticon input panel and supplies its emoticons. Lists come either from a portal JSON
 * array through parseFromServer or from the app's assets through loadBuiltin. Both return a
 * collection and add nothing by themselves, so each emoticon must then be passed to add, which
 * hands it to the one adapter. createView wires a grid to that same adapter and adds a delete
 * button. Taps on emoticons go to the listener stored in the adapter, and taps on delete go to the
 * Runnable kept here.
 */
package com.midavel.android.posting_form;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.midavel.tools.json.JsonUtils.optString;

/**
 * The emoticon panel: a grid of emoticons (through EmoticonAdapter) and a delete button.
 * <p>
 * The list, from the portal or bundled, is a JSON array of objects with the emoticon code in
 * "typing" and its image in "image" ("TYPING" and "IMAGE" are read too), e.g.
 * [{"typing": ":)", "image": "/upload/smiles/smile.png"}]. Portal image URLs may be relative to
 * the portal. The bundled list is assets/emoticons/emoticons.json, its images are files in the same
 * folder.
 */
public class Emoticons {
    private static final String BUILTIN_FOLDER = "emoticons";
    /**
     * Cell width in dp; createView turns it into pixels for the grid column width and for both
     * sides of the delete button.
     */
    private static final int CELL_SIZE_DP = 48;

    private final Context context;
    private final EmoticonAdapter adapter;
    /**
     * Read when the delete button is clicked, not when the view is made, so a listener set after
     * createView still takes effect; null makes a click do nothing.
     */
    private Runnable onDeleteButtonClickListener = null;

    public Emoticons(Context context) {
        this.context = context;
        // One adapter per instance, shared by every view that createView returns.
        adapter = new EmoticonAdapter(context);
    }

    public void add(Emoticon emoticon) {
        adapter.add(emoticon);
    }

    public void setOnEmoticonClickListener(Fn.VoidUnary<Emoticon> listener) {
        adapter.setOnEmoticonClickListener(listener);
    }

    public void setOnDeleteButtonClickListener(Runnable listener) {
        onDeleteButtonClickListener = listener;
    }

    /**
     * Items without a code or an image are skipped.
     */
    public Collection<Emoticon> parseFromServer(JSONArray json) {
        List<Emoticon> emoticons = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            // Array entries that are not JSON objects are skipped instead of failing the whole
            // list.
            if (item == null) continue;
            // typing and image return Options, so these loops run once when both values exist and
            // not at all otherwise; an item with only one of them adds nothing.
            for (String text : typing(item)) {
                for (String image : image(item)) {
                    // Only the URL is stored; no image is fetched here.
                    emoticons.add(new Emoticon(text, UrlRecognizer.getFinalURL(image)));
                }
            }
        }
        return emoticons;
    }

    /**
     * Without the bundled list the set is empty.
     */
    public Collection<Emoticon> loadBuiltin() {
        List<Emoticon> emoticons = new ArrayList<>();
        AssetManager assets = context.getAssets();
        // try-with-resources closes the list stream on every path; a missing list raises
        // IOException, which is caught below, and an empty collection is returned.
        try (InputStream listStream = assets.open(BUILTIN_FOLDER + "/emoticons.json")) {
            JSONArray json = new JSONArray(IOUtils.toString(listStream, "UTF-8"));
            for (int i = 0; i < json.length(); i++) {
                // Unlike parseFromServer, a non-object entry here throws JSONException, which ends
                // the whole load.
                JSONObject item = json.getJSONObject(i);
                for (String text : typing(item)) {
                    for (String image : image(item)) {
                        // The image name from the JSON is resolved inside the same asset folder; a
                        // missing image file throws IOException and ends the loop.
                        try (InputStream imageStream = assets.open(BUILTIN_FOLDER + "/" + image)) {
                            emoticons.add(new Emoticon(text, BitmapFactory.decodeStream(imageStream)));
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // Errors are only printed; the emoticons read before the failure are still returned.
            e.printStackTrace();
        }
        return emoticons;
    }

    private static Option<String> typing(JSONObject item) {
        // The upper-case key is used only when the lower-case one gives no value, so the
        // lower-case key wins when both are present.
        return optString(item, "typing").orElse(() -> optString(item, "TYPING"));
    }

    private static Option<String> image(JSONObject item) {
        return optString(item, "image").orElse(() -> optString(item, "IMAGE"));
    }

    public View createView(ViewGroup parent) {
        Context viewContext = parent.getContext();
        // The dp size becomes pixels for the current screen density, and the cast truncates, e.g.
        // 48 dp at density 1.5 gives 72 pixels.
        int cellSize = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, CELL_SIZE_DP, viewContext.getResources().getDisplayMetrics());

        LinearLayout panel = new LinearLayout(viewContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GridView grid = new GridView(viewContext);
        // AUTO_FIT with a fixed column width fits as many cell-wide columns as the width allows,
        // and the stretch mode spreads the leftover space evenly between them.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(adapter);
        // Height 0 with weight 1 gives the grid all the height the delete button leaves over.
        panel.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        ImageButton deleteButton = new ImageButton(viewContext);
        deleteButton.setImageResource(android.R.drawable.ic_input_delete);
        deleteButton.setOnClickListener(v -> {
            if (onDeleteButtonClickListener != null)
                onDeleteButtonClickListener.run();
        });
        LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(cellSize, cellSize);
        // The square button sits at the end edge, which is the right side in left-to-right
        // layouts.
        deleteButtonParams.gravity = Gravity.END;
        panel.addView(deleteButton, deleteButtonParams);

        return panel;
    }
}
