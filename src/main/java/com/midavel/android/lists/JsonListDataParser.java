/*
 * Builds ListData from a list JSON object, reading category titles from "names", items from "data"
 * and sections from "sections". "data" and "sections" may each be an object keyed by category id
 * or a bare array filed under one stub category. Each item is then linked to its section by
 * category id and section id, marked selected from the per-category ids in the list settings, and
 * flagged for a follow-link icon. The footer comes from "TABLE_SETTINGS", or from the root object
 * when that key is absent.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.googlecode.totallylazy.Callables;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonListDataParser {

	/**
	 * Category id for items and sections given as a bare array, so that both land under the same
	 * key and the section lookup still matches them.
	 */
	private static final String STUB_CATEGORY_ID = "stub category";

	public static Option<String> itemSubListUrl(JsonListItem item) {
		return JsonUtils.optString(item.json, "TABLE_URL");
	}

	public static Option<String> itemLinkUrl(JsonListItem item) {
		// Candidates are tried in order: the "URL" field inside a "URL" object, a plain "URL"
		// string, a lowercase "url" string, then "url" inside "PAGE". The first one present wins.
		return JsonUtils.optJson(item.json, "URL").flatMap(JsonUtils.optString("URL")).
		orElse(() -> JsonUtils.optString(item.json, "URL")).
		orElse(() -> JsonUtils.optString(item.json, "url")).
		orElse(() -> JsonUtils.optJson(item.json, "PAGE").flatMap(JsonUtils.optString("url")));
	}

	public static Option<JSONObject> itemLinkPageSettings(JsonListItem item) {
		return JsonUtils.optJson(item.json, "PAGE");
	}

	public ListData parseListData(JSONObject json, JsonListSettings listSettings) {
		Map<String, String> categoryTitleById = JsonUtils.optJson(json, "names").
			map(names -> parseTitleByCategoryId(names)).getOrElse(Collections.emptyMap());
		// Topmost items are kept only when the settings' outsection flag is true.
		List<JsonListItem> jsonItems = Fn.let(listSettings.outsection,
			allowTopmostItems -> parseItems(json, categoryTitleById).
				filter(item -> !item.isTopmost() || allowTopmostItems).toList()
		);
		Map<String, Map<String, JsonListSection>> sectionsByCategoryIdBySectionId = parseSections(json);
		Map<String, Set<String>> selectedItemIdsByCategory = listSettings.selected.
			map(selectedJson -> parseSelectedItemsByCategoryId(selectedJson)).
			getOrElse(Collections.emptyMap());
		Fn.forEach(
			jsonItems,
			item -> {
				// Looks up the section map by the item's category id, then the item's section id
				// within it. A missing category, section id or section leaves the item without a
				// section.
				item.setSection(
					Maps.get(sectionsByCategoryIdBySectionId, item.category().id()).
					flatMap(sectionById -> item.sectionId.flatMap(Callables.<String, JsonListSection>apply(Maps::get, sectionById))).
					map(ListSection.class::cast)
				);
				// An item with no id is never selected, and a category absent from the selection
				// counts as an empty set.
				item.setSelected(
					item.id.map(
						id -> Maps.get(selectedItemIdsByCategory, item.category().id()).
							getOrElse(Collections.emptySet()).
							contains(id)
					).getOrElse(false)
				);
				// A sub-list URL always shows the icon. A plain link URL shows it only when the
				// list is not a file list.
				item.setShowFollowLinkIcon(itemSubListUrl(item).orElse(() -> listSettings.isFileList() ? Option.none() : itemLinkUrl(item)).isDefined());
			}
		);
		List<ListItem> items = Sequences.
			sequence(jsonItems).
			<ListItem>map(item -> item).
			toList();
		JsonListSettings dataSettings = new JsonListSettings(
			JsonUtils.optJson(json, "TABLE_SETTINGS").getOrElse(json)
		);
		return new ListData(
			items,
			dataSettings.footer
		);
	}

	final Map<String, String> parseTitleByCategoryId(JSONObject json) {
		// Every key of "names" becomes a category id, and its string value becomes that category's
		// title.
		return Maps.map(JsonUtils.iterateJson(json).map(categoryId -> Pair.pair(categoryId, json.getString(categoryId))));
	}

	private Sequence<JsonListItem> parseItems(JSONObject json, Map<String, String> categoryTitleById) {
		return JsonUtils.optJson(json, "data").
			map(
				data -> JsonUtils.iterateJson(data).
					sort((a, b) -> a.compareTo(b)).
					flatMap(
						categoryId -> {
							// A category missing from "names" gets an empty title.
							String categoryTitle = Maps.get(categoryTitleById, categoryId).getOrElse("");
							JsonCategory category = new JsonCategory(categoryId, categoryTitle);
							JSONArray items = data.getJSONArray(categoryId);
							return parseItems(category, items);
						}
					)
			).
			orElse(
				() -> JsonUtils.optJsonArray(json, "data").
					map(items -> parseItems(new JsonCategory(STUB_CATEGORY_ID, ""), items))
			).
			getOrThrow(new IllegalArgumentException("no data"));
	}

	private Sequence<JsonListItem> parseItems(JsonCategory category, JSONArray items) {
		return JsonUtils.iterateJson(items).map(i -> new JsonListItem(category, items.getJSONObject(i)));
	}

	private Map<String, Map<String, JsonListSection>> parseSections(JSONObject json) {
		Iterable<JsonListSection> sections = JsonUtils.optJson(json, "sections").
			map(
				data -> JsonUtils.iterateJson(data).
					flatMap(
						categoryId -> {
							JSONArray items = data.getJSONArray(categoryId);
							return parseSections(categoryId, items);
						}
					)
			).
			orElse(
				() -> JsonUtils.optJsonArray(json, "sections").
					map(items -> parseSections(STUB_CATEGORY_ID, items))
			).
			getOrElse(Sequences.empty());
		Map<String, Map<String, JsonListSection>> sectionsByCategoryIdBySectionId = new HashMap<>();
		for (JsonListSection section : sections) {
			Map<String, JsonListSection> sectionById = sectionsByCategoryIdBySectionId.get(section.getCategoryId());
			if (sectionById == null) {
				sectionById = new HashMap<>();
				sectionsByCategoryIdBySectionId.put(section.getCategoryId(), sectionById);
			}
			// If a section id repeats within one category, the later section replaces the earlier
			// one.
			sectionById.put(section.getId(), section);
		}
		return sectionsByCategoryIdBySectionId;
	}

	private Sequence<JsonListSection> parseSections(String categoryId , JSONArray sections) {
		return JsonUtils.iterateJson(sections).
			map(i -> new JsonListSection(categoryId, sections.getJSONObject(i)));
	}

	/**
	 * Each key must hold an array of item ids. Collecting them into a set drops duplicates.
	 */
	public Map<String, Set<String>> parseSelectedItemsByCategoryId(JSONObject selectedJson) {
		return Maps.map(
			JsonUtils.iterateJson(selectedJson).
			map(key -> Pair.pair(key, parseSelectedItems(selectedJson.getJSONArray(key))))
		);
	}

	private Set<String> parseSelectedItems(JSONArray selectedArray) {
		return JsonUtils.iterateJson(selectedArray).
			map(i -> selectedArray.getString(i)).
			toSet();
	}
}
