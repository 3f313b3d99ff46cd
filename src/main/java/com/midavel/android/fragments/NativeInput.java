/*
 * Runs a native text-entry panel over a Cordova web view. It holds a rich edit field, submit and
 * plus buttons, and optional attachment and emoticon panels, and reports text, focus, plus and
 * submit events to JavaScript through WebUtils.executeBxCallback. The constructor wires views and
 * listeners and then calls reset; show installs focus, touch, drawer, configuration and
 * page-removal handlers and builds the attachment panel, and hide removes what show installed.
 * Many setters post their work to the view's queue, so their effects land after UI work already
 * queued. Keyboard height is learned by measureKeyboard, which polls on a background scheduler;
 * afterwards the action panel takes the keyboard's height and space, and the web view is scrolled
 * to match.
 */
package com.midavel.android.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.posting_form.ActionPanel;
import com.midavel.android.posting_form.Attachment;
import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.DiskFileStyle;
import com.midavel.android.posting_form.UploadFileStyle;
import com.midavel.android.posting_form.richedit.RichEditText;
import com.midavel.android.text.FluentTextWatcher;
import com.midavel.android.view.LayoutUpdater;
import com.midavel.android.web.WebUtils;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class NativeInput {

    private final Logger logger = new Logger(getClass().getSimpleName());

    /**
     * Collects the drawer and configuration subscriptions made in show; hide clears them so the
     * next show starts without duplicates.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * JavaScript callback names; none until set, and while none the matching click or event does
     * nothing; reset clears all three on the UI queue.
     */
    private Option<String> plusButtonJsCallback = Option.none();
    private Option<String> submitButtonJsCallback = Option.none();
    private Option<String> onTextChangeJsCallback = Option.none();

    /**
     * Written only inside posted runnables and read by updateSubmitButtonsVisibility, so both stay
     * on the UI thread.
     */
    private SubmitButtonType submitButtonType = SubmitButtonType.TEXT;
    private LoadingMode loadingMode = LoadingMode.OFF;
    /**
     * Starts null and is set by setPlusButtonActive and show; submit checks only for CLIP, so
     * null, NONE and PLUS all send plain BB code text.
     */
    private AttachmentButtonMode attachmentButtonMode;

    /**
     * show builds the attachment panel only when both attachFileSettings and attachButtonSettings
     * are present, so they must be set before show is called.
     */
    private Option<JSONObject> attachFileSettings = Option.none();
    private Option<JSONObject> attachButtonSettings = Option.none();
    private Option<JSONArray> attachedFiles = Option.none();

    /**
     * Passed to generateFormData in CLIP mode; stays null if setExtraData is never called.
     */
    private JSONObject extraData;

    /**
     * True while the web view is shifted by scrollWebView; each call flips it, and callers check
     * it so the shift is applied or undone only once.
     */
    boolean webViewScrolled = false;
    /**
     * volatile because the measuring task writes it on a scheduler thread while touch and text
     * handlers read it on the UI thread.
     */
    volatile boolean isMeasureInProgress = false;

    final AppActivity activity;
    private final View view;

    private final CordovaWebView callbackTarget;
    final View webViewContainer;
    /**
     * Captured at construction so an orientation change can restore the web view's layout once
     * keyboard measurement is needed again.
     */
    private final ViewGroup.LayoutParams defaultWebViewContainerLayoutParams;
    private final ImageView plusButton;
    private final ToggleButton attachmentAddButton;
    private final View attachmentDivider;
    final RichEditText textField;
    private final ToggleButton emoticonAddButton;
    private final ImageView imageSubmitButton;
    private final TextView textSubmitButton;
    private final ProgressBar progressBar;
    final ViewGroup inputPanel;
    final ViewGroup actionPanelContainer;
    private ActionPanel actionPanel;

    private final InputMethodManager inputMethodManager;
    private final MentionSuggester mentionSuggester;
    private Attachments attachments;

    final TextWatcher htcSensePredicatorHandler;
    private final TextWatcher onTextChangeHandler;

    private RichEditText.KeyPreImeChange keyboardBackKeyInterceptor;
    private AppActivity.KeyInterceptor actionPanelBackKeyInterceptor;
    /**
     * Kept so the polling runnable can cancel its own repeating schedule after its last attempt.
     */
    ScheduledFuture<?> measureKeyboardTask;

    /**
     * Finds the child views, builds the ActionPanel and MentionSuggester around the shared text
     * field, wires listeners, then lets reset put hint, text, buttons and callbacks into their
     * defaults.
     */
    public NativeInput(final AppActivity activity, final View view,
                       final CordovaWebView callbackTarget, final View mentionListContainer, View webViewContainer) {
        this.activity = activity;
        this.view = view;
        this.callbackTarget = callbackTarget;
        this.webViewContainer = webViewContainer;
        defaultWebViewContainerLayoutParams = webViewContainer.getLayoutParams();

        plusButton = (ImageView) this.view.findViewById(R.id.plusButton);
        attachmentAddButton = (ToggleButton) view.findViewById(R.id.attachmentAddButton);
        attachmentDivider = view.findViewById(R.id.attachmentDivider);
        textField = (RichEditText) this.view.findViewById(R.id.textField);
        emoticonAddButton = (ToggleButton) view.findViewById(R.id.emoticonAddButton);
        imageSubmitButton = (ImageView) this.view.findViewById(R.id.imageSubmitButton);
        textSubmitButton = (TextView) this.view.findViewById(R.id.textSubmitButton);
        progressBar = (ProgressBar) this.view.findViewById(R.id.progressBar);
        inputPanel = (ViewGroup) view.findViewById(R.id.inputPanelContainer);
        actionPanelContainer = (ViewGroup) view.findViewById(R.id.postActionPanel);
        actionPanel = new ActionPanel(activity, actionPanelContainer, textField);
        inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mentionSuggester = new MentionSuggester(this.activity, this.textField, mentionListContainer);

        this.plusButton.setOnClickListener(v -> Fn.ifSome(plusButtonJsCallback,
            callback -> pressPlusButton(callback)));
        this.attachments = new Attachments(view.getContext());
        // Registers the default BB tag handling on the field, passing the shared attachments
        // store.
        this.textField.addDefaultBBTags(attachments, Option.none(), Option.none());
        // On finger lift the keyboard is shown. If its height is still unknown it is measured;
        // otherwise resizing is turned off, the web view gets the height left above the keyboard,
        // content is scrolled up by the keyboard height once, and the action panel area is made
        // visible. Returning false lets the field handle the touch itself.
        this.textField.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard();
                    if (activity.keyboardMeasureIsRequired) {
                        measureKeyboard(false);
                    } else {
                        activity.runOnUiThread(() -> {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                            webViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                    webViewContainer.getLayoutParams().width, activity.getHeightWithKeyboard()));
                            if (!webViewScrolled)
                                scrollWebView(activity.displayInfo.getKeyboardHeight());
                            actionPanelContainer.setVisibility(View.VISIBLE);
                        });
                    }
                }
                return false;
            });
        final Drawable icon = new BitmapDrawable(view.getResources(),
                activity.getAppConfig().nativeInputPanel.submitButtonIcon);
        imageSubmitButton.setImageDrawable(icon);
        final View.OnClickListener submitButtonOnClickListener = v -> Fn.ifSome(submitButtonJsCallback,
                callback -> submit(callback));
        // The listener sits on the container, so its whole area acts as the submit button
        // whichever button variant is visible.
        final ViewGroup submitButtonContainer = (ViewGroup)this.view.findViewById(R.id.sendButtonContainer);
        submitButtonContainer.setOnClickListener(submitButtonOnClickListener);

        // Fires when one letter is added. Typing into an empty field gives start 0, before 0,
        // count 1, so 1 - 0 - 0 = 1 and charAt(0) is checked. A prediction replacing a composed
        // three-letter word with four letters gives start 0, before 3, count 4, so charAt(3) is
        // checked. A successful measurement with this flag removes the watcher.
        htcSensePredicatorHandler = FluentTextWatcher.textWatcher().onChange((s, start, before, count) -> {
                    if (count - start - before == 1 && Character.isLetter(s.charAt(start + before))) {
                        measureKeyboard(true);
                    }
                });
        // Reports every edit to JavaScript, programmatic setText changes included.
        onTextChangeHandler = FluentTextWatcher.textWatcher().onAfterChange(s -> {
                    sendJsTextChangeEvent();
                });
        // Back while the keyboard is up clears focus; the focus listener installed by show then
        // hides keyboard and action panel.
        keyboardBackKeyInterceptor = (keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Hide the keyboard
                        NativeInput.this.textField.clearFocus();
                    }
                };
        // Consumes back only while the action panel is visible, clearing focus to close it;
        // otherwise returns false and leaves the event unconsumed.
        actionPanelBackKeyInterceptor = (keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK && NativeInput.this.actionPanelContainer.getVisibility() == View.VISIBLE) {
                        // Hide the action panel
                        NativeInput.this.textField.clearFocus();
                        return true;
                    }
                    return false;
                };
        reset();
    }

    /**
     * Both watchers are removed before being re-added, so repeated resets never attach them twice.
     */
    public void reset() {
        setHint(defaultHint());
        textField.removeTextChangedListener(htcSensePredicatorHandler);
        textField.removeTextChangedListener(onTextChangeHandler);
        setText("");
        // The HTC prediction watcher is added only on HTC devices and only while the keyboard
        // height still needs measuring.
        if (("htc".equalsIgnoreCase(Build.MANUFACTURER)) && activity.keyboardMeasureIsRequired) {
            textField.addTextChangedListener(htcSensePredicatorHandler);
        }
        textField.addTextChangedListener(onTextChangeHandler);
        setSubmitButtonType(SubmitButtonType.TEXT);
        setCustomSubmitButtonText(defaultSubmitButtonText());
        setLoadingMode(LoadingMode.OFF);
        // Posted, so the callbacks are cleared after the text and button updates queued above have
        // run.
        view.post(() -> {
            plusButtonJsCallback = Option.none();
            submitButtonJsCallback = Option.none();
            onTextChangeJsCallback = Option.none();
            mentionSuggester.reset();
        });
    }

    /**
     * Attachments are cleared only when some exist, so their change listener is not triggered for
     * an empty list.
     */
    public void clear() {
        view.post(() -> {
            if (attachments.getAttachmentList().size() != 0) {
                attachments.clear();
            }
            setText("");
            mentionSuggester.hide();
        });
    }

    /**
     * Installs the handlers that hide undoes; call hide before calling show again on the same
     * instance.
     */
    public void show() {
        view.post(() -> {
            // With a known keyboard height the action panel takes that height and the window stops
            // resizing, so the panel can fill the keyboard's space. Otherwise the panel uses the
            // default height and the window resizes, which measureKeyboard needs to read the input
            // panel's position.
            if (!activity.keyboardMeasureIsRequired) {
                actionPanelContainer.setLayoutParams(new LinearLayout.LayoutParams(actionPanelContainer.getLayoutParams().width, activity.displayInfo.getKeyboardHeight()));
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                LayoutUpdater.with(actionPanelContainer).heightResource(R.dimen.postActionPanelHeight).update();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        // Losing focus collapses everything: mentions, keyboard and action panel are hidden,
        // resizing is restored, the web view shift is undone, and the web view is redrawn after
        // 300 ms.
        textField.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    mentionSuggester.hide();
                    hideKeyboard();
                    hideActionPanel();
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    if (webViewScrolled)
                        scrollWebView(-activity.displayInfo.getKeyboardHeight());

                    callbackTarget.getView().postInvalidateDelayed(300L);
                }
            });
        mentionSuggester.initialize();
        // Registered here and unregistered in hide.
        activity.registerKeyEventInterceptor(actionPanelBackKeyInterceptor);
        // Handle the user touches outside the field and mention list
        activity.setOnTouchListener(event -> {
                // Raw screen coordinates are compared with global visible rects; a touch outside
                // both the input view and the mention list clears focus, which closes the keyboard
                // through the focus listener.
                final Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                final Rect mentionRect = new Rect();
                mentionSuggester.getMentionListContainer().getGlobalVisibleRect(mentionRect);
                if (!viewRect.contains((int)event.getRawX(), (int)event.getRawY())
                        && !mentionRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    textField.clearFocus();
                }
            });
        // Opening the drawer drops focus so keyboard and panel do not stay over it.
        subscriptions.add(activity.drawerController.onDrawerStateChanged().subscribe(state -> {
            switch (state) {
                case "Opened":
                    textField.clearFocus(); break;
            }
        }));
        // Acts only when the recorded orientation differs from the new one, then records it. With
        // a known keyboard height the panel is resized to it. Otherwise the panel takes the
        // default height; on large screens or outside landscape, measurement is required again and
        // the web view gets its original layout back.
        subscriptions.add(activity.onConfigurationChanged().subscribe(
                configuration -> {
                    if (activity.displayInfo.getOrientation() != configuration.orientation) {
                        activity.displayInfo.setOrientation(configuration.orientation);
                        if (activity.displayInfo.getKeyboardHeight() > 0) {
                            actionPanelContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                    actionPanelContainer.getLayoutParams().width,
                                    activity.displayInfo.getKeyboardHeight()));
                        } else {
                            LayoutUpdater.with(actionPanelContainer).heightResource(R.dimen.postActionPanelHeight).update();
                            if (activity.displayInfo.isLarge() || activity.displayInfo.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                                activity.keyboardMeasureIsRequired = true;
                                webViewContainer.setLayoutParams(defaultWebViewContainerLayoutParams);
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            }
                        }
                        // If the keyboard was open, focus is dropped and reacquired through a
                        // synthetic touch, so keyboard and layout reopen with the new geometry.
                        if (activity.displayInfo.isKeyboardOn()) {
                            textField.clearFocus();
                            switchToTextField();
                        }
                    }
                }));

        // One-shot: the input hides itself when the page that was current at show time is removed
        // from navigation.
        final Observable<Page> observable = Navigator.onPageRemove();
        final Page currentPage = activity.getNavigator().getCurrentPage();
        observable.filter(o -> currentPage.equals(o)).take(1).subscribe(o -> {
            hide();
        });

        // setPlusButtonActive(false) sets the mode to NONE, so CLIP must be assigned after it.
        if (!attachButtonSettings.isEmpty() && !attachFileSettings.isEmpty()) {
            setPlusButtonActive(false);
            attachmentButtonMode = AttachmentButtonMode.CLIP;
            final ViewGroup contentContainer = (ViewGroup)view.findViewById(R.id.postContentContainer);

            final View attachmentsPanel = actionPanel.initializeAttachmentPanel(
                    attachFileSettings, attachButtonSettings, attachedFiles,
                    contentContainer, attachments, 1);

            attachments.setAnimate(false);
            // Any attachment shows the divider and content area. Reaching maxAttachedFilesCount
            // unchecks and disables the add button and drops focus; with a maximum of 3, the third
            // attachment does this and removing one re-enables it. The web view is redrawn after
            // 50 ms.
            attachments.setOnDataChangeListener(new Attachments.OnDataChangeListener() {
                @Override
                public void onDataChanged() {
                    if (attachments.getAttachmentList().size() == 0) {
                        attachmentAddButton.setEnabled(true);
                        attachmentDivider.setVisibility(View.GONE);
                    } else {
                        attachmentDivider.setVisibility(View.VISIBLE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if (attachments.getAttachmentList().size() >= actionPanel.maxAttachedFilesCount) {
                        attachmentAddButton.setChecked(false);
                        attachmentAddButton.setEnabled(false);
                        textField.clearFocus();
                    } else {
                        attachmentAddButton.setEnabled(true);
                    }
                    callbackTarget.getView().postInvalidateDelayed(50L);
                }

                @Override
                public void onRemoved(final Attachment attachment) {
                    final Editable text = textField.getText();
                    final Object[] styles = text.getSpans(0, textField.length(), DiskFileStyle.class);
                    for (final Object s : styles) {
                        if (s instanceof UploadFileStyle && ((UploadFileStyle)s).attachment == attachment
                                || s instanceof DiskFileStyle && ((DiskFileStyle)s).attachment == attachment) {
                            final int start = text.getSpanStart(s);
                            final int end = text.getSpanEnd(s);
                            text.replace(start, end, "");
                        }
                    }
                }
            });

            // Checked opens the attachments panel and unchecks the emoticon button; unchecked
            // returns to the keyboard.
            attachmentAddButton.setOnClickListener(v -> {
                if (attachmentAddButton.isChecked()) {
                    emoticonAddButton.setChecked(false);
                    switchActionPanels(attachmentsPanel);
                } else {
                    switchToTextField();
                }
            });
            view.post(() -> {
                attachmentAddButton.setVisibility(View.VISIBLE);
            });
        } else {
            view.post(() -> {
                attachmentAddButton.setVisibility(View.GONE);
            });
        }
        // Posted last, so the view appears after the layout and visibility changes queued above.
        view.post(() -> {
            view.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The mode is set at once, while visibility and clickability are posted; deactivating also
     * drops the plus callback, so clicks do nothing.
     */
    private void setPlusButtonActive(Boolean isActive) {
        if (!isActive) {
            attachmentButtonMode = AttachmentButtonMode.NONE;
            view.post(() -> {
                plusButton.setVisibility(View.GONE);
                plusButton.setClickable(false);
            });
            plusButtonJsCallback = Option.none();
        } else {
            attachmentButtonMode = AttachmentButtonMode.PLUS;
            view.post(() -> {
                plusButton.setVisibility(View.VISIBLE);
                plusButton.setClickable(true);
            });
        }
    }

    /**
     * Undoes show: listeners, touch hook, subscriptions and the back interceptor are removed, and
     * resizing is restored.
     */
    public void hide() {
        mentionSuggester.reset();
        view.post(() -> {
            view.setVisibility(View.GONE);
        });
        textField.setOnFocusChangeListener(null);
        textField.setKeyPreImeChangeListener(null);
        activity.setOnTouchListener(null);
        subscriptions.clear();
        activity.unregisterKeyEventInterceptor(actionPanelBackKeyInterceptor);
        activity.runOnUiThread(() -> {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        });
    }

    /**
     * The synthetic ACTION_UP reaches the constructor's touch listener, which opens the keyboard
     * and measures or lays out; the caret then moves to the end.
     */
    public void requestFocus() {
        view.post(() -> {
            // Simulate touch event to show the keyboard
            textField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            textField.setSelection(textField.getText().length());
        });
    }

    public void blur() {
        view.post(() -> {
            textField.clearFocus();
        });
    }

    public void setHint(final String hint) {
        view.post(() -> textField.setHint(hint));
    }

    private String defaultHint() {
        return "Text";
    }

    public void setText(final String text) {
        // The string is treated as BB code and converted to spans before display.
        view.post(() -> textField.setText(textField.bbCodeToSpans(text)));
    }

    public enum SubmitButtonType {
        TEXT, IMAGE
    }

    public void setSubmitButtonType(SubmitButtonType type) {
        view.post(() -> {
            submitButtonType = type;
            updateSubmitButtonsVisibility();
        });
    }

    public void setCustomSubmitButtonText(final String text) {
        view.post(() -> textSubmitButton.setText(text));
    }

    /**
     * CLIP mode sends the action panel's form data built with extraData; every other mode sends
     * the field's text as BB code.
     */
    public void submit(String jsCallback) {
        if (attachmentButtonMode == AttachmentButtonMode.CLIP)
            executeCallback(jsCallback, actionPanel.generateFormData(extraData));
        else
            executeCallback(jsCallback, textField.getBBCodeText());
    }

    /**
     * Focus is cleared first, so keyboard and action panel collapse before the JavaScript callback
     * runs.
     */
    final void pressPlusButton(String jsCallback) {
        textField.clearFocus();
        executeCallback(jsCallback);
    }

    public enum LoadingMode {
        OFF, ON
    }

    public void setLoadingMode(LoadingMode loadingMode) {
        view.post(() -> {
            this.loadingMode = loadingMode;
            updateSubmitButtonsVisibility();
        });
    }

    /**
     * The callback must parse as an integer. "5" activates the button and stores it. "-1" hides
     * the button, yet it is still stored after setPlusButtonActive clears it. "abc" hides the
     * button and leaves no callback.
     */
    public void setPlusButtonJsCallback(String callback) {
        view.post(() -> {
            try {
                final Boolean activeButton = (Integer.parseInt(callback) >= 0);
                setPlusButtonActive(activeButton);
                plusButtonJsCallback = Option.some(callback);
            } catch (NumberFormatException e) {
                setPlusButtonActive(false);
            }
        });
    }

    public void setSubmitButtonJsCallback(final String jsCallback) {
        view.post(() -> {
            submitButtonJsCallback = Option.some(jsCallback);
        });
    }

    /**
     * Mirrors the attachment toggle: checked opens the emoticon panel and unchecks the attachment
     * button; unchecked returns to the keyboard.
     */
    public void setSmileButton(JSONObject settings) {
        final View emoticonsPanel = actionPanel.initializeEmoticonPanel(settings);
        emoticonAddButton.setOnClickListener(v -> {
            if (emoticonAddButton.isChecked()) {
                attachmentAddButton.setChecked(false);
                switchActionPanels(emoticonsPanel);
            } else {
                switchToTextField();
            }
        });
        view.post(() -> {
            emoticonAddButton.setVisibility(View.VISIBLE);
        });
    }

    public void setOnTextChangeJsCallback(final String jsCallback) {
        view.post(() -> {
            onTextChangeJsCallback = Option.some(jsCallback);
        });
    }

    /**
     * A data source without a "url" key is only logged. Otherwise the fixed table settings, plus
     * "cancelname" if present, are written into the caller's object under TABLE_SETTINGS before it
     * is handed to the suggester.
     */
    public void setMentionDataSource(JSONObject dataSource) {
        if (dataSource.opt("url") == null)
            logger.log("-- setMentionDataSource -> mentionDataSource has no URL field");
        else {
            try {
                final JSONObject settings = new JSONObject();
                settings.put("type", "mentions");
                settings.put("stack_from_bottom", true);
                settings.put("markmode", true);
                settings.put("multiple", false);
                settings.put("outsection", false);
                settings.put("alphabet_index", true);

                JsonUtils.optString(dataSource, "cancelname").each((cancelname) -> settings.put("cancelname", cancelname));
                dataSource.put("TABLE_SETTINGS", settings);
            } catch (final Exception e) { e.printStackTrace(); }

            mentionSuggester.setDataSource(Option.some(dataSource));
        }
    }

    /**
     * Option.option turns null into none, so passing null switches the attachment panel off at the
     * next show.
     */
    public void setAttachFileSettings(JSONObject settings) {
        try {
            attachFileSettings = Option.option(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttachButton(JSONObject settings) {
        try {
            attachButtonSettings = Option.option(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttachedFiles(JSONArray settings) {
        try {
            attachedFiles = Option.option(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    private enum AttachmentButtonMode {
        NONE, PLUS, CLIP
    }

    /**
     * Sends "getFocus" or "removeFocus" with the current BB code text through the text-change
     * callback; without that callback nothing is sent.
     */
    private void sendJsKeyboardFocusEvent(final boolean hasFocus) {
        Fn.ifSome(onTextChangeJsCallback, jsCallback -> {
                final Map<?, ?> event = Maps.map(Pair.pair("event", (hasFocus ? "getFocus" : "removeFocus")), Pair.pair("text", textField.getBBCodeText()));
                executeCallback(jsCallback, event);
            });
    }

    /**
     * Sent as "onKeyPress" after every text change, together with the current BB code text.
     */
    private void sendJsTextChangeEvent() {
        Fn.ifSome(onTextChangeJsCallback, jsCallback -> {
                final Map<?, ?> event = Maps.map(Pair.pair("event", "onKeyPress"), Pair.pair("text", textField.getBBCodeText()));
                executeCallback(jsCallback, event);
            });
    }

    /**
     * Loading makes the chosen button INVISIBLE, keeping its space, and shows the progress bar;
     * the unchosen button is GONE either way. Called from posted runnables and posts again, so it
     * applies one queue turn later.
     */
    private void updateSubmitButtonsVisibility() {
        view.post(() -> {
            final int vis = loadingMode == LoadingMode.ON ? View.INVISIBLE : View.VISIBLE;
            textSubmitButton.setVisibility(submitButtonType == SubmitButtonType.TEXT ? vis : View.GONE);
            imageSubmitButton.setVisibility(submitButtonType == SubmitButtonType.IMAGE ? vis : View.GONE);
            progressBar.setVisibility(loadingMode == LoadingMode.ON ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Every callback is dispatched under the "app" target with the given parameters.
     */
    private void executeCallback(String jsCallback, Object... params) {
        WebUtils.executeBxCallback(callbackTarget, "app", jsCallback, params);
    }

    private String defaultSubmitButtonText() {
        return view.getResources().getString(R.string.post_send);
    }

    /**
     * Swaps the keyboard for a panel. Resizing is turned off only when the keyboard height is
     * known and measured, so the window does not regrow when the keyboard hides. The web view is
     * shifted up by the panel height if not already shifted.
     */
    private void switchActionPanels(final View view) {
        hideKeyboard();
        showActionPanel(view);
        if (activity.displayInfo.getKeyboardHeight() > 0 && !activity.keyboardMeasureIsRequired)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (!webViewScrolled)
            scrollWebView(actionPanelContainer.getHeight());
    }

    /**
     * Focus stays on the field, so the focus-loss listener does not tear the panel down; previous
     * panel content is replaced.
     */
    private void showActionPanel(View contentView) {
        textField.requestFocus();
        mentionSuggester.hide();
        actionPanelContainer.removeAllViews();
        actionPanelContainer.addView(contentView);
        actionPanelContainer.setVisibility(View.VISIBLE);
    }

    public void hideActionPanel() {
        actionPanelContainer.setVisibility(View.GONE);
        resetToggleButtons();
    }

    /**
     * Empties the action panel, reports focus, opens the keyboard, records it as on, installs the
     * back interceptor and unchecks both toggles.
     */
    private void showKeyboard() {
        actionPanelContainer.removeAllViews();
        sendJsKeyboardFocusEvent(true);
        textField.requestFocus();
        inputMethodManager.showSoftInput(textField, 0);
        activity.displayInfo.setKeyboardOn(true);
        textField.setKeyPreImeChangeListener(keyboardBackKeyInterceptor);
        resetToggleButtons();
    }

    /**
     * Reports focus loss, closes the keyboard, records it as off and removes the back interceptor.
     */
    private void hideKeyboard() {
        sendJsKeyboardFocusEvent(false);
        inputMethodManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        activity.displayInfo.setKeyboardOn(false);
        textField.setKeyPreImeChangeListener(null);
    }

    /**
     * Positive shifts scroll content up and negative ones restore it. The flag flips whatever the
     * sign, so calls must alternate between applying and undoing.
     */
    final void scrollWebView(int verticalShift) {
        callbackTarget.getView().scrollBy(0, verticalShift);
        webViewScrolled = !webViewScrolled;
    }

    private void resetToggleButtons() {
        emoticonAddButton.setChecked(false);
        attachmentAddButton.setChecked(false);
    }

    /**
     * The selection is saved and restored around the synthetic touch, so the caret stays where the
     * user left it while the keyboard reopens.
     */
    private void switchToTextField() {
        final int selStart = textField.getSelectionStart();
        final int selEnd = textField.getSelectionEnd();
        textField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        textField.setSelection(selStart, selEnd);
    }

    /**
     * Only one measurement runs at a time. The panel is hidden and the window set to resize, so
     * the input panel rises above the keyboard and its bottom edge can be read.
     */
    private void measureKeyboard(final boolean htcSensePredicator) {
        if (!isMeasureInProgress) {
            isMeasureInProgress = true;
            hideActionPanel();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A new single-thread scheduler runs the check first after 400 ms and then every 300
            // ms, so attempts come at about 400, 700 and 1000 ms and the run at about 1300 ms
            // cancels the task.
            measureKeyboardTask = Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(
                    new Runnable() {
                        final Rect rect = new Rect();
                        int count = 0;
                        @Override
                        public void run() {
                            // At most three attempts. Each reads the input panel's on-screen
                            // bottom and lets the activity decide whether the height it gives is
                            // valid.
                            if (count < 3) {
                                count += 1;
                                inputPanel.getGlobalVisibleRect(rect);
                                if (activity.updateKeyboardHeight(rect.bottom)) {
                                    // Measuring was correct, no need to repeat more
                                    count = 3;
                                    activity.runOnUiThread(() -> {
                                        // The prediction path ends measuring and removes its
                                        // watcher. On other devices a direct success ends it too,
                                        // but an HTC touch-path success leaves measuring required
                                        // for the watcher to confirm.
                                        if (htcSensePredicator) {
                                            // Turn off the predicator handler
                                            textField.removeTextChangedListener(htcSensePredicatorHandler);
                                            activity.keyboardMeasureIsRequired = false;
                                        } else if (!("htc".equalsIgnoreCase(Build.MANUFACTURER))) {
                                            activity.keyboardMeasureIsRequired = false;
                                        }
                                        // Once measured, the panel takes the keyboard height, the
                                        // web view the height above it, resizing stops, and
                                        // content is shifted up once.
                                        actionPanelContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                                actionPanelContainer.getLayoutParams().width,
                                                activity.displayInfo.getKeyboardHeight()));
                                        webViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                                webViewContainer.getLayoutParams().width,
                                                activity.getHeightWithKeyboard()));
                                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                                        actionPanelContainer.setVisibility(View.VISIBLE);
                                        if (!webViewScrolled)
                                            scrollWebView(activity.displayInfo.getKeyboardHeight());
                                    });
                                }
                                else
                                    actionPanelContainer.post(() -> {
                                        // A failed reading puts the panel back to its default
                                        // height before the next attempt.
                                        LayoutUpdater.with(actionPanelContainer)
                                                .heightResource(R.dimen.postActionPanelHeight)
                                                .update();
                                    });
                            } else
                                isMeasureInProgress = !measureKeyboardTask.cancel(false) ? true : false;
                        }
                    }, 400L, 300L, TimeUnit.MILLISECONDS);
        }
    }
}
