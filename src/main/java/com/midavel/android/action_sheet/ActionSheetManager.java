/*
 * Maps ids given by a web page to the ActionSheets built for it, so later calls from that page can
 * find a sheet by its id. createActionSheet builds each sheet with the activity and the web view
 * and stores it. dispose hides every sheet and empties the map, after which every id resolves to
 * null.
 */
package com.midavel.android.action_sheet;

import com.midavel.android.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

/**
 * The action sheets a web page has created, by id. One manager belongs to each WebViewFragment.
 */
public class ActionSheetManager {
    private final AppActivity activity;
    /**
     * Each id holds at most one sheet, and the sheets have no order.
     */
    private final Map<String, ActionSheet> actionSheets = new HashMap<>();

    public ActionSheetManager(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * A sheet created with the id of an existing one replaces it.
     */
    public ActionSheet createActionSheet(CordovaWebView webView, String id, String title) {
        ActionSheet actionSheet = new ActionSheet(activity, webView, id, title);
        actionSheets.put(id, actionSheet);
        return actionSheet;
    }

    /**
     * Null when no sheet has this id.
     */
    public ActionSheet getActionSheet(String id) {
        return actionSheets.get(id);
    }

    /**
     * Hides and forgets every sheet.
     */
    public void dispose() {
        for (ActionSheet actionSheet : actionSheets.values()) {
            actionSheet.dispose();
        }
        // Cleared after disposing, so getActionSheet returns null for every old id.
        actionSheets.clear();
    }
}
