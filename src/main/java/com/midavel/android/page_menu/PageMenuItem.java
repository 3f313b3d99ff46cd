/*
 * Reads one menu entry from a JSON object and keeps the raw object too. "name" is required and
 * getString throws JSONException when it is missing; the other keys become empty Options when
 * absent.
 */
package com.midavel.android.page_menu;

import com.midavel.android.Utils;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Option;

import org.json.JSONException;
import org.json.JSONObject;

public class PageMenuItem {
	public final JSONObject json;
	public final String title;
	public final Option<String> iconUrl;
	public final Option<String> iconResourceName;
	public final Option<String> jsCallback;
	public final Option<String> linkUrl;
	public final boolean showLinkIcon;

	public PageMenuItem(JSONObject json) throws JSONException {
		this.json = json;
		title = json.getString("name");
		iconUrl = JsonUtils.optString(json, "image");
		iconResourceName = JsonUtils.optString(json, "icon");
		jsCallback = JsonUtils.optString(json, "action");
		linkUrl = JsonUtils.optString(json, "url");
		// For example, a missing "arrowFlag" gives false; a present value is mapped through
		// Utils.yesOrTrue.
		showLinkIcon = JsonUtils
			.optString(json, "arrowFlag")
			.map(Utils::yesOrTrue)
			.getOrElse(false);
	}

}
