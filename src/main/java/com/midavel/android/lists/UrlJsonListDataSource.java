/*
 * Fetches a JSON document from a URL and parses it into ListData according to the given list
 * settings. When caching is disabled or a refresh is forced, the cached entry is dropped first;
 * the read then goes through cached or direct HTTP storage.
 */
package com.midavel.android.lists;

import com.midavel.android.cache.CacheManager;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import rx.Observable;

public class UrlJsonListDataSource {

	private final JsonListSettings jsonListSettings;
	/**
	 * Static, so one parser serves every data source instance.
	 */
	private static final JsonListDataParser DATA_PARSER = new JsonListDataParser();

	public UrlJsonListDataSource(JsonListSettings jsonListSettings) {
		this.jsonListSettings = jsonListSettings;
	}

	/**
	 * Nothing is fetched until the returned Observable is subscribed, and each subscription
	 * repeats the cache check and the request.
	 */
	public Observable<ListData> retrieve(final String url, final boolean forceUpdate) {
		return Observable.fromCallable(new Callable<ListData>() {
			@Override
			public ListData call() throws Exception {
				// invalidate cached entry if caching is not used or explicit update is required
				if (forceUpdate || !jsonListSettings.cache) {
					CacheManager.getMemDiskStorage().remove(url);
				}

				final JSONObject json = (jsonListSettings.cache
						? CacheManager.getMemDiskHttpStorage()
						: CacheManager.getHttpStorage())
						.get(url, JSONObject.class);

				return DATA_PARSER.parseListData(json, jsonListSettings);
			}
		});
	}

}
