package com.midavel.android.app;

import com.midavel.android.Utils;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the "appmap" object of a server response. The constructor throws unless a main page
 * URL is found, so every instance that exists reports SUCCESS.
 */
public class SiteMap {
	private static final String JSON_KEY_APPMAP = "appmap";
	private static final String JSON_KEY_URL = "url";

	public enum Status {
		SUCCESS,
		NO_MAIN_PAGE,
		NO_MOBILE,
		NO_APPMAP
	}

	private final URL server;
	private JSONObject sourceJson = null;
	private JSONObject siteMapJson = null;

	private String left = null;
	private String right = null;
	private String main = null;
	private boolean modernB24Style = false;
	private String settings = null;
	private String hash = null;
	private String checkoutUrlPath = null;

	private Status status = null;

	/**
	 * Each failure sets status and then throws: NullPointerException for a null JSON object, and
	 * RuntimeException for a missing appmap or main page.
	 */
	public SiteMap(URL server, JSONObject json) {
		this.server = server;
		this.sourceJson = json;
		if (json == null) {
			status = Status.NO_MOBILE;

			StringBuilder msg = new StringBuilder("Error in SiteMap constructor! No JSONObject!");

			if (server != null) {
				msg.append(" ServerUrl: ").append(server);
			}

			throw new NullPointerException(msg.toString());
		} else {
			siteMapJson = json.optJSONObject(JSON_KEY_APPMAP);

			if (siteMapJson == null) {
				status = Status.NO_APPMAP;

				StringBuilder msg = new StringBuilder("Error in SiteMap constructor! No Appmap key!");

				if (server != null) {
					msg.append(" ServerUrl: ").append(server);
				}

				msg.append("\nJSONObject: ").append(json);
				throw new RuntimeException(msg.toString());
			} else {
				main = parseUrl("main");

				if (main == null) {
					status = Status.NO_MAIN_PAGE;

					StringBuilder msg = new StringBuilder("Error in SiteMap constructor! No Main page!");

					if (server != null) {
						msg.append(" ServerUrl: ").append(server);
					}

					msg.append("\nJSONObject: ").append(json);
					throw new RuntimeException(msg.toString());
				} else {
					modernB24Style = readModernB24Style("main");
					// "menu" is used only when "left" yields no URL.
					left = parseUrl("left", "menu");
					right = parseUrl("right");
					settings = parseUrl("settings");
					hash = siteMapJson.optString("hash", null);
					// The checkout path comes from Utils at construction time, not from the JSON.
					checkoutUrlPath = Utils.getCheckoutUrlPath();
					status = Status.SUCCESS;
				}
			}
		}
	}

	/**
	 * Выбор из возможных урлов в данном порядке: {@code pageKeys}
	 *
	 * @param pageKeys Ключи страниц: "main", "left", etc.
	 * @return {@code URL}, если удалось найти хоть где-то, либо {@code null}, если удалось найти нигде
	 */
	private String parseUrl(final String... pageKeys) {
		String url = null;

		// Each value is read as text and parsed as a JSON object whose "url" field is taken. An
		// empty value counts as missing, and text that is not JSON is kept as the URL itself. The
		// first key that yields a URL wins.
		for (final String key : pageKeys) {
			url = siteMapJson.optString(key, null);

			if ((url != null)) {
				if (url.isEmpty()) {
					url = null;
				} else {
					try {
						url = new JSONObject(url).optString(JSON_KEY_URL, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Участвует в выходе из цикла
			if (url != null) {
				break;
			}
		}

		return url;
	}

	private boolean readModernB24Style(final String key) {
		// The flag is read only when the key holds a JSON object. A string value or an absent flag
		// gives false.
		final JSONObject jsonObject = siteMapJson.optJSONObject(key);
		return jsonObject != null && jsonObject.optBoolean("bx24ModernStyle");
	}

	/**
	 * @return json версию сайтмепа
	 */
	public JSONObject toJson() throws JSONException {
		// Copies the whole source response, not only the appmap, by serializing and reparsing it.
		return new JSONObject(sourceJson.toString());
	}

	/**
	 * @return Путь к серверу
	 */
	public URL getServer() {
		return this.server;
	}

	/**
	 * @return Путь для левой страницы
	 */
	public String getLeft() {
		return left;
	}

	/**
	 * @return Путь для правой страницы
	 */
	public String getRight() {
		return right;
	}

	/**
	 * @return Путь для центральной страницы
	 */
	public String getMain() {
		return main;
	}

	/**
	 * @return {@code true}, если для главной страницы включён современный стиль Bitrix24
	 */
	public boolean isModernB24Style() {
		return modernB24Style;
	}

	/**
	 * @return Путь для страницы настроек
	 */
	public String getSettings() {
		return settings;
	}

	/**
	 * @return Хеш страниц
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @return Путь до страницы авторизации
	 */
	public String getCheckoutUrlPath() {
		return checkoutUrlPath;
	}

	/**
	 * @return Статус загрузки сайтмепа
	 */
	public Status getStatus() {
		return status;
	}
}
