/*
 * Exposes three script-callable operations that build, show and hide a page menu for the web page
 * associated with this plugin. menuCreate parses a JSON menu description into items and attaches
 * the resulting menu to the page, or clears the menu when there are no items or building fails.
 * Each click runs the item's script callback or opens its link, then hides the menu. menuShow and
 * menuHide only switch visibility on the UI thread, so they act on whatever menu menuCreate last
 * set.
 */
package com.midavel.android.plugin;

import com.midavel.android.Utils;
import com.midavel.android.page_menu.PageMenu;
import com.midavel.android.page_menu.PageMenuItem;
import com.midavel.android.web.WebUtils;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.RxUtils;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuModule extends PluginModule{

	protected MenuModule(CordovaPlugin plugin){
		super(plugin);
	}

	@JsAPI(version=3)
	public void menuCreate(JSONArray args) throws JSONException, MalformedURLException {
		// The body runs only when a page is associated; otherwise the call does nothing.
		for(WebViewPage page : associatedPage()){
			// The menu arrives as a JSON string in the first argument, so a malformed string
			// throws here, outside the try, and reaches the caller.
			final JSONObject menuData = new JSONObject(args.getString(0));
			page.setUseNavigationBarColor(Utils.yesOrTrue(menuData.optString("useNavigationBarColor", "")));

			try{
				final JSONArray items = menuData.getJSONArray("items");
				// An empty item array clears any earlier menu instead of showing an empty one.
				if(items.length() > 0) {
					final List<PageMenuItem> itemsList =
						JsonUtils.iterateJson(items).map(i -> items.getJSONObject(i)).map(PageMenuItem::new).toList();

					final PageMenu menu = new PageMenu(activity(), page, itemsList);
					menu.onClick().subscribe(RxUtils.onNextSubscriber(item -> {
						// a JS callback takes precedence over the link URL
						Fn.OptionMatcher.optionSwitch(item.jsCallback)
							.caseSome(jsCallback -> WebUtils.executeBxCallback(plugin.webView, "app", jsCallback, new Object[]{item.json}))
							.caseNoneTry(item.linkUrl)
							.caseSome(linkUrl -> WebUtils.openUrl(activity(), linkUrl, Option.some(item.json)));

						// The menu hides after every click, even when the item has neither a
						// callback nor a link.
						activity().runOnUiThread(page::hideMenu);
					}));

					page.setMenu(Option.some(menu));
				}
				else{
					page.setMenu(Option.none());
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				// Any failure, such as a missing "items" key, leaves the page with no menu.
				page.setMenu(Option.none());
			}
		}
	}

	@JsAPI(version=3)
	public void menuShow(JSONArray args) throws MalformedURLException {
		Fn.ifSome(
			associatedPage(),
			page -> activity().runOnUiThread(page::showMenu)
		);
	}

	@JsAPI(version=3)
	public void menuHide(JSONArray args){
		Fn.ifSome(
			associatedPage(),
			page -> activity().runOnUiThread(page::hideMenu)
		);
	}
}
