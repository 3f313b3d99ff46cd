/*
 * Hosts a modal post editor built from a JSON argument, which configures emoticon and attachment
 * panels, mention insertion, recipient choice and the captions of the cancel and send buttons.
 * When the user submits or cancels, form JSON is built and passed to the matching listener.
 * initContext must run before onViewCreated, because the logger, button factory and page it
 * creates are used during view setup. Cancel asks for confirmation by comparing recipients with
 * initialRecipients and checking postIsModified. The action panel under the text field is sized to
 * the soft keyboard's height, which measureKeyboard finds by polling the input method window on a
 * background scheduler until two readings agree.
 */
package com.midavel.android.posting_form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.buttons.CustomButtonFactory;
import com.midavel.android.context.SliderContext;
import com.midavel.android.fragments.MentionSuggester;
import com.midavel.android.lists.JsonList;
import com.midavel.android.lists.JsonListBuilder;
import com.midavel.android.lists.JsonListItem;
import com.midavel.android.lists.ListFragment;
import com.midavel.android.lists.ListItem;
import com.midavel.android.lists.ListPage;
import com.midavel.android.lists.ListSettings;
import com.midavel.android.navigation.Navigator;
import com.midavel.android.navigation.Page;
import com.midavel.android.posting_form.richedit.RichEditText;
import com.midavel.android.view.LayoutUpdater;
import com.midavel.tools.concurrency.Async;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Either;
import com.googlecode.totallylazy.Exceptions;
import com.googlecode.totallylazy.Option;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import static com.midavel.android.navigation.Navigator.onPageRemove;
import static com.midavel.android.text.FluentTextWatcher.textWatcher;
import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.ifNone;
import static com.midavel.tools.json.JsonUtils.optJson;
import static com.midavel.tools.json.JsonUtils.optJsonArray;
import static com.midavel.tools.json.JsonUtils.optString;
import static com.googlecode.totallylazy.Sequences.sequence;

/**
 * Implements the key interceptor so the activity forwards key events here; onViewCreated registers
 * it and close unregisters it.
 */
public class PostingForm extends Fragment implements AppActivity.KeyInterceptor {
    /**
     * Its value must be a JSON object string; if it can't be parsed, onViewCreated logs an error
     * and returns before wiring any listeners.
     */
    public static final String ARGUMENT_INITIAL_DATA = "initial-data";
    Context context;
    private Logger logger;
    private Picasso picasso;
    private CustomButtonFactory buttonFactory;
    private ActionPanel actionPanel;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private View view;
    private InputMethodManager inputMethodManager;
    /**
     * Snapshot of the recipients chosen when the form opened. A new selection replaces the
     * recipients set instead of changing it, so equals tells whether the selection has changed.
     */
    private Set<Recipient> initialRecipients = new HashSet<Recipient>();
    private Set<Recipient> recipients = new HashSet<Recipient>();

    private MentionSuggester mentionSuggester;
    private Page postFormPage;
    private ToggleButton postEmoticonAddButton;
    private ToggleButton postAttachmentAddButton;
    private ButtonSetting cancelButtonSettings;
    private ButtonSetting sendButtonSettings;

    /**
     * Optional object read from the "extraData" key; stays null when absent and is passed to the
     * action panel when form data is built.
     */
    private JSONObject initialData = null;
    private JSONObject extraData = null;
    private Attachments attachments = null;
    private TextView postRecipientsTextView = null;
    ViewGroup postActionBar = null;
    ViewGroup postActionPanel = null;
    private Button postAttachmentVisibilityButton = null;
    RichEditText postContent = null;
    private View inputBlocker = null;
    private View cancelButton = null;
    private OnSubmitListener onSubmitListener = null;
    private OnCancelListener onCancelListener = null;

    /**
     * Being defined both shows the recipient bar and makes at least one recipient mandatory on
     * send.
     */
    private Option<JSONObject> recipientSettings = Option.none();
    private Option<JSONObject> mentionDataSource = Option.none();

    /**
     * Parsed from message.mentionStyle and applied both to mentions in the initial text and to
     * mentions inserted later.
     */
    private Option<Integer> mentionTextColor = Option.none();
    private Option<Integer> mentionBackgroundColor = Option.none();

    /**
     * Set by edits made after the initial text is loaded and by attachment changes; it is never
     * reset.
     */
    private boolean postIsModified = false;

    //htc sense stuff
    TextWatcher htcSensePredicatorHandler;
    /**
     * Kept so the polling Runnable can cancel its own schedule once the height is settled.
     */
    ScheduledFuture<?> measureKeyboardTask;
    /**
     * Volatile because the scheduler thread clears it while the UI thread reads it to reject a
     * second measurement.
     */
    volatile boolean isMeasureInProgress = false;

    public PostingForm() {}

    /**
     * Must be called before the view is created. Builds both toolbar buttons with default captions
     * and marks the page modal with a left-aligned title; onViewCreated may rebuild the buttons
     * with captions from the JSON.
     */
    public void initContext(Context context) {
        this.context = context;
        this.logger = new Logger(this.getClass().getSimpleName());
        logger.setFileName("post-form.log");
        this.inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.picasso = Attachments.sharedPicasso(context);
        this.buttonFactory = new CustomButtonFactory(context);
        this.postFormPage = new Page(context, this);

        this.cancelButtonSettings = new ButtonSetting();
        this.cancelButtonSettings.position = ButtonSetting.Position.LEFT;
        this.cancelButtonSettings.format = ButtonSetting.Format.WIDE;
        this.cancelButtonSettings.text = context.getString(R.string.cancel);
        setCancelButton(cancelButtonSettings);

        this.sendButtonSettings = new ButtonSetting();
        this.sendButtonSettings.position = ButtonSetting.Position.LEFT;
        this.sendButtonSettings.format = ButtonSetting.Format.WIDE;
        this.sendButtonSettings.text = context.getString(R.string.post_send);
        setSendButton(this.sendButtonSettings);
        postFormPage.setTitleGravity(Page.TitleGravity.LEFT);
        postFormPage.setIsModal(true);
    }

    public Page asPage() { return postFormPage; }

    @Override
    public boolean interceptKey(int keyCode, KeyEvent event) {
        if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Navigator navigator = ((SliderContext)context).getNavigator();
            if(navigator.getCurrentPage().getFragment() == this) {
                if(this.postActionPanel.getVisibility() == View.VISIBLE)
                    postContent.clearFocus();
                else this.cancelButton.callOnClick();

                return true;
            } else switchToTextField();
        }
        return false;
    }

    /**
     * A modified form asks for confirmation and then cancels with listener notification. An
     * unmodified form closes silently, so onCancel is not called.
     */
    private void setCancelButton(ButtonSetting buttonSettings) {
        this.cancelButton = buttonFactory.getButtonFromSettings(buttonSettings);
        this.cancelButton.setOnClickListener((view) -> {
            boolean postFormDataIsModified = postIsModified || !recipients.equals(initialRecipients);
            if(postFormDataIsModified) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.post_cancel_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(R.string.nope, (dialog, which) -> {})
                        .setPositiveButton(R.string.yes, (dialog, which) -> cancel())
                        .show();
            } else close();
        });
        postFormPage.setLeftButton(Option.some(cancelButton));
    }

    /**
     * Shows a dialog for each failed check. For example, empty text while recipients are
     * configured but none chosen shows two dialogs and submits nothing. Nothing is submitted
     * either when no submit listener is set.
     */
    private void setSendButton(ButtonSetting buttonSettings) {
        View okButton = buttonFactory.getButtonFromSettings(buttonSettings);
        okButton.setOnClickListener((view) -> {
            boolean postHasContent = (this.postContent.getText().length() > 0);
            if (!postHasContent)
                new AlertDialog.Builder(context)
                        .setMessage(R.string.post_empty_text_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {})
                        .show();

            boolean recipientsAreMandatoryButNoneChosen = recipientSettings.isDefined() && recipients.isEmpty();
            if (recipientsAreMandatoryButNoneChosen)
                new AlertDialog.Builder(context)
                        .setMessage(R.string.post_choose_recipients)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {})
                        .show();

            // Equivalent to postHasContent && !recipientsAreMandatoryButNoneChosen.
            boolean isOkay = !(!postHasContent || recipientsAreMandatoryButNoneChosen);

            if(isOkay && onSubmitListener != null) {
                // close runs straight after the asynchronous build starts, without waiting for the
                // listener callback.
                generateFormData(onSubmitListener::onSubmit);
                close();
            }
        });
        postFormPage.setRightButton(Option.some(okButton));
    }

    private void cancel() {
        // The cancel listener receives the same form data as a submit would, so it can see the
        // unsent content.
        if(onCancelListener != null) generateFormData(onCancelListener::onCancel);
        close();
    }

    /**
     * Undoes the registrations made while editing: pending mention suggestions, the pre-IME back
     * listener, the context touch listener, configuration subscriptions and the key interceptor.
     * It then pops this page and any above it, and restores ADJUST_RESIZE, which setup may have
     * changed to ADJUST_NOTHING.
     */
    private void close() {
        mentionSuggester.reset();
        postContent.setKeyPreImeChangeListener(null);
        ((SliderContext)context).setOnTouchListener(null);
        // Once a CompositeSubscription is unsubscribed, it unsubscribes any later additions at
        // once.
        subscriptions.unsubscribe();
        ((AppActivity)context).unregisterKeyEventInterceptor(PostingForm.this);
        ((SliderContext)context).getNavigator().removeCurrentAndSubsequentPages();
        postContent.clearFocus();
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Builds the form JSON inside an Async task between showing and hiding the progress indicator.
     * The Box carries the result from the action step to the after step, where the callback gets
     * it.
     */
    private void generateFormData(Fn.VoidUnary<JSONObject> callback) {
        Fn.Box<JSONObject> formData = new Fn.Box<>();
        new Async.Task()
                .before(Utils::showOperationProgress)
                .action(() -> {
                    try {
                        // Checked exceptions are wrapped so they reach the task's onException
                        // handler, which prints the stack trace.
                        JSONObject data = actionPanel.generateFormData(extraData);
                        // The key is left out entirely when no recipient is chosen.
                        if (!this.recipients.isEmpty()) {
                            data.put("selectedRecipients", generateRecipients());
                        }
                        formData.put(data);
                    } catch(Exception ex) { throw new RuntimeException(ex); }

                })
                .after(() -> {
                    Utils.hideOperationProgress();
                    callback.apply(formData.get());
                })
                .onException(Throwable::printStackTrace).execute();
    }

    /**
     * Groups recipients by category into arrays of their original JSON. For example, recipients A
     * and B in "users" and C in "groups" give {"users":[A,B],"groups":[C]}. Order inside an array
     * follows set iteration.
     */
    private JSONObject generateRecipients() {
        return sequence(this.recipients).groupBy(Recipient::category).fold(new JSONObject(), (jsonObject, group) -> {
            return jsonObject.put(group.key(), group.map(Recipient::originalJson).fold(new JSONArray(), JSONArray::put));
        });
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) { this.onSubmitListener = onSubmitListener; }
    public void setOnCancelListener(OnCancelListener onCancelListener) { this.onCancelListener = onCancelListener; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return inflater.inflate(R.layout.posting_form, container, false); }

    /**
     * Does the whole setup in order: parse the argument, create the action panel, then the
     * emoticon and attachment controls, keyboard mode, focus wiring, mentions, recipients, button
     * captions, the back-key handling and the orientation handling. It ends by opening the
     * keyboard.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            String argument = this.getArguments().getString(ARGUMENT_INITIAL_DATA);
            initialData = new JSONObject(argument);
        } catch (JSONException ignored) {
            logger.log(Logger.Level.ERROR, "missing fragment argument '%s'", ARGUMENT_INITIAL_DATA);
            return;
        }

        logger.log(Logger.Level.INFO, "----POST FORM DATA----\n%s", initialData);

        //action bar
        postContent = (RichEditText)view.findViewById(R.id.postContent);
        postActionBar = (ViewGroup)view.findViewById(R.id.postActionBar);
        postActionPanel = (ViewGroup)view.findViewById(R.id.postActionPanel);
        // Must exist before initializeAttachments and the emoticon panel setup, which both build
        // their panels through it.
        actionPanel = new ActionPanel((AppActivity)context, postActionPanel, postContent);

        //emoticons
        postEmoticonAddButton = (ToggleButton)view.findViewById(R.id.postEmoticonAddButton);
        // With "smileButton" present, the toggle shows the emoticon panel and unchecks the
        // attachment toggle; unchecking it returns to the text field. Without that key the button
        // is hidden.
        optionSwitch(optJson(initialData, "smileButton"))
                .caseSome((data) -> {
                    View emoticonsPanel = actionPanel.initializeEmoticonPanel(data);
                    postEmoticonAddButton.setOnClickListener((v) -> {
                        if(postEmoticonAddButton.isChecked()) {
                            postAttachmentAddButton.setChecked(false);
                            showActionPanel(emoticonsPanel);
                        } else switchToTextField();
                    });
                })
                .caseNone( () -> postEmoticonAddButton.setVisibility(View.GONE) );

        // Also assigns postAttachmentAddButton. The emoticon listener only uses it when clicked,
        // which is after this call.
        initializeAttachments();

        // When the keyboard height is already known, the panel takes exactly that height and the
        // window stops resizing, so the panel fills the keyboard's space. Otherwise the panel gets
        // a default height and the window resizes, which measureKeyboard needs to read the
        // keyboard height.
        if(!((SliderContext)context).keyboardMeasureIsRequired) {
            //the action panel takes the measured keyboard height
            postActionPanel.setLayoutParams(new LinearLayout.LayoutParams(postActionPanel.getLayoutParams().width, ((SliderContext) context).displayInfo.getKeyboardHeight()));
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            LayoutUpdater.with(postActionPanel).heightResource(R.dimen.postActionPanelHeight).update();
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        //wire the on/off logic
        postContent.setOnTouchListener((touchView, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                showKeyboard();
                if (((SliderContext) context).keyboardMeasureIsRequired) measureKeyboard(false);
                else postActionPanel.setVisibility(View.VISIBLE);
            }
            return false;
        });
        // Many paths close the panel and keyboard just by calling clearFocus, and they rely on
        // this listener.
        postContent.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                hideActionPanel();
                hideKeyboard();
            }
        });

        //mentions
        Option<JSONObject> mentionData = optJson(initialData, "mentionButton");
        mentionDataSource = mentionData.flatMap( optJson("dataSource") );

        JSONObject messageData = optJson(initialData, "message").getOrElse(JSONObject::new);
        // Uses the localized default hint when message.placeholder is missing.
        String hint = messageData.optString("placeholder", getString(R.string.post_text_hint));
        postContent.setHint(hint);

        //mention colors
        Option<JSONObject> mentionStyle = optJson(messageData, "mentionStyle");
        mentionTextColor = mentionStyle.flatMap(optString("textColor")).flatMap(Utils::optColor);
        mentionBackgroundColor = mentionStyle.flatMap(optString("backgroundColor")).flatMap(Utils::optColor);

        // Tags must be registered before the initial BB-code text is converted to spans.
        postContent.addDefaultBBTags(attachments, mentionTextColor, mentionBackgroundColor);
        String text = optJson(initialData, "message").flatMap(optString("text")).getOrElse("");
        postContent.setText(postContent.bbCodeToSpans(text));
        // Added after setText, so loading the initial text does not mark the post as modified.
        postContent.addTextChangedListener(textWatcher()
                .onAfterChange((text2) -> postIsModified = true));

        //define texthandler to zero in on an htc sense kb workaround
        if("htc".equalsIgnoreCase(Build.MANUFACTURER) && ((SliderContext)context).keyboardMeasureIsRequired) {
            htcSensePredicatorHandler = textWatcher().onChange((s, start, before, count) -> {
                // For example, typing one letter into an empty field gives start 0, before 0,
                // count 1, so 1 - 0 - 0 == 1. The character at index 0 is a letter, so a
                // measurement runs with the event flag set.
                if (count - start - before == 1 && Character.isLetter(s.charAt(start + before)))
                    measureKeyboard(true);
            });
            postContent.addTextChangedListener(htcSensePredicatorHandler);
        }


        View mentionPanel = view.findViewById(R.id.postMentionListContainer);
        mentionSuggester = new MentionSuggester((AppActivity)context, postContent, mentionPanel);
        // JSONObject.put changes the object in place and the mapped result is discarded, so the
        // effect is that the data source passed on next carries type "mentions".
        mentionDataSource
            .map(v -> v.put("type", "mentions"));
        mentionSuggester.setDataSource(mentionDataSource);

        //recipients
        postRecipientsTextView = (TextView)view.findViewById(R.id.postRecipientList);
        View postRecipientBar = view.findViewById(R.id.postRecipientBar);
        // Clears pending callbacks on the suggester's handler before opening the recipient list.
        postRecipientBar.setOnClickListener((v) -> {
            mentionSuggester.getTimerHandler().removeCallbacksAndMessages(null);
            chooseRecipients();
        });

        recipientSettings = optJson(initialData, "recipients");

        ifNone(recipientSettings, () -> postRecipientBar.setVisibility(View.GONE));

        // A malformed selection, such as a category whose value is not an array, makes parsing
        // throw; it then falls back to an empty set instead of failing setup.
        Set<Recipient> recipients = recipientSettings
                .flatMap(optJson("selectedRecipients"))
                .flatMap(json -> Exceptions.either(this::parseSelectedRecipientsJson).apply(json).rightOption())
                .getOrElse(Collections.<Recipient>emptySet());
        // Both fields hold the same instance until a new selection replaces recipients.
        this.initialRecipients = recipients; //kept to detect changes of the selection
        this.recipients = recipients;

        updateRecipientsTextView();
        Fn.ifSome(recipientSettings.flatMap(optString("title")), ((TextView) view.findViewById(R.id.postToWhom))::setText);
        ImageView postAddRecipientIcon = ((ImageView) view.findViewById(R.id.postAddRecipientIcon));
        // The icon loads only when imageUrl parses as a URL; invalid values are skipped.
        Fn.ifSome(recipientSettings
                .flatMap(optString("imageUrl"))
                .map(Exceptions.either(URL::new))
                .flatMap(Either::rightOption),
                imageUrl -> picasso.load(imageUrl.toString()).noFade().into(postAddRecipientIcon));
        // The value is read as a string. A missing key shows the icon, and any value other than
        // "true" (case-insensitive) hides it.
        boolean showIcon = recipientSettings
                .flatMap(optString("showAddButton"))
                .map(Boolean::valueOf)
                .getOrElse(true);
        if(!showIcon) postAddRecipientIcon.setVisibility(View.GONE);

        //mention add button
        ImageView postMentionAddButton = (ImageView)(view.findViewById(R.id.postMentionAddButton));
        postMentionAddButton.setOnClickListener((v) -> {
            mentionSuggester.getTimerHandler().removeCallbacksAndMessages(null);
            chooseMention();
        });
        // The button is visible whenever "mentionButton" exists; if that object has no dataSource,
        // chooseMention does nothing.
        postMentionAddButton.setVisibility(mentionData.isDefined() ? View.VISIBLE : View.GONE);

        //cancel button
        JSONObject cancelButton = optJson(initialData, "cancelButton").getOrElse(JSONObject::new);
        // A custom caption rebuilds the button view and replaces the page's left button. The click
        // logic reads fields, so it stays current.
        String cancelButtonName = cancelButton.optString("name", null);
        if(cancelButtonName != null) {
            this.cancelButtonSettings.text = cancelButtonName;
            setCancelButton(this.cancelButtonSettings);
        }

        //send (ok) button
        JSONObject okButton = optJson(initialData, "okButton").getOrElse(JSONObject::new);
        String okButtonName = okButton.optString("name", null);
        if(okButtonName != null) {
            this.sendButtonSettings.text = okButtonName;
            setSendButton(this.sendButtonSettings);
        }

        extraData = initialData.optJSONObject("extraData");

        ((AppActivity)context).registerKeyEventInterceptor(this);

        inputBlocker = view.findViewById(R.id.postInputBlocker);
        // Installed by showKeyboard and removed by hideKeyboard and close. A back key seen before
        // the keyboard handles it clears focus, which hides the panel and the keyboard.
        this.keyboardBackKeyInterceptor = (keyCode, event) -> {
            if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                postContent.clearFocus();
        };


        // Acts only when the orientation really differs from the stored one. A known keyboard
        // height resizes the panel to it. Without one, the panel gets the default height, and a
        // new measurement is required unless the device is a non-large one in landscape. An open
        // keyboard is then closed and reopened so the layout matches.
        subscriptions.add(((SliderContext)context).onConfigurationChanged().subscribe((conf) -> {
            if(((SliderContext)context).displayInfo.getOrientation() != conf.orientation) {
                ((SliderContext)context).displayInfo.setOrientation(conf.orientation);
                if(((SliderContext)context).displayInfo.getKeyboardHeight() > 0) {
                    postActionPanel.setLayoutParams(new LinearLayout.LayoutParams(postActionPanel.getLayoutParams().width, ((SliderContext)context).displayInfo.getKeyboardHeight()));
                    ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                } else {
                    LayoutUpdater.with(postActionPanel).heightResource(R.dimen.postActionPanelHeight).update();
                    if(((SliderContext)context).displayInfo.isLarge() || ((SliderContext)context).displayInfo.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                        ((SliderContext)context).keyboardMeasureIsRequired = true;
                        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }

                if(((SliderContext)context).displayInfo.isKeyboardOn()) {
                    postContent.clearFocus();
                    switchToTextField();
                }
            }
        }));

        mentionSuggester.initialize();
        // Simulates a tap, which opens the keyboard or starts measuring.
        switchToTextField();
    }

    /**
     * Expects {category: [object, ...]}. For example, {"users":[{...},{...}]} gives two recipients
     * with category "users". A category value that is not an array makes getJSONArray throw, and
     * the whole parse fails.
     */
    final Set<Recipient> parseSelectedRecipientsJson(JSONObject json) {
        return JsonUtils.iterateJson(json)
                .flatMap(category -> Fn.let(json.getJSONArray(category), array -> {
                    return JsonUtils.iterateJson(array)
                            .map(array::getJSONObject)
                            .map(item -> new Recipient(category, item));
                }))
                .toSet();
    }

    private void logMissingOrInvalidParameter(String name) {
        logger.log(Logger.Level.ERROR, "parameter '%s' is missing or has invalid format", name);
    }

    /**
     * Creates the attachment model and its panel from three optional initial-data keys. It wires
     * the toggle that shows the panel and keeps the "files attached" label, arrow and colour in
     * step with the attachment list.
     */
    private void initializeAttachments() {
        //file utilities
        ViewGroup contentContainer = (ViewGroup)view.findViewById(R.id.postContentContainer);
        this.attachments = new Attachments(context);
        View attachmentPanel = actionPanel.initializeAttachmentPanel(optJson(initialData, "attachFileSettings"), optJson(initialData, "attachButton"), optJsonArray(initialData, "attachedFiles"),
                contentContainer, attachments, 10);
        postAttachmentVisibilityButton = (Button)view.findViewById(R.id.postAttachmentVisibilityButton);
        postAttachmentVisibilityButton.setOnClickListener((v) -> attachments.togglePanelVisibility());

        ImageView attachmentVisibilityArrowImage = (ImageView)view.findViewById(R.id.postAttachmentVisibilityArrow);
        // The arrow image and the label colour both follow the panel's visibility.
        attachments.setOnPanelVisibilityListener((visible) -> {
            attachmentVisibilityArrowImage.setImageDrawable(getResources().getDrawable(visible ? R.drawable.post_attachment_arrow_down : R.drawable.post_attachment_arrow_up));
            postAttachmentVisibilityButton.setTextColor(getResources().getColor(visible ? R.color.postFilesAttachedColorVisible : R.color.postFilesAttachedColorHidden));
        });

        postAttachmentAddButton = (ToggleButton)view.findViewById(R.id.postAttachmentAddButton);
        // Mirrors the emoticon toggle: checking it unchecks the other toggle and shows the
        // attachment panel.
        postAttachmentAddButton.setOnClickListener((v) -> {
            if(postAttachmentAddButton.isChecked()) {
                postEmoticonAddButton.setChecked(false);
                showActionPanel(attachmentPanel);
            } else switchToTextField();
        });

        attachments.setOnDataChangeListener(new Attachments.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                // Any attachment change counts as a modification for the cancel confirmation.
                postIsModified = true;
                String text = getActivity().getResources().getString(R.string.post_files_attached, String.valueOf(attachments.getAttachmentList().size()));
                postAttachmentVisibilityButton.setText(text);
                actionPanel.updateAttachmentUi();
            }

            @Override
            public void onRemoved(Attachment attachment) {
                // Deletes text covered by file spans that point to the removed attachment.
                Editable text = postContent.getText();
                // The span array is taken once before editing. Start and end are read again for
                // each span, so earlier deletions don't leave stale offsets.
                Object[] styles = text.getSpans(0, postContent.length(), DiskFileStyle.class);
                for(Object style : styles) {
                    if((style instanceof UploadFileStyle) && (((UploadFileStyle)style).attachment == attachment) || (((style instanceof DiskFileStyle) && (((DiskFileStyle)style).attachment == attachment)))) {
                        int start = text.getSpanStart(style);
                        int end = text.getSpanEnd(style);
                        text.replace(start, end, "");
                    }
                }
            }
        });

        // Sets the label for files already attached from the initial data, since the listener only
        // fires on later changes.
        String text = getActivity().getResources().getString(R.string.post_files_attached, String.valueOf(this.attachments.getAttachmentList().size()));
        postAttachmentVisibilityButton.setText(text);
        actionPanel.updateAttachmentUi();
    }

    /**
     * Hides the keyboard but keeps focus on the text field, so the focus listener does not hide
     * the panel being shown, then swaps in the requested content.
     */
    private void showActionPanel(View panel) {
        hideKeyboard();
        postContent.requestFocus();
        postActionPanel.removeAllViews();
        postActionPanel.addView(panel);
        postActionPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Also unchecks both toggles so they match the hidden panel.
     */
    private void hideActionPanel() {
        postActionPanel.setVisibility(View.GONE);
        resetToggleButtons();
    }

    /**
     * Sends a synthetic release at (0, 0) to run the text field's touch listener, which opens the
     * keyboard or starts a measurement. The selection is saved and restored because that touch
     * would otherwise move the cursor.
     */
    private void switchToTextField() {
        int selectionStart = postContent.getSelectionStart();
        int selectionEnd = postContent.getSelectionEnd();
        postContent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        postContent.setSelection(selectionStart, selectionEnd);
    }

    /**
     * Empties the panel so only the keyboard's reserved space remains, records that the keyboard
     * is on and installs the back-key handler used while typing.
     */
    private void showKeyboard() {
        postActionPanel.removeAllViews();
        postContent.requestFocus();
        // The keyboard request is sent after a 150 ms delay through the text field's message queue.
        postContent.postDelayed(() -> inputMethodManager.showSoftInput(postContent, 0), 150);
        ((SliderContext)context).displayInfo.setKeyboardOn(true);
        postContent.setKeyPreImeChangeListener(this.keyboardBackKeyInterceptor);
        resetToggleButtons();
    }

    /**
     * Removes the back-key handler because the keyboard is no longer there to get the back press
     * first.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(postContent.getWindowToken(), 0);
        ((SliderContext)context).displayInfo.setKeyboardOn(false);
        postContent.setKeyPreImeChangeListener(null);
    }

    private void resetToggleButtons() {
        postAttachmentAddButton.setChecked(false);
        postEmoticonAddButton.setChecked(false);
    }
    private RichEditText.KeyPreImeChange keyboardBackKeyInterceptor;

    /**
     * Opens a multi-select, marked list from recipients.dataSource and logs an error if it is
     * missing. The table settings are written into the data source object each time. On submit,
     * the parsed selection replaces the recipients; if parsing fails, the old selection is kept
     * and the stack trace is printed.
     */
    private void chooseRecipients() {
        optionSwitch(this.recipientSettings.flatMap(optJson("dataSource")))
                .caseNone(() -> logMissingOrInvalidParameter("recipients.dataSource"))
                .caseSome(dataSource -> {
                    try {
                        JSONObject tableSettings = new JSONObject();
                        tableSettings.put("markmode", true);
                        tableSettings.put("multiple", true);
                        tableSettings.put("outsection", true);
                        tableSettings.put("alphabet_index", true);
                        optString(dataSource, "okname").each(name -> tableSettings.put("okname", name));
                        optString(dataSource, "cancelname").each(name -> tableSettings.put("cancelname", name));
                        tableSettings.put("showtitle", true);
                        dataSource.put("TABLE_SETTINGS", tableSettings);
                        JsonListBuilder listBuilder = new JsonListBuilder(dataSource, (AppActivity) this.context, Option.none());
                        JsonList list = listBuilder.createList();
                        ListPage page = list.page();
                        ListFragment fragment = page.getFragment();
                        // Pre-marks items that match the current recipients each time the list
                        // receives data.
                        fragment.onData().subscribe(data -> selectExistingRecipients(data.items));
                        ListSettings fragmentSettings = fragment.getListSettings();
                        fragmentSettings.onSubmit = items -> {
                            this.recipients = Exceptions.either(this::parseSelectedRecipients).apply(items).mapLeft(e -> {
                                        e.printStackTrace();
                                        return e;
                                    })
                                    .rightOption().getOrElse(this.recipients);
                            updateRecipientsTextView();
                            ((SliderContext)this.context).getNavigator().removeTopPage();
                            switchToTextField();
                        };
                        // Hides the list's left button, so the list closes through its own submit,
                        // the back key or navigation.
                        page.setLeftButton(Option.none());
                        page.setUsingBx24ModernStyle(false);
                        page.setIsModal(true);
                        // Covers the form with the input blocker until this list page is removed.
                        blockInputUnder(page);
                        list.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Marks an item selected when some current recipient has the same category id and the same id.
     * Each item scans the whole recipient set.
     */
    private void selectExistingRecipients(Iterable<ListItem> items) {
        Fn.forEach(sequence(items).map(JsonListItem.class::cast), item -> {
            boolean isSelected = sequence(this.recipients)
                    .filter(recipient -> item.category().id().equals(recipient.category()))
                    .find(recipient -> item.id.is(recipient.id::equals))
                    .isDefined();
            item.setSelected(isSelected);
        });
    }

    /**
     * A list item that is not a JsonListItem throws here; the caller catches this and keeps the
     * previous selection.
     */
    final Set<Recipient> parseSelectedRecipients(Iterable<ListItem> items) {
        return sequence(items)
                .map(JsonListItem.class::cast)
                .map((JsonListItem item) -> new Recipient(item.category().id(), item.json))
                .toSet();
    }

    /**
     * Opens a single-select list from the mention data source. Each chosen item inserts its NAME
     * plus a space with mention styles keyed by its ID, using the configured colours. Items
     * missing ID or NAME are skipped with a printed stack trace. Afterwards the list page and any
     * above it are removed and the keyboard comes back.
     */
    private void chooseMention() {
        Fn.ifSome(mentionDataSource, dataSource -> {
            try {
                JSONObject tableSettings = new JSONObject();
                tableSettings.put("type", "mentions");
                tableSettings.put("markmode", true);
                tableSettings.put("multiple", false);
                tableSettings.put("outsection", false);
                tableSettings.put("alphabet_index", true);
                optString(dataSource, "cancelname").each(name -> tableSettings.put("cancelname", name));
                dataSource.put("TABLE_SETTINGS", tableSettings);
                JsonListBuilder listBuilder = new JsonListBuilder(dataSource, (AppActivity) this.context, Option.none());
                JsonList list = listBuilder.createList();
                // Set before the list is shown, for the suggester to read while the mention is
                // inserted.
                mentionSuggester.firstCharacterIsMentionSymbol = true;
                ListPage page = list.page();
                ListSettings fragmentSettings = page.getFragment().getListSettings();
                fragmentSettings.selectionMode = ListSettings.SelectionMode.SINGLE;
                fragmentSettings.onSubmit = items -> {
                    Fn.forEach(sequence(items)
                            .map(JsonListItem.class::cast), item -> {
                        try {
                            String id = item.json.getString("ID");
                            String name = item.json.getString("NAME") + " ";

                            this.postContent.insertTextWithStyles(name, this.postContent.createMentionStyles(id, this.mentionTextColor, this.mentionBackgroundColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    ((SliderContext)this.context).getNavigator().removeCurrentAndSubsequentPages();
                    switchToTextField();
                };

                page.setUsingBx24ModernStyle(false);
                page.setIsModal(true);
                blockInputUnder(page);
                // The background is set on the main thread once the list fragment's view exists.
                list.fragment().onViewCreated().observeOn(AndroidSchedulers.mainThread()).subscribe(view -> view.setBackground(new ColorDrawable(Color.WHITE)));
                list.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Joins recipient names with commas and colours each name with its bubble colour if there is
     * one. For example, Ann then Bob give "Ann, Bob", with Bob's span at 5 to 8. Order follows set
     * iteration. An empty selection shows the "choose recipients" prompt.
     */
    private void updateRecipientsTextView() {
        if(this.recipients.isEmpty())postRecipientsTextView.setText(R.string.post_choose_recipients);
        else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            for(Recipient recipient : this.recipients) {
                if(builder.length() > 0) builder.append(", ");
                int position = builder.length();
                builder.append(recipient.name);

                for(int color : recipient.bubbleTextColor)
                    builder.setSpan(new ForegroundColorSpan(color), position, position + recipient.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            postRecipientsTextView.setText(builder);
        }
    }

    /**
     * Clearing focus also hides the action panel and the keyboard through the focus listener.
     */
    private void blockInputUnder(Page page) {
        hideInputBlockerOnPageRemove(page);
        inputBlocker.setVisibility(View.VISIBLE);
        postContent.clearFocus();
    }

    private void hideInputBlockerOnPageRemove(Page page) {
        inputBlocker.setVisibility(View.VISIBLE);

        // take(1) ends the subscription after the first removal of this page.
        onPageRemove().filter(page::equals).take(1).subscribe((closedPage) -> inputBlocker.setVisibility(View.GONE));
    }

    @Override
    public void onPause() {
        // Only a visible form resets its panel and toggles before pausing.
        if(this.isVisible()) hideActionPanel();
        super.onPause();
    }

    public interface OnCancelListener { void onCancel(JSONObject formData); }
    public interface OnSubmitListener { void onSubmit(JSONObject formData); }


    /**
     * Hides the panel, switches to resizing mode and polls the visible input-method height every
     * 300 ms after 400 ms on a new scheduler thread. It stops when two consecutive readings match,
     * then saves the height, sizes and shows the panel on the UI thread, and clears the need for
     * another measurement. A call made while a measurement is running is ignored.
     */
    private void measureKeyboard(boolean event) {
        if(isMeasureInProgress) return;
        isMeasureInProgress = true;

        hideActionPanel();
        ((SliderContext)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        measureKeyboardTask = Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            // Previous reading; -1 means there is none yet.
            int measuredHeight = -1;
            private int internalMeasuredHeight = -1;
            // Flips on every unsettled tick, and a match is only accepted while it is false.
            // Starting with event false, ticks 1 and 2 collect readings H1 and H2, and tick 3
            // accepts if H1 == H2. Starting with event true, the first acceptance is checked at
            // tick 4.
            private boolean cachedEventIsOn;
            public Runnable init(boolean event) {
                cachedEventIsOn = event;
                return this;
            }

            @Override
            public void run() {
                if(measuredHeight > -1 && measuredHeight == internalMeasuredHeight && !cachedEventIsOn) {

                    // The panel's layout changes only when the height differs from the stored one.
                    if(internalMeasuredHeight != ((SliderContext)context).displayInfo.getKeyboardHeight()) {
                        ((SliderContext) context).displayInfo.setKeyboardHeight(internalMeasuredHeight);
                        final int height = internalMeasuredHeight;
                        // Posted because this code runs on the scheduler thread, and views must be
                        // changed on the UI thread.
                        postActionPanel.post(() -> postActionPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)));
                    }

                    postActionPanel.post(() -> postActionPanel.setVisibility(View.VISIBLE));

                    measuredHeight = -1;
                    internalMeasuredHeight = -1;
                    cachedEventIsOn = false;
                    ((SliderContext)context).keyboardMeasureIsRequired = false;
                    isMeasureInProgress = false;
                    // false lets the current run finish while stopping later runs.
                    measureKeyboardTask.cancel(false);
                } else {
                    // Moves the latest reading into the previous slot before taking a new one.
                    measuredHeight = internalMeasuredHeight;
                    internalMeasuredHeight = inputMethodManager.getInputMethodWindowVisibleHeight();
                    cachedEventIsOn = !cachedEventIsOn;
                }
            }
        }.init(event), 400, 300, TimeUnit.MILLISECONDS);
    }
}
