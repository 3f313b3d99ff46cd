/*
 * Holds the app's appearance and behaviour settings as a tree of nested holder classes. Their
 * public volatile fields start at null, 0 or false and carry @Param annotations that name their
 * configuration keys. AppConfigInitializer hands the instance to ParameterResolver, sometimes on a
 * worker thread, and then calls notifyConfigurationObservers so that registered
 * ConfigurationObserver instances can react. The static helpers turn a color/image pair read from
 * these fields into a Drawable, letting a non-zero color win over any image. Another helper maps a
 * fill-mode string onto BackgroundDrawable.FillMode.
 */
package com.midavel.android.app_config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.ColorInt;

import com.midavel.android.context.SliderContext;
import com.midavel.tools.graphics.BackgroundDrawable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppConfig {

    /**
     * Accepted fill_mode values. getBackgroundFillMode compares them with case-sensitive equals,
     * so a value such as "Stretch" does not match and falls to the REPEAT default.
     */
    private static final String BACKGROUND_FILL_MODE_STRETCH = "stretch";
    private static final String BACKGROUND_FILL_MODE_REPEAT = "repeat";
    private static final String BACKGROUND_FILL_MODE_CROP = "crop";

    /**
     * Marks an int color as unset, both as the default of every color int field and in the
     * createBackground helpers. Because 0 is also fully transparent black in Android's ARGB int
     * encoding, that exact color cannot be configured: it reads as "no color" and the image is
     * used instead.
     */
    public static final int EMPTY_COLOR_VALUE = 0;

    /**
     * Copy-on-write set that is safe to use from several threads. Adding the same observer twice
     * keeps one entry, and notification order is unspecified. Registering or unregistering while
     * notifyConfigurationObservers is iterating does not affect the running notification, and
     * that includes calls made from inside onAppConfigChanged.
     */
    private final Set<ConfigurationObserver> configurationObservers = new CopyOnWriteArraySet<>();

    /**
     * Each section stays null until it is filled. Annotation names nest into dotted keys under
     * "config.", as the overriddenBy and fallback strings show: the sliding_panel field, its
     * background field and that class's color field together give
     * "config.sliding_panel.background.color".
     */
    @Param(name = "buttons")
    public volatile Buttons buttons = null;

    @Param(name = "controller_settings")
    public volatile ControllerSettings controllerSettings = null;

    @Param(name = "table")
    public volatile Table table = null;

    @Param(name = "buttons_badge")
    public volatile ButtonBadge buttonBadge = null;

    @Param(name = "notification_badge")
    public volatile NotificationBadge notificationBadge = null;

    @Param(name = "pull_down")
    public volatile PullDown pullDown = null;

    @Param(name = "notification_icons")
    public volatile NotificationIcons notificationIcons = null;

    @Param(name = "category_switcher")
    public volatile CategorySwitcher categorySwitcher = null;

    @Param(name = "sliding_panel")
    public volatile SlidingPanel slidingPanel = null;

    @Param(name = "native_input_panel")
    public volatile NativeInputPanel nativeInputPanel = null;

    @Param(name = "slider")
    public volatile Slider slider = null;

    @Param(name = "additional")
    public volatile AppSettings appSettings = null;

    @Param(name = "offline")
    public volatile Offline offline = null;

    public static class Offline {

        @Param(name = "change_mark")
        public volatile String changeMark = null;

        @Param(name = "launch_mode")
        public volatile String launchMode = null;

        @Param(name = "main")
        public volatile String main = null;

        @Param(name = "left")
        public volatile String left = null;

        @Param(name = "right")
        public volatile String right = null;

        @Param(name = "file_list", valueClass = String.class)
        public volatile Dictionary fileList = null;
    }

    public static class AppSettings {

        @Param(name = "use_top_bar")
        public volatile boolean useActionBar = false;

        @Param(name = "use_slider")
        public volatile boolean useSwipePage = false;
    }

    public static class Slider {
        @Param(name = "enableLeft")
        public volatile boolean enableLeft = false;

        @Param(name = "enableRight")
        public volatile boolean enableRight =false;
    }

    public static class NativeInputPanel {
        @Param(name = "button_image")
        public volatile Bitmap submitButtonIcon = null;
    }

    public static class SlidingPanel {

        @Param(name = "background")
        public volatile Background background = null;

        @Param(name = "text_color", valueClass = Color.class)
        @ColorInt
        public volatile int textColor = EMPTY_COLOR_VALUE;

        public static class Background {

            @Param(name = "color", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            /**
             * Lists the sibling color key as overriddenBy, the same precedence the
             * createBackground helpers apply: when color is non-zero the image is ignored.
             */
            @Param(name = "image", overriddenBy = "config.sliding_panel.background.color")
            public volatile Bitmap image = null;

            /**
             * Names the plain image key as fallback and the color key as overrider. On a large
             * display, createBackgroundConsideringLargeScreens likewise uses image when imageLarge
             * is null.
             */
            @Param(name = "image_large", fallback = "config.sliding_panel.background.image", overriddenBy = "config.sliding_panel.background.color")
            public volatile Bitmap imageLarge = null;
        }
    }

    public static class CategorySwitcher {

        @Param(name = "background_color", valueClass = Color.class)
        @ColorInt
        public volatile int backgroundColor = EMPTY_COLOR_VALUE;

        @Param(name = "button_text_color", valueClass = Color.class)
        @ColorInt
        public volatile int buttonTextColor = EMPTY_COLOR_VALUE;

        @Param(name = "button_text_color_selected", valueClass = Color.class)
        @ColorInt
        public volatile int buttonTextColorSelected = EMPTY_COLOR_VALUE;

        @Param(name = "button_background_color_selected", valueClass = Color.class)
        @ColorInt
        public volatile int buttonBackgroundColorSelected = EMPTY_COLOR_VALUE;

        @Param(name = "button_width")
        public volatile float buttonWidth = 0;

        @Param(name = "button_height")
        public volatile float buttonHeight = 0;

        /**
         * Declares button_height as its fallback key. Fallback pairs throughout this class link a
         * variant (large or landscape) to its base key.
         */
        @Param(name = "button_height_landscape", fallback = "config.category_switcher.button_height")
        public volatile float buttonHeightLandscape = 0f;
    }

    public static class NotificationIcons {

        @Param(name = "left_icon")
        public volatile Bitmap leftIcon = null;

        @Param(name = "left_icon_act")
        public volatile Bitmap leftIconActive = null;

        @Param(name = "right_icon")
        public volatile Bitmap rightIcon = null;

        @Param(name = "right_icon_act")
        public volatile Bitmap rightIconActive = null;
    }

    public static class PullDown {

        @Param(name = "arrow_color", valueClass = String.class)
        @ColorInt
        public volatile String arrowColor = null;

        @Param(name = "background")
        public volatile Background background = null;

        @Param(name = "icon")
        public volatile Bitmap icon = null;

        @Param(name = "text_color", valueClass = Color.class)
        @ColorInt
        public volatile int textColor = EMPTY_COLOR_VALUE;

        @Param(name = "text_style")
        public volatile String textStyle = null;

        @Param(name = "date_text_color", valueClass = Color.class)
        @ColorInt
        public volatile int dateTextColor = EMPTY_COLOR_VALUE;

        public static class Background {

            @Param(name = "color", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image", overriddenBy = "config.pull_down.background.color")
            public volatile Bitmap image = null;
        }
    }

    public static class NotificationBadge {

        @Param(name = "radius")
        public volatile float radius = 0;

        @Param(name = "background_color", valueClass = Color.class)
        @ColorInt
        public volatile int backgroundColor = EMPTY_COLOR_VALUE;

        @Param(name = "text_color", valueClass = Color.class)
        @ColorInt
        public volatile int textColor = EMPTY_COLOR_VALUE;

        @Param(name = "border_color", valueClass = Color.class)
        @ColorInt
        public volatile int borderColor = EMPTY_COLOR_VALUE;

        @Param(name = "show_frame")
        public volatile boolean showFrame = false;

        @Param(name = "show_shining")
        public volatile boolean showShining = false;
    }

    public static class ButtonBadge {

        @Param(name = "radius")
        public volatile float radius = 0;

        @Param(name = "background_color", valueClass = Color.class)
        @ColorInt
        public volatile int backgroundColor = EMPTY_COLOR_VALUE;

        @Param(name = "text_color", valueClass = Color.class)
        @ColorInt
        public volatile int textColor = EMPTY_COLOR_VALUE;

        @Param(name = "border_color", valueClass = Color.class)
        @ColorInt
        public volatile int borderColor = EMPTY_COLOR_VALUE;

        @Param(name = "show_frame")
        public volatile boolean showFrame = false;

        @Param(name = "show_shining")
        public volatile boolean showShining = false;
    }

    public static class Table {

        @Param(name = "cell_background")
        public volatile CellBackground cellBackground = null;

        /**
         * An old flat key kept alongside the nested cell_background object. deprecatedBy points at
         * its replacement, and both old fields share group "cell-bg-old" while the replacements
         * use "cell_bg".
         */
        @Param(name = "background_cell_color",
                deprecatedBy = "config.table.cell_background.color",
                group = "cell-bg-old",
                valueClass = Color.class)
        @ColorInt
        public volatile int backgroundCellColor = EMPTY_COLOR_VALUE;

        /**
         * Its overriddenBy refers to the old flat color key rather than the nested one, so the old
         * pair names only old keys.
         */
        @Param(name = "background_cell_image",
                deprecatedBy = "config.table.cell_background.image",
                group = "cell-bg-old",
                overriddenBy = "config.table.background_cell_color")
        public Bitmap backgroundCellImage = null;

        @Param(name = "row_height")
        public volatile float rowHeight = 0f;

        /**
         * The fallback pairs row_height_large with row_height. The same large-to-base pattern
         * recurs below for the image_large and image_landscape keys.
         */
        @Param(name = "row_height_large", fallback = "config.table.row_height")
        public volatile float rowHeightLarge = 0f;

        @Param(name = "sections_text_color", valueClass = Color.class)
        @ColorInt
        public volatile int sectionsTextColor = EMPTY_COLOR_VALUE;

        @Param(name = "sections_background_color", valueClass = Color.class)
        @ColorInt
        public volatile int sectionsBackgroundColor = EMPTY_COLOR_VALUE;

        @Param(name = "cell_text_color", valueClass = Color.class)
        @ColorInt
        public volatile int cellTextColor = EMPTY_COLOR_VALUE;

        @Param(name = "cell_detail_text_color", valueClass = Color.class)
        @ColorInt
        public volatile int cellDetailTextColor = EMPTY_COLOR_VALUE;

        public static class CellBackground {

            @Param(name = "color", group = "cell_bg", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image", group = "cell_bg", overriddenBy = "config.table.cell_background.color")
            public volatile Bitmap image = null;
        }
    }

    public static class ControllerSettings {

        @Param(name = "main_background")
        public volatile MainBackground mainBackground = null;

        @Param(name = "loading_background")
        public volatile LoadingBackground loadingBackground = null;

        @Param(name = "navigation_bar_background")
        public volatile NavigationBarBackground navigationBarBackground = null;

        @Param(name = "toolbar_background")
        public volatile ToolbarBackground toolbarBackground = null;

        @Param(name = "title_color", valueClass = Color.class)
        @ColorInt
        public volatile int titleColor = EMPTY_COLOR_VALUE;

        /**
         * The four flat navigation-bar and toolbar image keys are deprecated in favour of the
         * nested background objects. They are split into groups "navbar-bg-old" and
         * "toolbar-bg-old" to mirror "navbar-bg" and "toolbar-bg".
         */
        @Param(name = "navigation_bar_image",
                deprecatedBy = "config.controller_settings.navigation_bar_background.image",
                group = "navbar-bg-old")
        public volatile Bitmap navigationBarImage = null;

        @Param(name = "navigation_bar_image_large",
                deprecatedBy = "config.controller_settings.navigation_bar_background.image_large",
                group = "navbar-bg-old")
        public volatile Bitmap navigationBarImageLarge = null;

        @Param(name = "toolbar_bar_image",
                deprecatedBy = "config.controller_settings.toolbar_background.image",
                group = "toolbar-bg-old")
        public volatile Bitmap toolbarBarImage = null;

        @Param(name = "toolbar_bar_image_large",
                deprecatedBy = "config.controller_settings.toolbar_background.image_large",
                group = "toolbar-bg-old")
        public volatile Bitmap toolbarBarImageLarge = null;

        @Param(name = "show_notification")
        public volatile boolean showNotification = false;

        @Param(name = "indicator_offset")
        public volatile float indicatorOffset = 0f;

        @Param(name = "progressbar_color",
                valueClass = Color.class)
        @ColorInt
        public volatile int progressBarColor = EMPTY_COLOR_VALUE;

        public static class ToolbarBackground {

            @Param(name = "color", group = "toolbar-bg", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image", group = "toolbar-bg", overriddenBy = "config.controller_settings.toolbar_background.color")
            public volatile Bitmap image = null;

            @Param(name = "image_large",
                   group = "toolbar-bg",
                   fallback = "config.controller_settings.toolbar_background.image",
                   overriddenBy = "config.controller_settings.toolbar_background.color")
            public volatile Bitmap imageLarge = null;
        }

        public static class NavigationBarBackground {

            @Param(name = "color", group = "navbar-bg", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image",
                   group = "navbar-bg",
                   overriddenBy = "config.controller_settings.navigation_bar_background.color")
            public volatile Bitmap image = null;

            @Param(name = "image_large",
                   group = "navbar-bg",
                   fallback = "config.controller_settings.navigation_bar_background.image",
                   overriddenBy = "config.controller_settings.navigation_bar_background.color")
            public volatile Bitmap imageLarge = null;
        }

        public static class LoadingBackground {

            @Param(name = "color", group = "loading-bg", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image", group = "loading-bg", overriddenBy = "config.controller_settings.loading_background.color")
            public volatile Bitmap image = null;

            /**
             * Declares image as its fallback. createBackgroundConsideringLandscapeOrientation does
             * not itself substitute image for a null imageLandscape, so that helper receives
             * whatever value this field holds.
             */
            @Param(name = "image_landscape",
                    group = "loading-bg",
                    fallback = "config.controller_settings.loading_background.image",
                    overriddenBy = "config.controller_settings.loading_background.color")
            public volatile Bitmap imageLandscape = null;

            /**
             * Raw string that getBackgroundFillMode turns into a BackgroundDrawable.FillMode.
             * Null, or any value other than stretch, repeat or crop, gives REPEAT.
             */
            @Param(name = "fill_mode")
            public volatile String fillMode = null;
        }

        public static class MainBackground {

            @Param(name = "color", group = "main-bg", valueClass = Color.class)
            @ColorInt
            public volatile int color = EMPTY_COLOR_VALUE;

            @Param(name = "image", group = "main-bg", overriddenBy = "config.controller_settings.main_background.color")
            public volatile Bitmap image = null;

            @Param(name = "image_landscape",
                   group = "main-bg",
                   fallback = "config.controller_settings.main_background.image",
                   overriddenBy = "config.controller_settings.main_background.color")
            public volatile Bitmap imageLandscape = null;

            @Param(name = "fill_mode")
            public volatile String fillMode = null;
        }
    }

    public static class Buttons {

        @Param(name = "stretchable")
        public volatile Stretchable stretchable = null;

        /**
         * A Dictionary whose annotation gives Bitmap as valueClass. Offline.fileList uses the same
         * type with String.
         */
        @Param(name = "type", valueClass = Bitmap.class)
        public volatile Dictionary types = null;

        @Param(name = "button_width")
        public volatile float buttonWidth = 0f;

        @Param(name = "button_height")
        public volatile float buttonHeight = 0f;

        @Param(name = "main_background_image", hasDefaultValue = false)
        public volatile Bitmap mainBackgroundImage = null;

        @Param(name = "text_color", valueClass = Color.class)
        @ColorInt
        public volatile int textColor = EMPTY_COLOR_VALUE;

        @Param(name = "android_use_square_buttons")
        public volatile boolean useSquareButtons = false;

        @Param(name = "android_use_button_separator")
        public volatile boolean useButtonSeparator = false;

        @Param(name = "android_button_separator_color", valueClass = Color.class)
        @ColorInt
        public volatile int squareButtonSeparatorColor = EMPTY_COLOR_VALUE;

        public static class Stretchable {

            @Param(name = "flag")
            public volatile boolean flag = false;

            @Param(name = "main_position_horizontal")
            public volatile float mainPositionHorizontal = 0f;

            @Param(name = "main_position_vertical")
            public volatile float mainPositionVertical = 0f;
        }
    }

    /**
     * Maps a fill_mode string to a fill mode. Null is handled because each comparison calls equals
     * on the constant, so null lands in the final branch. Example: "crop" gives FIT_WITH_CROP,
     * while "cover" or null give REPEAT, the same result as an explicit "repeat".
     */
    public static BackgroundDrawable.FillMode getBackgroundFillMode(String fillMode) {
        BackgroundDrawable.FillMode f;
        if (BACKGROUND_FILL_MODE_STRETCH.equals(fillMode)) {
            f = BackgroundDrawable.FillMode.STRETCH;
        } else if (BACKGROUND_FILL_MODE_REPEAT.equals(fillMode)) {
            f = BackgroundDrawable.FillMode.REPEAT;
        } else if (BACKGROUND_FILL_MODE_CROP.equals(fillMode)) {
            f = BackgroundDrawable.FillMode.FIT_WITH_CROP;
        } else {
            f = BackgroundDrawable.FillMode.REPEAT;
        }
        return f;
    }

    /**
     * Returns a ColorDrawable when color is anything but EMPTY_COLOR_VALUE, and otherwise a
     * BitmapDrawable over image. The image is passed through without a null check, and resources
     * is used only in the bitmap branch.
     */
    public static Drawable createBackground(Resources resources,
                                            int color,
                                            Bitmap image) {
        Drawable background;
        if (color != EMPTY_COLOR_VALUE) {
            background = new ColorDrawable(color);
        } else {
            background = new BitmapDrawable(resources, image);
        }
        return background;
    }

    /**
     * Follows the same color-first rule, choosing the bitmap by screen size from
     * contextActivity.displayInfo.
     */
    public static Drawable createBackgroundConsideringLargeScreens(SliderContext contextActivity,
                                                                   @ColorInt int color,
                                                                   Bitmap image,
                                                                   Bitmap imageLarge) {
        Drawable background;
        if (color != EMPTY_COLOR_VALUE) {
            background = new ColorDrawable(color);
        } else {
            // Trace for color 0 on a large display: a null imageLarge gives image, and a set
            // imageLarge gives imageLarge. On a display that is not large, image is used even when
            // imageLarge is set.
            if (contextActivity.displayInfo.isLarge()) {
                if (imageLarge != null) {
                    background = new BitmapDrawable(contextActivity.getResources(), imageLarge);
                } else {
                    background = new BitmapDrawable(contextActivity.getResources(), image);
                }
            } else {
                background = new BitmapDrawable(contextActivity.getResources(), image);
            }
        }
        return background;
    }

    /**
     * Color-first like createBackground, choosing between the portrait and landscape bitmaps by
     * the current orientation.
     */
    public static Drawable createBackgroundConsideringLandscapeOrientation(SliderContext contextActivity,
                                                                           @ColorInt int color,
                                                                           Bitmap image,
                                                                           Bitmap imageLandscape) {
        Drawable background;
        if (color != EMPTY_COLOR_VALUE) {
            background = new ColorDrawable(color);
        } else {
            // In landscape, imageLandscape is used as given, with no null check and no switch to
            // image, unlike the large-screen helper's handling of imageLarge.
            if (contextActivity.displayInfo.isOrientationLandscape()) {
                background = new BitmapDrawable(contextActivity.getResources(), imageLandscape);
            } else {
                background = new BitmapDrawable(contextActivity.getResources(), image);
            }
        }
        return background;
    }

    /**
     * The set holds a strong reference until unregisterConfigurationObserver is called with an
     * equal object. An observer tied to a short-lived component therefore stays registered until
     * it is removed.
     */
    public void registerConfigurationObserver(ConfigurationObserver o) {
        configurationObservers.add(o);
    }

    public void unregisterConfigurationObserver(ConfigurationObserver o) {
        configurationObservers.remove(o);
    }

    /**
     * Package-private and called by AppConfigInitializer on the worker thread after the resolver
     * finishes. Observers run on the caller's thread one after another, and an exception thrown by
     * any observer stops the loop and propagates to the caller.
     */
    void notifyConfigurationObservers() {
        // Looper.prepare attaches a Looper to a thread that lacks one, so observers can create
        // Handlers on a worker thread. The null check matters because preparing twice on one
        // thread throws. The Looper is prepared here but loop() is not called.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Because this loop can run off the main thread, an observer that touches views has to
        // post that work to the main thread itself.
        for (ConfigurationObserver observer : configurationObservers) {
            observer.onAppConfigChanged();
        }
    }

    /**
     * The callback takes no arguments, so an implementation reads whatever fields it needs from
     * its AppConfig reference.
     */
    public interface ConfigurationObserver {

        void onAppConfigChanged();
    }
}
