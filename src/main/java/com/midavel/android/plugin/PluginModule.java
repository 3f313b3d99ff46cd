/*
 * Gives module classes access to the owning Cordova plugin, plus helpers that find the page,
 * fragment and activity hosting the plugin's web view.
 */
package com.midavel.android.plugin;

import com.midavel.android.AppActivity;
import com.midavel.android.web.WebView;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import org.apache.cordova.CordovaPlugin;

public abstract class PluginModule {
  protected final CordovaPlugin plugin;

  protected PluginModule(CordovaPlugin plugin) {
    this.plugin = plugin;
  }

  protected Option<WebViewPage> associatedPage() {
    return AppActivity.instance.getNavigator().findWebPage(plugin.webView);
  }

  protected Option<WebViewFragment> associatedFragment() {
    // Empty when the plugin's view is not this app's WebView class.
    return Fn.tryCast(plugin.webView.getView(), WebView.class).map(WebView::getParentFragment);
  }

  /**
   * Runs the action only when a fragment is found; otherwise nothing happens.
   */
  protected void doWithFragment(fragmentAction todo) {
    for (WebViewFragment fragment : associatedFragment()) {
      todo.execute(fragment);
    }
  }

  /**
   * Casts the hosting activity to AppActivity; the cast throws if the plugin runs in any other
   * activity type.
   */
  protected AppActivity activity() {
    return (AppActivity)plugin.cordova.getActivity();
  }

  protected interface fragmentAction {
    void execute(WebViewFragment fragment);
  }
}
