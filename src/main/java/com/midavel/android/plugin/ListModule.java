/*
 * Exposes list screens to page JavaScript. openBXTable and openTable build a list from the JSON
 * description in the first argument and show it. openUserList builds a list the same way but
 * switches to a user adapter with alphabetic sections. removeTableCache drops the cached data kept
 * for a table id. The list-opening calls do nothing unless a web view fragment is associated with
 * the plugin, and list building and showing run on the UI thread.
 */
package com.midavel.android.plugin;

import android.content.Context;

import com.midavel.android.lists.JsonList;
import com.midavel.android.lists.JsonListBuilder;
import com.midavel.android.lists.ListFragment;
import com.midavel.android.lists.ListSettings;
import com.midavel.android.lists.UserListAdapter;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Работа с списками.
 */
public class ListModule extends PluginModule {
    protected ListModule(CordovaPlugin plugin) {
        super(plugin);
    }
    /**
     * removeTableCache - Удаляет кэш таблицы с указанным table_id
     */
    @JsAPI(version = 5)
    public void removeTableCache(JSONArray args) throws JSONException {
        // A missing or empty table_id leaves the cache untouched.
        Option<String> id = JsonUtils.optString(new JSONObject(args.getString(0)), "table_id")
                .filter(Predicates.not(String::isEmpty));
        Fn.ifSome(id, JsonListBuilder::clearCacheById);
    }

    @JsAPI(version = 3)
    public void openBXTable(JSONArray args) throws JSONException {
        // The Option is iterated, so the body runs once when a fragment is associated and not at
        // all otherwise.
        for (WebViewFragment fragment : associatedFragment()) {
            // Parsed before switching threads, so malformed JSON throws to the calling script
            // synchronously.
            final JSONObject listParameters = new JSONObject(args.getString(0));
            activity().runOnUiThread(() -> {
                try {
                    JsonListBuilder builder = new JsonListBuilder(listParameters, activity(),associatedFragment());
                    JsonList list = builder.createList();
                    list.show();
                } catch (Exception e) {
                    // Build or show failures are only printed, and the calling script receives no
                    // error.
                    e.printStackTrace();
                }
            });
        }
    }

    @JsAPI(version = 1)
    public void openUserList(JSONArray args) throws JSONException {
        for (WebViewFragment fragment : associatedFragment()) {
            final JSONObject listParameters = new JSONObject(args.getString(0));
            activity().runOnUiThread(() -> {
                try {
                    JsonListBuilder builder = new JsonListBuilder(listParameters, activity(), associatedFragment());
                    JsonList list = builder.createList();
                    // All customisation of adapter, section mode and navigation flag is applied
                    // between createList() and show().
                    list.setClearNavigationLayer(true);
                    ListFragment listFragment = list.page().getFragment();
                    listFragment.setAdapterFactory((Context c, ListSettings ls) -> new UserListAdapter(c, ls));
                    ListSettings listSettings = listFragment.getListSettings();
                    listSettings.sectionMode = ListSettings.SectionMode.ALPHABETIC;
                    list.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
    @JsAPI(version = 1)
    public void openTable(JSONArray args) throws JSONException {
        // Alias forwarding unchanged to openBXTable, so both share its fragment check and error
        // handling.
        this.openBXTable(args);
    }
}
