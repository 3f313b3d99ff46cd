/*
 * Builds and drives the top bar of one Page: the title, description and icon, the left and right
 * button slots, the chat and info notifier buttons, and a bottom toolbar that can hold the right
 * button instead. The constructor finds the child views inside the page fragment's top bar and
 * wires the notifier buttons. It puts the menu button on the navigator's first page, registers for
 * app-config changes, and subscribes to configuration, counter and notification-URL streams;
 * destroy() releases the observer registration and those subscriptions. Most setters queue their
 * view work onto the UI thread. Title-bar visibility is recomputed from the cached title, the
 * description, the click listener and the notifier gravity.
 */
package com.midavel.android.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.buttons.ActionBarButton;
import com.midavel.android.buttons.BadgeButtonUpdated;
import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.buttons.CustomButtonFactory;
import com.midavel.android.buttons.NoticeIconButton;
import com.midavel.android.plugin.BitrixMobile;
import com.midavel.android.plugin.JavascriptEventModule;
import com.midavel.android.view.ScalableTextView;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.RxUtils;
import com.midavel.tools.buttons.ButtonUtils;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.view.ViewUtils;
import com.googlecode.totallylazy.Option;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subscriptions.CompositeSubscription;

import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.ifSome;

public class ActionBar implements AppConfig.ConfigurationObserver {
    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels with the current
     * display metrics; for example, 56dp at density 2.0 gives 112 px. Throws when the theme lacks
     * the attribute, so any theme used here must define it.
     */
    public static int actionBarHeight(Context context) {
        final TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize,
                typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    context.getResources().getDisplayMetrics());
        } else
            throw new IllegalStateException("cannot resolve attribute R.attr.actionBarSize");
    }

    /**
     * Colors the activity's background view, which shows behind the status bar. Only a
     * ColorDrawable passes the filter and is rebuilt as a new instance from its constant state.
     * Any other drawable, or none, falls back to a ColorDrawable of the configured navigation-bar
     * color.
     */
    public static void setStatusBarBackground(final Option<Drawable> backgroundOpt) {
        final AppActivity activity = AppActivity.instance;

        final Drawable statusBarBackground = backgroundOpt
                .filter(ColorDrawable.class::isInstance)
                .map(drawable -> drawable.getConstantState().newDrawable())
                .getOrElse(() -> {
                    final int color = activity.getAppConfig().controllerSettings.navigationBarBackground.color;
                    return new ColorDrawable(color);
                });

        // Posting to the view runs setBackground on the UI thread, after work already queued
        // there, whatever thread calls this method.
        activity.background().post(() -> activity.background().setBackground(statusBarBackground));
    }

    /**
     * Where the notifier container sits. While notifiers are enabled, CENTER also hides the title
     * (see updateTitleBarVisibility).
     */
    public enum NotifierGravity {
        RIGHT, CENTER
    }

    public enum ButtonType {
        LEFT, RIGHT
    }

    /**
     * Title and description are cached so that setting the same text again does nothing. An empty
     * string hides the matching view. Both are written only inside runnables posted to the UI
     * thread.
     */
    private String title = "";
    private String description = "";

    private final ViewGroup leftButtonContainer, rightButtonContainer;
    private final LinearLayout notifierContainer, titleBar;
    private final AppActivity activity;
    private final Page page;

    /**
     * With the default CENTER and notifiers enabled, the title stays hidden until the gravity is
     * switched to RIGHT.
     */
    private NotifierGravity notifierGravity = NotifierGravity.CENTER;

    /**
     * Collects the constructor's subscriptions so that destroy() can end them all with one
     * unsubscribe.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The views currently assigned to each slot. They are replaced at once on the calling thread,
     * while the container changes are queued to the UI thread, so for a moment they can lead what
     * is on screen.
     */
    private Option<View> leftButton = Option.none();
    private Option<View> rightButton = Option.none();

    private final NoticeIconButton buttonChat;
    private final FrameLayout chatContainer;
    private final NoticeIconButton buttonInfo;
    private final ScalableTextView titleCaptionView;
    private final ScalableTextView titleDescriptionView;
    private final ImageView titleIconView;
    private final ImageView contextMenuIcon;
    private final FrameLayout infoContainer;

    /**
     * Read by the title bar's click handler at click time, so replacing it takes effect without
     * reinstalling the View listener.
     */
    private Option<Page.TitleOnClickListener> titleOnClickListener = Option.none();
    private final ActionBarButton leftMenuOpenButton;

    /**
     * Filled from the notification-URL stream. Until a first value arrives, clicks on the info
     * button do nothing.
     */
    private Option<String> notificationPageUrl = Option.none();

    private final ViewGroup topBar, toolBar;

    public ViewGroup getTopBar() { return topBar; }

    /**
     * Field order matters: topBar and toolBar must be assigned before setupToolbarBackground reads
     * toolBar. leftMenuOpenButton must exist before setLeftButton can show it.
     */
    public ActionBar(AppActivity activity, Page page, PageFragmentView pageFragmentView) {
        this.activity = activity;
        this.page = page;

        topBar = pageFragmentView.topBar();
        toolBar = pageFragmentView.toolBar();

        setupToolbarBackground();

        leftButtonContainer = (ViewGroup) topBar.findViewById(R.id.leftButtonContainer);
        rightButtonContainer = (ViewGroup) topBar.findViewById(R.id.rightButtonContainer);
        titleBar = (LinearLayout) topBar.findViewById(R.id.titleLayout);
        titleIconView = (ImageView) topBar.findViewById(R.id.titleIcon);
        titleCaptionView = (ScalableTextView) topBar.findViewById(R.id.pageTitle);
        titleDescriptionView = (ScalableTextView) topBar.findViewById(R.id.pageDescription);
        contextMenuIcon = (ImageView) topBar.findViewById(R.id.contextMenuIcon);

        notifierContainer = (LinearLayout) topBar.findViewById(R.id.notifications);

        titleBar.setBackground(null);

        Drawable backgroundDrawable = null;
        final int backgroundColor = R.color.actionbar_iconbutton_background_pressed;

        // A ripple background exists only on Lollipop and later. On older versions the null leaves
        // both notifier containers without a pressed background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = ButtonUtils.createRippleDrawable(
                    activity.getResources().getColor(backgroundColor));
        }

        chatContainer = (FrameLayout) topBar.findViewById(R.id.btnIm);
        chatContainer.setBackground(backgroundDrawable);

        ButtonSetting currentSetting = new ButtonSetting();
        currentSetting.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_im);
        // The chat button starts with the plain ic_im icon. updateChatCounter later swaps it for
        // the highlighted one when the counter is positive.
        buttonChat = new NoticeIconButton(activity, currentSetting);
        chatContainer.addView(buttonChat);
        initChatButton();

        infoContainer = (FrameLayout) topBar.findViewById(R.id.btnInfo);
        infoContainer.setBackground(backgroundDrawable);

        currentSetting = new ButtonSetting();
        currentSetting.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_info);
        buttonInfo = new NoticeIconButton(activity, currentSetting);
        infoContainer.addView(buttonInfo);
        initNotificationButton();

        leftMenuOpenButton = createLeftMenuOpenButton();

        // Only the navigator's first page gets the menu button at construction. Every other page
        // starts with an empty left slot until addButtons supplies its own button.
        setLeftButton(page == activity.getNavigator().getFirstPage()
                ? Option.some((View) leftMenuOpenButton)
                : Option.none());

        // Paired with the unregister call in destroy(), which must be called to stop
        // onAppConfigChanged callbacks for this bar.
        activity.getAppConfig().registerConfigurationObserver(this);

        // These streams touch views, so they are observed on the main thread. A configuration
        // change re-reads actionBarSize for both bars.
        subscriptions.add(activity.onConfigurationChanged().observeOn(AndroidSchedulers.mainThread())
                          .subscribe(RxUtils.onNextSubscriber((Action1<Configuration>) cfg -> ActionBar.this.updateHeight())));
        subscriptions.add(BitrixMobile.onUpdateNotificationCounter().observeOn(AndroidSchedulers.mainThread())
                          .subscribe(RxUtils.onNextSubscriber(ActionBar.this::updateInfoCounter)));

        subscriptions.add(BitrixMobile.onUpdateChatCounter().observeOn(AndroidSchedulers.mainThread())
                          .subscribe(RxUtils.onNextSubscriber(ActionBar.this::updateChatCounter)));

        // This stream has no observeOn, so the field is written on whichever thread emits the URL.
        // Only the click handler reads it.
        subscriptions.add(BitrixMobile.onNotificationPageUrlSet()
                          .subscribe(RxUtils.onNextSubscriber((Action1<String>) s -> ActionBar.this.notificationPageUrl = Option.some(s))));
    }

    /**
     * Ends every constructor subscription and drops the app-config registration. The bar should
     * not be used afterwards.
     */
    public void destroy() {
        subscriptions.unsubscribe();
        activity.getAppConfig().unregisterConfigurationObserver(this);
    }

    public AppActivity getActivity() {
        return activity;
    }

    /**
     * Refreshes the menu icon only if the menu button is an ImageButton. It builds the
     * navigation-bar background on the calling thread and applies it on the UI handler. The status
     * bar is recolored as well only when the package name matches the literal, and only
     * ColorDrawables get through setStatusBarBackground.
     */
    @Override
    public void onAppConfigChanged() {
        Fn.ifSome(Fn.tryCast(leftMenuOpenButton, ImageButton.class),
                leftMenuOpenButton -> Utils.UI_HANDLER.post(() -> leftMenuOpenButton.setImageBitmap(getLeftMenuOpenButtonIcon())));

        final AppConfig appConfig = activity.getAppConfig();

        final Drawable background = AppConfig.createBackgroundConsideringLargeScreens(activity,
                appConfig.controllerSettings.navigationBarBackground.color,
                appConfig.controllerSettings.navigationBarBackground.image,
                appConfig.controllerSettings.navigationBarBackground.imageLarge);

        Utils.UI_HANDLER.post(() -> {
            topBar.requestLayout();
            topBar.setBackground(background);
            // Specific for B24
            if (activity.getPackageName().equals("com.bitrix24.android")) {
                setStatusBarBackground(Option.option(background));
            }
        });
    }

    /**
     * Builds the toolbar background from the configured color and images, with the large-screen
     * image chosen where it applies, and sets it once at construction.
     */
    private void setupToolbarBackground() {
        final AppConfig.ControllerSettings.ToolbarBackground toolbarBackground =
                activity.getAppConfig().controllerSettings.toolbarBackground;

        final Drawable background = AppConfig.createBackgroundConsideringLargeScreens(activity,
                toolbarBackground.color,
                toolbarBackground.image,
                toolbarBackground.imageLarge);

        toolBar.setBackground(background);
    }

    /**
     * The badge code "menu" ties this button to BadgeButtonUpdated events from the JavaScript
     * event bus. A click opens the left drawer.
     */
    private ActionBarButton createLeftMenuOpenButton() {
        final ButtonSetting btn = new ButtonSetting();
        btn.position = ButtonSetting.Position.LEFT;
        btn.icon = getLeftMenuOpenButtonIcon();
        btn.badgeCode = "menu";

        final CustomButtonFactory bf = new CustomButtonFactory(activity);
        final ActionBarButton b = bf.getButtonFromSettings(btn);

        b.setOnClickListener(v -> activity.drawerController.openLeft());

        JavascriptEventModule.events.subscribe(b, BadgeButtonUpdated.class, e ->
                onBadgeMenuButtonUpdated(e.badgeCode, e.badgeValue));

        return b;
    }

    /**
     * Ignores events when the button has no badge code or a different one. For example, ("menu",
     * 3) sets the badge to 3, while ("chat", 3) is dropped. The badge change is posted to the UI
     * handler.
     */
    private void onBadgeMenuButtonUpdated(final String badgeCode, final int badgeValue) {
        final String currentBadgeCode = leftMenuOpenButton.settings.badgeCode;
        if (currentBadgeCode == null || !currentBadgeCode.equals(badgeCode)) return;
        Utils.UI_HANDLER.post(() -> {
            leftMenuOpenButton.setBadgeCounter(badgeValue);
        });
    }

    /**
     * After a configuration change such as rotation, actionBarSize can resolve to a different
     * value, so both bars take the new height.
     */
    private void updateHeight() {
        updateHeight(topBar);
        updateHeight(toolBar);
    }

    /**
     * Writes the height into the existing layout params and sets them again, which makes the view
     * lay out with the new height.
     */
    private void updateHeight(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = actionBarHeight(activity);
        view.setLayoutParams(lp);
    }

    /**
     * Looks up the configured icon registered under the "menu" button type; used at creation and
     * again on every config change.
     */
    private Bitmap getLeftMenuOpenButtonIcon() {
        return activity.getAppConfig().buttons.types.get("menu");
    }

    /**
     * A wide text button labelled with the cancel string, which closes the modal through
     * createSpecificLeftButton.
     */
    public void createCloseModalDefaultButton() {
        ButtonSetting closeButtonSetting = new ButtonSetting();
        closeButtonSetting.format = ButtonSetting.Format.WIDE;
        closeButtonSetting.text = activity.getString(R.string.cancel);
        createSpecificLeftButton(closeButtonSetting);
    }

    public void createBackButton() {
        ButtonSetting backButtonSettings = new ButtonSetting();
        backButtonSettings.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b_back_arrow);
        createSpecificLeftButton(backButtonSettings);
    }

    /**
     * The button is handed to the page, not shown directly; it appears when addButtons runs for
     * that page. The first click swaps its listener for a no-op, so a quick second tap cannot
     * remove pages a second time.
     */
    private void createSpecificLeftButton(ButtonSetting settings) {
        CustomButtonFactory buttonFactory = new CustomButtonFactory(activity);
        final ActionBarButton leftButton = buttonFactory.getButtonFromSettings(settings);
        leftButton.setOnClickListener(v -> {
            leftButton.setOnClickListener(vv -> {});
            activity.getNavigator().removeCurrentAndSubsequentPages();
        });
        page.setLeftButton(Option.some((View) leftButton));
    }

    /**
     * Copies a page's buttons into the bar. The right button goes into the bottom toolbar only
     * when the resource flag, the preference, a non-modal page, the page's modern-style flag and a
     * primary layer all hold. Otherwise it takes the top bar's right slot and the toolbar is
     * hidden.
     */
    void addButtons(Page page) {
        final boolean isUsingModernAndroidStyle =
                activity.getResources().getBoolean(R.bool.usingModernStyleFlag)
                        && activity.mPref.getModernStyleFlag()
                        && !page.isModal()
                        && page.isUsingBx24ModernStyle();

        final boolean isOnPagePrimaryLayer = page.layer().is(NavigationLayer::isPrimary);
        setLeftButton(
                page == activity.getNavigator().getFirstPage()
                        ? Option.some((View) leftMenuOpenButton)
                        : page.getLeftButton());

        optionSwitch(page.getRightButton())
                .caseSome(pageRightButton -> {
                    final boolean mergeDecision = isUsingModernAndroidStyle && isOnPagePrimaryLayer;

                    // Both runOnUiThread calls come from the same thread, so the toolbar is
                    // cleared before the new button is added to it.
                    activity.runOnUiThread(() -> {
                        toolBar.setVisibility(mergeDecision ? View.VISIBLE : View.GONE);
                        toolBar.removeAllViews();
                    });

                    // In toolbar mode the top-right slot is emptied first, so the same button is
                    // not also shown in the top bar.
                    if (mergeDecision) {
                        removeRightButton();
                        activity.runOnUiThread(() -> toolBar.addView(pageRightButton));
                    } else setRightButton(Option.some((View) pageRightButton));
                })
                .caseNone(() -> {
                    activity.runOnUiThread(() -> {
                        toolBar.setVisibility(View.GONE);
                        toolBar.removeAllViews();
                    });
                    removeRightButton();
                });
    }

    /**
     * Posting lets this run on the UI thread after title or description updates already queued on
     * the view.
     */
    public void showTitleBar() {
        titleBar.post(() -> updateTitleBarVisibility(true));
    }

    public void hideTitleBar() {
        titleBar.post(() -> updateTitleBarVisibility(false));
    }

    /**
     * The container becomes visible only when notifiers are enabled, but title visibility is
     * recomputed either way.
     */
    void showNotifiers() {
        if (notifiersEnabled())
            notifierContainer.setVisibility(View.VISIBLE);
        updateTitleBarVisibility(true);
    }

    /**
     * Title visibility still follows notifiersEnabled() and the gravity, not this container's
     * visibility, so under CENTER the title stays hidden after this call.
     */
    void hideNotifiers() {
        notifierContainer.setVisibility(View.GONE);
        updateTitleBarVisibility(true);
    }

    /**
     * Notifiers need the useInformers resource flag and a page on a primary navigation layer.
     */
    private boolean notifiersEnabled() {
        return activity.getResources().getBoolean(R.bool.useInformers)
                && page.layer().is(NavigationLayer::isPrimary);
    }

    /**
     * Some shows the view in the left slot; none empties the slot.
     */
    private void setLeftButton(Option<View> view) {
        optionSwitch(view).caseSome(v -> addView(ButtonType.LEFT, v))
                .caseNone(ActionBar.this::removeLeftButton);
    }

    private void setRightButton(Option<View> view) {
        optionSwitch(view).caseSome(v -> addView(ButtonType.RIGHT, v))
                .caseNone(ActionBar.this::removeRightButton);
    }

    /**
     * Clears the field first, then queues the view removal. The emptied slot keeps a minimum width
     * of one third of the bar height; for example, 112 px gives 37 px through integer division. An
     * empty slot is left untouched.
     */
    public final void removeLeftButton() {
        final Option<View> v = leftButton;
        leftButton = Option.none();
        ifSome(v, vv -> {
            activity.runOnUiThread(() -> {
                leftButtonContainer.removeView(vv);
                leftButtonContainer.setMinimumWidth(actionBarHeight(activity) / 3);
            });
        });
    }

    public void removeRightButton() {
        final Option<View> v = rightButton;
        rightButton = Option.none();
        ifSome(v, vv -> {
            activity.runOnUiThread(() -> {
                rightButtonContainer.removeView(vv);
                rightButtonContainer.setMinimumWidth(actionBarHeight(activity) / 3);
            });
        });
    }

    /**
     * A null view is ignored. The field is swapped at once; on the UI thread the previous view is
     * removed, the new one is shown, and the slot gets a minimum width equal to the bar height,
     * which makes it square. Re-adding the current view removes it and shows it again.
     */
    private void addView(ButtonType buttonType, View v) {
        if (v == null) return;
        if (buttonType == ButtonType.LEFT) {
            final Option<View> oldView = leftButton;
            leftButton = Option.some(v);
            activity.runOnUiThread(() -> {
                ifSome(oldView, leftButtonContainer::removeView);
                ViewUtils.show(activity, v, leftButtonContainer);
                leftButtonContainer.setMinimumWidth(actionBarHeight(activity));
            });
        } else if (buttonType == ButtonType.RIGHT) {
            final Option<View> oldView = rightButton;
            rightButton = Option.some(v);
            activity.runOnUiThread(() -> {
                ifSome(oldView, rightButtonContainer::removeView);
                ViewUtils.show(activity, v, rightButtonContainer);
                rightButtonContainer.setMinimumWidth(actionBarHeight(activity));
            });
        }
    }

    /**
     * A given drawable is applied as a new instance from its constant state, and any drawable type
     * is accepted. None falls back to the configured navigation-bar background, with the
     * large-screen image chosen where it applies.
     */
    void setBackground(final Option<Drawable> background) {
        Utils.UI_HANDLER.post(() -> {
            final Drawable bg = background
                    .map(drawable -> (Drawable) drawable.getConstantState().newDrawable())
                    .getOrElse(() -> {
                        return AppConfig.createBackgroundConsideringLargeScreens(activity,
                                activity.getAppConfig().controllerSettings.navigationBarBackground.color,
                                activity.getAppConfig().controllerSettings.navigationBarBackground.image,
                                activity.getAppConfig().controllerSettings.navigationBarBackground.imageLarge);
                    });

            topBar.setBackground(bg);
        });
    }

    /**
     * Both the comparison and the cache update run inside the posted runnable on the UI thread.
     * The title must not be null, because equals is called on it.
     */
    void setTitle(final String title) {
        titleCaptionView.post(() -> {
            if (!title.equals(ActionBar.this.title)) {
                ActionBar.this.title = title;
                titleCaptionView.setText(title);
                updateTitleBarVisibility(true);
            }
        });
    }

    /**
     * The same color, or the configured title color when none is given, goes to the caption text
     * and as a color filter on the context-menu arrow, so the two always match.
     */
    void setTitleColor(final Option<Integer> color) {
        Utils.UI_HANDLER.post(() -> {
            titleCaptionView.setTextColor(color.getOrElse(activity.getAppConfig().controllerSettings.titleColor));
            contextMenuIcon.setColorFilter(color.getOrElse(activity.getAppConfig().controllerSettings.titleColor));
        });
    }

    /**
     * Some shows the drawable; none clears it and sets the icon view to GONE, so it takes no space
     * in the title row.
     */
    void setTitleIcon(final Option<Drawable> img) {
        optionSwitch(img)
            .caseSome(v -> Utils.UI_HANDLER.post(() -> {
                titleIconView.setImageDrawable(v);
                titleIconView.setVisibility(View.VISIBLE);
            }))
            .caseNone(() -> Utils.UI_HANDLER.post(() -> {
                titleIconView.setImageDrawable(null);
                titleIconView.setVisibility(View.GONE);
            }));
    }

    /**
     * A ripple background is set only when a listener is given; passing none leaves the title
     * bar's current background in place. The installed click handler defers to the field, so with
     * none a click does nothing.
     */
    void setTitleOnClickListener(Option<Page.TitleOnClickListener> listener) {
        titleOnClickListener = listener;
        ifSome(titleOnClickListener, v -> {
            activity.runOnUiThread(() -> titleBar.setBackground(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? ButtonUtils.createRippleDrawable(activity.getResources()
                            .getColor(R.color.actionbar_iconbutton_background_pressed))
                            : null));
        });

        titleBar.setOnClickListener(v -> Fn.ifSome(titleOnClickListener, Page.TitleOnClickListener::call));

        // The context-menu arrow is shown only while a listener is defined, so visibility is
        // recomputed after the change.
        titleCaptionView.post(() -> updateTitleBarVisibility(true));
    }

    /**
     * Works like setTitle: the comparison, the cache update and the visibility refresh all run on
     * the UI thread, and a null description throws.
     */
    void setDescription(final String description) {
        titleDescriptionView.post(new Runnable() {
            public void run() {
                if (!description.equals(ActionBar.this.description)) {
                    ActionBar.this.description = description;
                    titleDescriptionView.setText(description);
                    updateTitleBarVisibility(true);
                }
            }
        });
    }

    void setDescriptionColor(final Option<Integer> color) {
        Utils.UI_HANDLER.post(() -> titleDescriptionView.setTextColor(color.getOrElse(activity.getAppConfig().controllerSettings.titleColor)));
    }

    /**
     * Passing 0 to addRule removes that rule. LEFT drops the centering and anchors the title to
     * the right of the left-button container; CENTER removes that anchor. Any other enum value
     * throws inside the posted runnable.
     */
    void setTitleBarGravity(final Page.TitleGravity titleGravity) {
        titleBar.post(() -> {
            switch (titleGravity) {
                case LEFT: {
                    final RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    lp.addRule(RelativeLayout.RIGHT_OF, leftButtonContainer.getId());
                    titleBar.setLayoutParams(lp);
                    break;
                }
                case CENTER: {
                    final RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                    lp.addRule(RelativeLayout.RIGHT_OF, 0);
                    // Turns centering back on after the RIGHT_OF anchor is removed.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    titleBar.setLayoutParams(lp);
                    break;
                }
                default:
                    throw new IllegalStateException(String.format("unhandled title gravity: %s", titleGravity));
            }
        });
    }

    /**
     * The title bar shows only if the argument is true, the title is non-empty and notifiers are
     * not centered while enabled. For example, with title "Inbox", an empty description, no
     * listener and notifiers disabled, the bar is visible while the description and the arrow are
     * gone. This touches views, so it must run on the UI thread.
     */
    private void updateTitleBarVisibility(boolean isTitleBarRequiredVisibility) {
        final boolean concealersBlockTitle = notifiersEnabled() && notifierGravity == NotifierGravity.CENTER;
        final boolean titleBarInteresting = isTitleBarRequiredVisibility && !title.isEmpty() && !concealersBlockTitle;

        final Action2<View, Boolean> setVisible = (v, isVisible) -> {
            v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        };

        setVisible.call(titleBar, titleBarInteresting);
        setVisible.call(titleDescriptionView, titleBarInteresting && !description.isEmpty());
        setVisible.call(contextMenuIcon, titleBarInteresting && titleOnClickListener.isDefined());
    }

    /**
     * The runnable reads the field rather than the argument, so if this is called twice before it
     * runs, the later gravity wins. RIGHT pins the container to the right and moves the chat
     * button last; CENTER centers it and moves the info button last.
     */
    void setNotificationsGravity(NotifierGravity notifierGravity) {
        this.notifierGravity = notifierGravity;

        if (notifierContainer != null)
            activity.runOnUiThread(() -> {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notifierContainer.getLayoutParams();
                if (ActionBar.this.notifierGravity == NotifierGravity.RIGHT) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    notifierContainer.removeView(chatContainer);
                    notifierContainer.addView(chatContainer);
                } else if (ActionBar.this.notifierGravity == NotifierGravity.CENTER) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    notifierContainer.removeView(infoContainer);
                    notifierContainer.addView(infoContainer);
                }
                notifierContainer.setLayoutParams(params);
            });
    }

    /**
     * A click does nothing until a notification URL has arrived. It then opens a modal web page
     * with a close button and reloads that page on each refresh request. The refresh subscription
     * ends when the navigator reports this page removed, and take(1) ends that watcher after the
     * first match.
     */
    private void initNotificationButton() {
        infoContainer.setOnClickListener(v -> ifSome(notificationPageUrl, url -> {
            JavascriptEventModule.events.post(new JavascriptEventModule.JsCustomEvent("onNotificationsOpen"));

            final WebViewFragment fragment = new WebViewFragment();
            fragment.setInitialUrl(url);

            final WebViewPage page = new WebViewPage(activity, fragment);
            page.setUsingBx24ModernStyle(activity.mPref.getModernStyleFlag());
            page.setIsModal(true);
            page.setTitleGravity(Page.TitleGravity.CENTER);
            page.setDiscardOnOpeningNewPage(true);

            page.setCloseModalButtonDefault(false);
            final ButtonSetting closeButtonSettings = new ButtonSetting();
            closeButtonSettings.icon =
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_page);

            final CustomButtonFactory customButtonFactory = new CustomButtonFactory(activity);

            ActionBarButton closeButton =
                    customButtonFactory.getButtonFromSettings(closeButtonSettings);

            closeButton.setOnClickListener(closeButtonView -> {
                closeButton.setOnClickListener(vv -> {});
                activity.getNavigator().removeCurrentAndSubsequentPages();
            });

            page.setRightButton(Option.some((View) closeButton));

            /**
             * Reload the notification page whenever a refresh of it is requested
             */
            final Subscription onPageRefreshSubscription =
                    BitrixMobile.onNotificationPageRefresh().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RxUtils.onNextSubscriber(unused -> fragment.webView().reload()));

            Navigator.onPageRemove.filter(page::equals).take(1)
                    .subscribe(p -> onPageRefreshSubscription.unsubscribe());

            activity.getNavigator().addPage(page);
        }));
    }

    /**
     * The chat button opens the right drawer only while the modern-style preference is on;
     * otherwise a click has no effect.
     */
    private void initChatButton() {
        chatContainer.setOnClickListener(v -> {
            if (activity.mPref.getModernStyleFlag())
                activity.drawerController.openRight();
        });
    }

    /**
     * A counter of 1 or more selects the highlighted icon, while 0 or a negative value selects the
     * plain one; for example, 5 shows ic_info_on with a badge of 5. A new bitmap is decoded on
     * every call.
     */
    final void updateInfoCounter(int counter) {
        buttonInfo.updateContentIcon(BitmapFactory.decodeResource(activity.getResources(), counter >= 1 ? R.drawable.ic_info_on : R.drawable.ic_info));
        buttonInfo.setBadgeCounter(counter);
    }

    final void updateChatCounter(final int counter) {
        buttonChat.updateContentIcon(BitmapFactory.decodeResource(activity.getResources(), counter >= 1 ? R.drawable.ic_im_on : R.drawable.ic_im));
        buttonChat.setBadgeCounter(counter);
    }

    /**
     * With rotate true the arrow turns from 0 to 180 degrees; with false it turns from 180 back to
     * 0. Fill-after keeps the final angle, and the pivot is the icon's center. The duration is in
     * milliseconds.
     */
    public void rotateContextMenuIcon(int duration, boolean rotate) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        final RotateAnimation animRotate = new RotateAnimation(
                rotate ? 0.0f : 180.0f, !rotate ? -0.0f : 180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animRotate.setDuration(duration);
        animRotate.setFillAfter(true);

        animationSet.addAnimation(animRotate);

        contextMenuIcon.startAnimation(animationSet);
    }
}
