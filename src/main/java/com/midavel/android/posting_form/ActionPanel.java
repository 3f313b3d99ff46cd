/*
 * Builds the emoticon and attachment panels of a posting form and turns the edited text plus its
 * attachments into a JSON form payload. Server JSON settings decide the attachment limit, the
 * camera arguments, how local files are sent and which attach methods are shown. Files picked from
 * the disk list, the gallery or the camera all go through addAttachment into the shared
 * Attachments collection. generateFormData later reads that collection back.
 * initializeAttachmentPanel must run before updateAttachmentUi, generateFormData or any attach
 * button click, because it sets the collection, the buttons and the settings those methods read.
 */
package com.midavel.android.posting_form;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.buttons.Buttons;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.lists.JsonList;
import com.midavel.android.lists.JsonListBuilder;
import com.midavel.android.lists.JsonListItem;
import com.midavel.android.lists.ListPage;
import com.midavel.android.lists.ListSettings;
import com.midavel.android.navigation.Page;
import com.midavel.android.posting_form.richedit.RichEditText;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.view.LayoutUpdater;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.log.Logger;
import com.midavel.tools.permissions.RuntimePermissionHelper;
import com.googlecode.totallylazy.Exceptions;
import com.googlecode.totallylazy.Option;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import flexjson.JSONDeserializer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.PluginResult;
import org.apache.cordova.camera.CameraLauncher;
import org.apache.cordova.camera.FileHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.eitherSwitch;
import static com.midavel.tools.functional.Fn.forEach;
import static com.midavel.tools.functional.Fn.ifSome;
import static com.midavel.tools.json.JsonUtils.optString;
import static com.googlecode.totallylazy.Option.option;
import static com.googlecode.totallylazy.Sequences.sequence;

/**
 * The emoticon panel only needs the activity, view and text field. The other members are filled in
 * by initializeAttachmentPanel and applyAttachPanelMethodSettings.
 */
public class ActionPanel {
    private static final String SEND_FILE_METHOD_BASE64 = "base64";
    /**
     * Upper bound on local files (gallery and camera) only; disk attachments are not counted
     * against it.
     */
    public int maxAttachedFilesCount;
    private final Logger logger;
    private final AppActivity activity;
    private final ViewGroup view;
    private final RichEditText textField;
    private final Picasso picasso;
    private Attachments attachments;
    private View attachmentsPanel;
    private ImageButton bxDiskButton;
    private TextView bxDiskButtonTextView;
    private ImageButton galleryButton;
    private TextView galleryButtonTextView;
    private ImageButton cameraButton;
    private TextView cameraButtonTextView;
    /**
     * Positional argument array handed to the camera plugin; stays null when no resize settings
     * were given, which makes takePicture do nothing.
     */
    private JSONArray cordovaCameraSettings;
    /**
     * Set only by a "disk" item in the attach button settings; the disk chooser logs an error and
     * returns while it is null.
     */
    private JSONObject bxdiskDataSource;
    /**
     * Compared against SEND_FILE_METHOD_BASE64 in generateAttachmentJson to decide whether local
     * file contents are inlined.
     */
    private String sendLocalFileMethod;
    /**
     * Counter behind generateLocalFileId; it only grows, so ids stay distinct within one panel
     * instance.
     */
    private int nextFileId = 0;

    public ActionPanel(AppActivity activity, ViewGroup view, RichEditText textField) {
        this.activity = activity;
        this.view = view;
        this.textField = textField;
        picasso = Attachments.sharedPicasso(this.activity);
        // Entries are also written to the named log file, so panel errors can be read outside the
        // console.
        logger = new Logger(getClass().getSimpleName());
        logger.setFileName("native_input.log");
    }

    public View initializeEmoticonPanel(JSONObject settings) {
        Emoticons emoticons = new Emoticons(activity);
        // Pads the emoticon text with spaces so it does not merge with neighbouring words.
        emoticons.setOnEmoticonClickListener($ -> textField.insertText(" " + $.text + " "));
        // Sends a key-down DEL event so the delete button erases text exactly like the keyboard's
        // backspace key.
        emoticons.setOnDeleteButtonClickListener(() -> textField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));

        // optString returns an empty string for a missing key, so settings without dataSourceUrl
        // take the built-in set.
        String url = settings.optString("dataSourceUrl");
        Collection<Emoticon> emoticonCollection;
        if (!"".equals(url)) {
            // Reads a previously cached server response only; when nothing is cached the lookup
            // gives none and the built-in emoticons are used.
            Option<JSONArray> emoticonCollectionJson = option(CacheManager.getHttpStorage().get(url, JSONArray.class));
            Option<Collection<Emoticon>> emoticonsOptional = emoticonCollectionJson.map(emoticons::parseFromServer);
            emoticonCollection = emoticonsOptional.getOrElse(emoticons::loadBuiltin);
        } else {
            emoticonCollection = emoticons.loadBuiltin();
        }

        // Emoticons are registered before createView so the view is built with the full set.
        sequence(emoticonCollection).each(Fn.toCallable(emoticons::add));
        return emoticons.createView(view);
    }

    public View initializeAttachmentPanel(
            Option<JSONObject> attachFileSettings,
            Option<JSONObject> attachButtonSettings,
            Option<JSONArray> attachedFiles,
            final ViewGroup contentContainer,
            Attachments attachments,
            int defaultMaxAttachments)
    {
        this.attachments = attachments;

        Attachment.sharedInit(activity);

        // Camera settings come from "resize", either as a ready positional array or as an object
        // converted by getCameraSettings.
        optionSwitch(attachFileSettings)
                .caseSome($ -> {
                    if ($.has("resize")) {
                        cordovaCameraSettings = $.optJSONArray("resize");
                        // optJSONArray yields null when "resize" is an object rather than an
                        // array, which selects the object path.
                        if (cordovaCameraSettings == null) {
                            cordovaCameraSettings = getCameraSettings($.optJSONObject("resize"));
                        }

                        try {
                            // destination type is forced to 1, YES/NO flags at 7..10 become booleans
                            cordovaCameraSettings.put(1, 1);
                            cordovaCameraSettings.put(7, Utils.yesOrTrue(cordovaCameraSettings.optString(7)));
                            cordovaCameraSettings.put(8, Utils.yesOrTrue(cordovaCameraSettings.optString(8)));
                            cordovaCameraSettings.put(9, Utils.yesOrTrue(cordovaCameraSettings.optString(9)));
                            cordovaCameraSettings.put(10, Utils.yesOrTrue(cordovaCameraSettings.optString(10)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        logMissingOrInvalidParameter("attachFileSettings.resize");
                    }
                })
                .caseNone(() -> logMissingOrInvalidParameter("attachFileSettings"));

        // Missing or non-integer values fall back to the caller's default; for example, no
        // maxAttachedFilesCount with a default of 5 gives a limit of 5.
        maxAttachedFilesCount = attachFileSettings.flatMap(JsonUtils.optInt("maxAttachedFilesCount")).getOrElse(defaultMaxAttachments);
        sendLocalFileMethod = attachFileSettings.flatMap(JsonUtils.optString("sendLocalFileMethod")).getOrElse(SEND_FILE_METHOD_BASE64);

        // Inflated without attaching to the parent, so the explicit layout parameters below decide
        // its size and centring.
        attachmentsPanel = activity.getLayoutInflater().inflate(R.layout.post_attach_methods, view, false);

        int panelWidth = (int)activity.getResources().getDimension(R.dimen.postAttachMethodContainerWidth);
        FrameLayout.LayoutParams panelLayoutParams = new FrameLayout.LayoutParams(panelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        panelLayoutParams.gravity = Gravity.CENTER;
        attachmentsPanel.setLayoutParams(panelLayoutParams);

        // reapply the panel width from the dimension resource on configuration change
        activity.onConfigurationChanged().subscribe($ ->
                LayoutUpdater.with(attachmentsPanel)
                        .widthResource(R.dimen.postAttachMethodContainerWidth)
                        .update());

        bxDiskButton = (ImageButton)attachmentsPanel.findViewById(R.id.postAttachBxDiskButton);
        bxDiskButton.setOnClickListener($ -> chooseBitrixDiskFile());
        bxDiskButtonTextView = (TextView)attachmentsPanel.findViewById(R.id.postAttachBxDiskButtonText);

        galleryButton = (ImageButton)attachmentsPanel.findViewById(R.id.postAttachGalleryButton);
        galleryButton.setOnClickListener(v -> {
            // The gallery needs storage permission. Without it, the request is made and exactly
            // one grant result is awaited before opening the gallery or showing a toast.
            if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                RuntimePermissionHelper.getInstance(activity).requestPermissions(
                        new String[] {WRITE_EXTERNAL_STORAGE},
                        RuntimePermissionHelper.RC_STORAGE_PERMISSION);
                RuntimePermissionHelper.getInstance(activity).getOnPermissionGranted().take(1).subscribe($ -> {
                    if ($) {
                        showGallery();
                    } else {
                        String text = activity.getString(R.string.permission_error_text,
                                activity.getString(R.string.permission_target_storage));
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                showGallery();
            }
        });
        galleryButtonTextView = (TextView)attachmentsPanel.findViewById(R.id.postAttachGalleryButtonText);

        cameraButton = (ImageButton)attachmentsPanel.findViewById(R.id.postAttachCameraButton);
        cameraButton.setOnClickListener(v -> takePicture());
        cameraButtonTextView = (TextView)attachmentsPanel.findViewById(R.id.postAttachCameraButtonText);

        // Posted to the container's message queue, so the attachments view and the initial files
        // are added after the current call returns, not while the panel is still being built.
        contentContainer.post(() -> {
            contentContainer.addView(attachments.createView(contentContainer));

            ifSome(attachedFiles, $ -> {
                // A present option may still wrap a null array, which is skipped here.
                if ($ == null) return;
                for (int i = 0; i < $.length(); i++) {
                    try {
                        // Initial files go through addAttachment like picked ones, so they get the
                        // same click behaviour; an entry that is not an object is printed and
                        // skipped.
                        addAttachment(Attachment.fromInitialData($.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        });

        // Each object in "items" configures one attach method; entries that are not objects yield
        // none and are ignored.
        ifSome(attachButtonSettings.flatMap(JsonUtils.optJsonArray("items")), $ -> {
            JSONArray panelSettings = $;
            for (int i = 0; i < panelSettings.length(); i++) {
                ifSome(option(panelSettings.optJSONObject(i)), $$ -> applyAttachPanelMethodSettings($$));
            }
        });

        return attachmentsPanel;
    }

    /**
     * Disables gallery and camera once local files reach the limit; for example, with a limit of 3
     * and 3 local files both buttons turn off. The disk button is never changed here.
     */
    public void updateAttachmentUi() {
        final int localFileCount = getLocalFileCount();

        boolean canAddLocalFiles = localFileCount < maxAttachedFilesCount;
        galleryButton.setEnabled(canAddLocalFiles);
        cameraButton.setEnabled(canAddLocalFiles);
    }

    /**
     * Opens the configured data source as a modal single-choice file list and turns the submitted
     * item into an attachment.
     */
    private void chooseBitrixDiskFile() {
        if (bxdiskDataSource == null) {
            logger.log(Logger.Level.ERROR, "bxdiskDataSource is not initialized");
            return;
        }
        try {
            // Edits the stored data source in place; a missing TABLE_SETTINGS throws and is caught
            // at the end, so nothing opens.
            JSONObject settingsJson = bxdiskDataSource.getJSONObject("TABLE_SETTINGS");
            settingsJson.put("type", "files");
            settingsJson.put("markmode", true);
            settingsJson.put("multiple", false);
            optString(bxdiskDataSource, "cancelname")
                    .each($ -> settingsJson.put("cancelname", $));

            JsonListBuilder listBuilder = new JsonListBuilder(bxdiskDataSource, activity, Option.none());

            JsonList list = listBuilder.createList();
            ListPage listPage = list.page();

            ListSettings listSettings = listPage.getFragment().getListSettings();
            // Each selected item is converted separately, and a conversion failure is printed
            // without stopping the others. The list page is then closed once, after all items are
            // handled.
            listSettings.onSubmit = $ -> {
                forEach($, $$ -> {
                    eitherSwitch(Exceptions.<JSONObject, Attachment>either(Attachment::fromBxDisk).apply(((JsonListItem)$$).json),
                            $$$ -> $$$.printStackTrace(),
                            this::addAttachment);
                });
                activity.getNavigator().removeTopPage();
            };

            listPage.setLeftButton(Option.none());
            listPage.setRightButton(Option.some(Buttons.with(activity).createPageCloseButton()));
            listPage.setUsingBx24ModernStyle(false);
            listPage.setIsModal(true);

            list.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery as a modal page whose selection limit is the room left for local files.
     */
    private void showGallery() {
        final Gallery gallery = new Gallery();
        final Bundle args = new Bundle();
        // The gallery limit subtracts only local files, not disk ones. For example, a limit
        // of 10 with 3 local files attached allows 7 more.
        args.putInt("max-selected", maxAttachedFilesCount - getLocalFileCount());
        gallery.setArguments(args);
        gallery.setOnResultSelectListener($ -> {
            // Every returned URI becomes a local attachment named after the last path segment,
            // with a fresh local id; the URI also serves as its thumbnail source.
            for (Uri uri : $) {
                String filename = new File(FileHelper.stripFileProtocol(uri.toString())).getName();
                final Attachment attachment = Attachment.fromLocalFile(uri, filename, uri, Attachment.ThumbnailType.PREVIEW, generateLocalFileId());
                addAttachment(attachment);
            }

            // Closes the gallery page and anything pushed above it.
            activity.getNavigator().removeCurrentAndSubsequentPages();
        });

        final Page page = new Page(activity, gallery);
        page.setTitle(activity.getString(R.string.post_gallery_title));
        page.setIsModal(true);

        activity.getNavigator().addPage(page);
    }

    private void takePicture() {
        // Without camera settings from the "resize" configuration, the camera button does nothing.
        if (cordovaCameraSettings == null) return;

        CameraLauncher cameraLauncher = new CameraLauncher();
        // The plugin is set up by hand with the activity's Cordova interface, so its result
        // reaches the adapter below rather than a web view.
        cameraLauncher.privateInitialize("Camera", activity.cordovaInterface(), null, Config.getPreferences());

        try {
            cameraLauncher.execute("takePicture", cordovaCameraSettings, new CallbackContextAdapter($ -> {
                // Only an OK result adds a file; other statuses are ignored. The message is a JSON
                // string holding the photo URI, so it is deserialized before parsing.
                if ($.getStatus() == PluginResult.Status.OK.ordinal()) {
                    String photoUriString = (String)new JSONDeserializer().deserialize($.getMessage());
                    Uri photoUri = Uri.parse(photoUriString);
                    String filename = new File(FileHelper.stripFileProtocol(photoUriString)).getName();
                    addAttachment(Attachment.fromLocalFile(photoUri, filename, photoUri, Attachment.ThumbnailType.PREVIEW, generateLocalFileId()));
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every attachment source goes through here. Clicking a non-local attachment inserts its file
     * name into the text as a styled span, and clicking that span opens the attachment again.
     */
    final void addAttachment(final Attachment attachment) {
        final CloneableStyle style = new DiskFileStyle(attachment, ($$, $$$) -> {
            attachments.openAttachment(attachment);
        });
        if (!attachment.isLocalFile) {
            attachment.setOnClickListener(Option.some($$ -> textField.insertTextWithStyles(attachment.filename, sequence(style))));
        }

        attachments.add(attachment);
    }

    /**
     * Maps one server item to one of the three attach method views, shows its container and
     * applies the optional title and icons. Unknown ids are logged and skipped.
     */
    final void applyAttachPanelMethodSettings(JSONObject settings) {
        String attachMethod = settings.optString("id");
        if (attachMethod == null) {
            logger.log(Logger.Level.WARNING, "no attach method specified in json:\n%s", settings);
            return;
        }

        int containerResourceId;
        ImageButton button;
        TextView buttonTextView;
        switch (attachMethod) {
            case "disk":
                containerResourceId = R.id.postAttachMethodBxDisk;
                button = bxDiskButton;
                buttonTextView = bxDiskButtonTextView;
                break;
            case "mediateka":
                containerResourceId = R.id.postAttachMethodGallery;
                button = galleryButton;
                buttonTextView = galleryButtonTextView;
                break;
            case "camera":
                containerResourceId = R.id.postAttachMethodCamera;
                button = cameraButton;
                buttonTextView = cameraButtonTextView;
                break;
            default:
                logger.log(Logger.Level.WARNING, "invalid attach method '%s' in json:\n%s", attachMethod, settings);
                return;
        }

        View container = attachmentsPanel.findViewById(containerResourceId);
        // Containers become visible only when an item names them, so methods absent from the
        // settings stay as the layout defines them.
        container.setVisibility(View.VISIBLE);

        String title = settings.optString("name", null);
        if (title != null) {
            buttonTextView.setText(title);
        }

        String enabledIconUrl = settings.optString("imageUrl", null);
        String disabledIconUrl = settings.optString("imageUrlDisable", null);
        // Icons are replaced only when both URLs are present, because the button needs one image
        // per enabled state.
        if (enabledIconUrl != null && disabledIconUrl != null) {
            customizeAttachMethodButton(button, enabledIconUrl, disabledIconUrl);
        }

        if (attachMethod.equals("disk")) {
            // Overwritten on every "disk" item, including with null when that item has no
            // dataSource object.
            bxdiskDataSource = settings.optJSONObject("dataSource");
        }
    }

    /**
     * Loads the enabled icon first and the disabled icon only after it, then combines both into
     * one state-dependent image. Picasso keeps only a weak reference to a Target, so each pending
     * target is stored as the button's tag to keep it alive until its load finishes.
     */
    private void customizeAttachMethodButton(final ImageButton button, final String enabledIconUrl, final String disabledIconUrl) {
        Target enabledIconTarget = new SimplePicassoTarget() {
            private Target disabledIconTarget = null;
            private Bitmap enabledIcon = null;

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                enabledIcon = bitmap;
                disabledIconTarget = new SimplePicassoTarget() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        disabledIconTarget = null;
                        button.setTag(null);

                        Resources resources = activity.getResources();
                        Drawable enabledIconDrawable = new BitmapDrawable(resources, enabledIcon);
                        Drawable disabledIconDrawable = new BitmapDrawable(resources, bitmap);
                        StateListDrawable buttonDrawable = new StateListDrawable();
                        // The enabled state is added first because a StateListDrawable uses the
                        // first matching entry; the wildcard then matches every other state, which
                        // shows the disabled icon.
                        buttonDrawable.addState(new int[] {android.R.attr.state_enabled}, enabledIconDrawable);
                        buttonDrawable.addState(StateSet.WILD_CARD, disabledIconDrawable);
                        button.setImageDrawable(buttonDrawable);
                    }
                };
                button.setTag(disabledIconTarget);
                picasso.load(disabledIconUrl).into(disabledIconTarget);
            }
        };
        button.setTag(enabledIconTarget);
        picasso.load(enabledIconUrl).into(enabledIconTarget);
    }

    // argument order expected by CameraLauncher.execute
    private JSONArray getCameraSettings(JSONObject settings) {
        // Missing keys take defaults; for example, an empty object gives quality 40, a 1000 by
        // 1000 target and YES only for correctOrientation. Slots 7 to 10 hold YES/NO strings that
        // the caller turns into booleans.
        JSONArray cameraSettings = new JSONArray();
        cameraSettings.put(JsonUtils.optInt(settings, "quality").getOrElse(40));
        cameraSettings.put(JsonUtils.optInt(settings, "destinationType").getOrElse(1));
        cameraSettings.put(JsonUtils.optInt(settings, "sourceType").getOrElse(1));
        cameraSettings.put(JsonUtils.optInt(settings, "targetWidth").getOrElse(1000));
        cameraSettings.put(JsonUtils.optInt(settings, "targetHeight").getOrElse(1000));

        cameraSettings.put(JsonUtils.optInt(settings, "encodingType").getOrElse(0));
        cameraSettings.put(JsonUtils.optInt(settings, "mediaType").getOrElse(0));

        cameraSettings.put(JsonUtils.optString(settings, "allowsEdit").getOrElse("NO"));
        cameraSettings.put(JsonUtils.optString(settings, "correctOrientation").getOrElse("YES"));
        cameraSettings.put(JsonUtils.optString(settings, "saveToPhotoAlbum").getOrElse("NO"));
        cameraSettings.put(JsonUtils.optString(settings, "popoverOptions").getOrElse("NO"));
        cameraSettings.put(JsonUtils.optInt(settings, "cameraDirection").getOrElse(0));

        return cameraSettings;
    }

    private void logMissingOrInvalidParameter(String parameterName) {
        logger.log(Logger.Level.ERROR, "parameter '%s' is missing or has invalid format", parameterName);
    }

    /**
     * Base for icon targets that only react to a loaded bitmap. On failure the button keeps its
     * current image.
     */
    private abstract class SimplePicassoTarget implements Target {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }

    /**
     * Produces "local_0", "local_1" and so on, because the counter is read before it is
     * incremented.
     */
    private String generateLocalFileId() {
        return String.format("local_%s", nextFileId++);
    }

    /**
     * Counts only attachments flagged as local, which is the number the limit in
     * maxAttachedFilesCount applies to.
     */
    private int getLocalFileCount() {
        return sequence(attachments.getAttachmentList())
                .filter($ -> $.isLocalFile)
                .size();
    }

    /**
     * Payload has the BBCode text, one entry per attachment in list order and, when given,
     * extraData. A JSON error stops the build and returns whatever was added so far.
     */
    public JSONObject generateFormData(JSONObject extraData) {
        JSONObject formData = new JSONObject();

        try {
            formData.put("text", textField.getBBCodeText());

            JSONArray attachmentListJson = new JSONArray();
            for (Attachment attachment : attachments.getAttachmentList()) {
                JSONObject originalAttachment;
                // Attachments that came with JSON keep it unchanged; only the others are
                // serialized from their fields.
                if (attachment.originalJson != null) {
                    originalAttachment = attachment.originalJson;
                } else {
                    originalAttachment = generateAttachmentJson(attachment);
                }

                JSONObject attachmentData;
                // Disk attachments are wrapped under "dataAttributes", while every other source is
                // sent as its JSON directly.
                if (attachment.source == Attachment.Source.BXDISK) {
                    attachmentData = new JSONObject();
                    attachmentData.put("dataAttributes", originalAttachment);
                } else {
                    attachmentData = originalAttachment;
                }

                attachmentListJson.put(attachmentData);
            }
            formData.put("attachedFiles", attachmentListJson);

            if (extraData != null) {
                formData.put("extraData", extraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formData;
    }

    /**
     * Writes id, type and name, then the data URI as "url". A local file URI under the base64
     * method also gets the file's contents inlined.
     */
    private JSONObject generateAttachmentJson(Attachment attachment) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", attachment.id.value());
        json.put("type", attachment.type);
        json.put("name", attachment.filename);

        for (Uri dataUri : attachment.dataUri) {
            json.put("url", dataUri.toString());

            String dataUriScheme = dataUri.getScheme();
            if (dataUriScheme != null && dataUriScheme.equals("file")
                    && sendLocalFileMethod.equals(SEND_FILE_METHOD_BASE64))
            {
                File path = new File(dataUri.getPath());
                try {
                    // Reads the whole file into memory and encodes it; if the read fails, the
                    // entry keeps its url without a "base64" field.
                    String dataInBase64 = new String(Base64.encodeBase64(FileUtils.readFileToByteArray(path)), "UTF-8");
                    json.put("base64", dataInBase64);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Lets the camera plugin report to a Java lambda. No callback id or web view is passed, and
     * every result sent through sendPluginResult goes straight to the stored function.
     */
    private class CallbackContextAdapter extends CallbackContext {
        private final Fn.VoidUnary<PluginResult> callback;
        public CallbackContextAdapter(Fn.VoidUnary<PluginResult> callback) {
            super(null, null);
            this.callback = callback;
        }
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            callback.apply(pluginResult);
        }
    }
}
