/*
 * Models one attachment of the posting form. It is built either from a local file the user picked
 * (fromLocalFile) or from a JSON record (fromInitialData, fromBxDisk), and tagged by Source
 * accordingly. Local attachments keep the given data and preview URIs and take their type from the
 * filename extension. JSON attachments accept lower- or upper-case keys and pick a thumbnail in
 * this order: preview image, icon URL, then a built-in drawable looked up by file type. sharedInit
 * must run before any JSON attachment reaches that drawable lookup, because the lookup reads the
 * static table sharedInit fills.
 */
package com.midavel.android.posting_form;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.helpers.UrlRecognizer;
import com.googlecode.totallylazy.Option;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Attachment {

	/**
	 * Static table from file type name to drawable id. It stays null until sharedInit fills it,
	 * and JSON attachments without any thumbnail URL read it.
	 */
	private static Map<String, Integer> filetypeIcons = null;

	public static void sharedInit(Context context) {
		// The null check makes repeated calls cheap, and only the first context passed is used to
		// load the table.
		if (filetypeIcons == null) {
			filetypeIcons = loadBuiltinFiletypeIcons(context);
		}
	}

	public final Source source;
	public final Option<String> id;
	public final Option<String> objectId;
	public final Option<Uri> dataUri;
	public final String filename;
	public final String type;
	public final com.midavel.android.posting_form.Attachment.ThumbnailType thumbnailType;
	public final Uri thumbnailUri;

	public final int thumbnailResourceId;

	public final org.json.JSONObject originalJson;
	public final boolean isLocalFile;

	/**
	 * Optional action run on a long press of this attachment's preview in Attachments.addPreview;
	 * it is none by default.
	 */
	Option<View.OnClickListener> onClickListener = Option.none();

	/**
	 * In this local-file constructor, dataUri is always defined, objectId is always none and
	 * thumbnailResourceId is 0, so the caller's previewUri is the only thumbnail source.
	 */
	private Attachment(Source source, Uri localFileData, String filename, Uri previewUri, ThumbnailType thumbnailType, JSONObject originalJson, Option<String> id) {
		this.source = source;
		this.dataUri = Option.some(localFileData);
		this.id = id;
		this.objectId = Option.none();
		this.filename = filename;
		// This is the extension without the dot, so "report.pdf" gives "pdf" and a name without a
		// dot gives an empty string.
		this.type = FilenameUtils.getExtension(filename);
		isLocalFile = true;
		this.thumbnailUri = previewUri;
		this.thumbnailResourceId = 0;
		this.thumbnailType = thumbnailType;
		this.originalJson = originalJson;
	}

	private Attachment(Source source, JSONObject json) throws JSONException {
		this.source = source;
		this.originalJson = json;

		// Lower-case "url" wins over "URL", and the chosen string is resolved through
		// UrlRecognizer.getFinalURL before it is parsed.
		this.dataUri = Option.option(originalJson.optString("url", null))
						.orElse(Option.option(originalJson.optString("URL", null)))
						.map(uri -> parseDataUri(uri));

		Option<String> idOoption = Option.option(originalJson.optString("id", null));
		this.id = idOoption.orElse(Option.option(originalJson.optString("ID", null)));
		this.objectId = Option.option(originalJson.optString("objectId", null));
		// A record must carry "name" or "NAME": unlike the other fields, get() here has no
		// fallback value.
		this.filename = Option.option(originalJson.optString("name", null))
						.orElse(Option.option(originalJson.optString("NAME", null)))
						.get();

		// optString without a default yields an empty string when "type" is missing, whereas
		// getString below throws JSONException in that case.
		this.type = originalJson.optString("type");

		isLocalFile = false;

		int thumbResourceId = 0;
		// A previewImageUrl marks the thumbnail as PREVIEW. Otherwise it is ICON, trying "iconUrl"
		// and then "IMAGE", and a drawable is chosen by file type only when neither is present.
		String thumbUri = originalJson.optString("previewImageUrl", null);
		if (thumbUri != null) {
			thumbnailType = ThumbnailType.PREVIEW;
		} else {
			thumbnailType = ThumbnailType.ICON;
			thumbUri = Option.option(originalJson.optString("iconUrl", null))
							.orElse(Option.option(originalJson.optString("IMAGE", null)))
							.getOrElse((String) null);

			if (thumbUri == null) {
				String filetype = originalJson.getString("type");
				Integer iconResourceId = filetypeIcons.get(filetype);
				// Unknown types and types whose icon name did not resolve (id 0) both end at
				// filetype_icon_unknown. For example, type "xyz" missing from the table gives
				// null, then 0, then the unknown icon.
				thumbResourceId = iconResourceId != null ? iconResourceId : 0;
				if (thumbResourceId == 0)
					thumbResourceId = R.drawable.filetype_icon_unknown;
			}
		}
		thumbnailUri = Uri.parse(UrlRecognizer.getFinalURL(thumbUri));
		thumbnailResourceId = thumbResourceId;
	}

	public static Attachment fromLocalFile(Uri dataUri, String filename, Uri previewUri,
					ThumbnailType thumbnailType,
					String id) {
		// The id is wrapped in some, so local attachments always carry an id for duplicate checks
		// and for findAttachmentById.
		return new Attachment(Source.USER, dataUri, filename, previewUri, thumbnailType, null, Option.some(id));
	}

	public static Attachment fromBxDisk(JSONObject attachmentData) throws JSONException {
		return new Attachment(Source.BXDISK, attachmentData);
	}

	public static Attachment fromInitialData(JSONObject attachmentData) throws JSONException {
		return new Attachment(Source.INITIAL_DATA, attachmentData);
	}

	public void setOnClickListener(Option<View.OnClickListener> listener) {
		onClickListener = listener;
	}

	public enum Source {
		INITIAL_DATA,
		USER,
		BXDISK
	}

	public enum ThumbnailType {
		ICON,
		PREVIEW
	}

	/**
	 * The JSON constructor routes every remote data URL through this, so they all get the same
	 * getFinalURL resolution.
	 */
	static Uri parseDataUri(String uri) throws Exception {
		return Uri.parse(UrlRecognizer.getFinalURL(uri));
	}

	// Maps file type names to drawable resource ids, as listed in the raw file_type_icons xml
	private static Map<String, Integer> loadBuiltinFiletypeIcons(Context context) {
		// Only element children of the root are read, so whitespace text nodes are skipped.
		// getIdentifier gets a null type, so each "icon" attribute must be a full resource name,
		// and names that don't resolve map to 0.
		Map<String, Integer> filetypeIcons = new HashMap<>();
		Resources res = context.getResources();
		Node root = Utils.readXmlDocument(res.openRawResource(R.raw.file_type_icons)).get();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String icon = node.getAttributes().getNamedItem("icon").getTextContent();
				int resId = res.getIdentifier(icon, null, context.getPackageName());
				String name = node.getAttributes().getNamedItem("name").getTextContent();
				filetypeIcons.put(name, resId);
			}
		}
		return filetypeIcons;
	}
}
