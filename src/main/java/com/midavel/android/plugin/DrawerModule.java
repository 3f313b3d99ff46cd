/*
 * Exposes drawer controls to JavaScript through the Cordova plugin: each method tagged @JsAPI
 * takes a JSONArray of arguments and acts on the activity's DrawerLayoutController, looked up
 * again on each call through drawerController(). Enabling a drawer sets its user lock to the
 * opposite value and then unlocks it, while the open and close methods ignore their arguments.
 */
package com.midavel.android.plugin;

import com.midavel.android.Utils;
import com.midavel.android.controllers.DrawerLayoutController;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DrawerModule extends PluginModule {
	protected DrawerModule(CordovaPlugin plugin) {
		super(plugin);
	}


    @JsAPI(version = 12)
    public void enableLeft(JSONArray args) throws JSONException {
        // Only the first argument is read, as a string; an empty array makes getString(0) throw
        // JSONException before the drawer is changed.
        boolean enable = Utils.yesOrTrue(args.getString(0));
        drawerController().setUserLockLeftDrawer(!enable);
        drawerController().unlockLeftDrawer(enable);

    }

    @JsAPI(version = 12)
    public void enableRight(JSONArray args) throws JSONException {
        boolean enable = Utils.yesOrTrue(args.getString(0));
        drawerController().setUserLockRightDrawer(!enable);
        drawerController().unlockRightDrawer(enable);
    }

    @JsAPI(version = 1)
    public void openContent(JSONArray args) {
        drawerController().closeSliders();
    }

    @JsAPI(version = 6)
    public void openLeft(JSONArray args) {
        drawerController().openLeft();
    }
    @JsAPI(version = 6)
    public void openRight(JSONArray args) {
        drawerController().openRight();
    }

    @JsAPI(version = 1)
    @Deprecated
    public void openMenu(JSONArray args) {
        // Kept as an alias for openLeft, passing args through unchanged.
        openLeft(args);
    }

    @JsAPI(version = 1)
    public void closeMenu(JSONArray args) {
        drawerController().closeSliders();
    }

    @JsAPI(version = 1)
    public void enableSliderMenu(JSONArray args) throws JSONException {
        // Acts only on the left drawer, reading the same first argument as enableLeft.
        enableLeft(args);
    }

    private DrawerLayoutController drawerController() {
        return activity().drawerController;
    }
}
