/*
 * Checks that ParameterResolver.applyServerConfig fills an AppConfig from a settings JSON held
 * under its "config" key, turning strings, booleans, numbers, colours and bitmap URLs into typed
 * fields. setUp builds the resolver from a Robolectric-created MainActivity, makes a fresh
 * AppConfig and puts two bitmaps into the cache's memory storage under the URLs the JSON uses.
 * Image values therefore resolve to those exact instances without any download. Each test calls
 * applyServerConfig once and then reads fields. assertSectionsSet walks @Param fields by
 * reflection to prove that every nested section was created.
 */
package com.midavel.android.app_config;

import android.graphics.Bitmap;

import com.midavel.android.cache.CacheManager;
import com.googlecode.totallylazy.Option;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The settings JSON of the portal applied to AppConfig: sections, preset, server values and the
 * precedence rules between keys (overriddenBy, fallback, deprecatedBy with its group).
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterResolverTest {

    // Server bitmaps are URLs read through the cache; seeding the memory tier stands for a download.
    private static final String ICON_URL = "http://portal.example.com/upload/icon.png";
    /**
     * Kept apart from ICON_URL so that a test can tell which key supplied an imageLarge: the two
     * URLs map to different bitmap instances.
     */
    private static final String LARGE_URL = "http://portal.example.com/upload/large.png";

    private ParameterResolver resolver;
    /**
     * Made anew in setUp, so no value set by one test is seen by the next.
     */
    private AppConfig config;
    /**
     * icon and large are compared only by identity (assertSame/assertNotSame), which shows which
     * URL a field was resolved from.
     */
    private Bitmap icon;
    private Bitmap large;

    @Before
    public void setUp() {
        // The resolver is given a Context; a created MainActivity supplies one with the app's
        // resources.
        resolver = new ParameterResolver(Robolectric.buildActivity(MainActivity.class).create().get());
        config = new AppConfig();
        // The sizes (2×2 and 3×3) only keep the two bitmaps distinct; no test reads their pixels.
        icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        large = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // The seeding must happen before applyServerConfig, because a URL value is looked up in
        // the memory tier when the config is applied.
        CacheManager.getMemoryStorage().put(ICON_URL, icon);
        CacheManager.getMemoryStorage().put(LARGE_URL, large);
    }

    @Test
    public void emptyServerConfigFillsEverySectionFromPresetAndDefaults() throws Exception {
        // Records every value passed to the progress callback, in the order of the calls.
        final List<Double> progress = new ArrayList<>();
        // An empty object has no "config" key, so every field keeps its preset or default value.
        resolver.applyServerConfig(config, new JSONObject(), Option.some(progress::add));

        assertSectionsSet(config);
        assertEquals("#2067B0", config.pullDown.arrowColor);
        assertEquals("online_only", config.offline.launchMode);
        // With nothing configured there is no offline main page, and the file list is empty rather
        // than null.
        assertNull(config.offline.main);
        assertEquals(0, config.offline.fileList.size());
        assertEquals(0, config.buttons.types.size());
        // A colour with no value holds the EMPTY_COLOR_VALUE marker instead of a parsed colour.
        assertEquals(AppConfig.EMPTY_COLOR_VALUE, config.pullDown.textColor);
        // The pull-down icon is set even with no server URL, while mainBackgroundImage stays null,
        // so only some images have a preset.
        assertNotNull(config.pullDown.icon);
        assertNull(config.buttons.mainBackgroundImage);
        // The last report is exactly 1.0. The next line needs at least two reports: the first lies
        // above 0 and below the second, so progress rises from the start.
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        assertTrue(progress.get(0) > 0 && progress.get(0) < progress.get(1));
    }

    @Test
    public void serverValuesOverrideAndAreConverted() throws Exception {
        // Lenient org.json syntax: unquoted keys and single-quoted strings are accepted.
        resolver.applyServerConfig(config, new JSONObject("{config:{"
                + "pull_down:{arrow_color:'#FF0000,#00FF00',text_color:'#802067B0'},"
                + "additional:{use_top_bar:'YES',use_slider:true},"
                + "category_switcher:{button_height:44,button_width:'wide'},"
                + "table:{cell_text_color:'nonsense'},"
                + "notification_icons:{left_icon:'" + ICON_URL + "'},"
                + "buttons:{type:{back:'" + ICON_URL + "'}},"
                + "offline:{launch_mode:'offline',file_list:{'a.html':'/mobile/a.html'}}}}"), Option.none());

        assertEquals("#FF0000,#00FF00", config.pullDown.arrowColor);
        // An eight-digit colour is read as ARGB, with alpha 0x80 first. Because the top bit is
        // set, the resulting int is negative.
        assertEquals(0x802067B0, config.pullDown.textColor);
        // The string 'YES' and the boolean true both become true.
        assertTrue(config.appSettings.useActionBar && config.appSettings.useSwipePage);
        assertEquals(44f, config.categorySwitcher.buttonHeight, 0);
        // Only button_height was sent, so the landscape height is filled from it: 44 for both.
        assertEquals(44f, config.categorySwitcher.buttonHeightLandscape, 0);
        // A non-numeric width ('wide') yields 0 instead of an error.
        assertEquals(0f, config.categorySwitcher.buttonWidth, 0);
        // An unparseable colour falls back to the empty marker, as if the key were absent.
        assertEquals(AppConfig.EMPTY_COLOR_VALUE, config.table.cellTextColor);
        assertSame(icon, config.notificationIcons.leftIcon);
        // buttons.type becomes a map keyed by button name, and each URL value is resolved through
        // the cache.
        assertSame(icon, config.buttons.types.get("back"));
        assertEquals("offline", config.offline.launchMode);
        // The file_list object becomes a map of name to path with one entry.
        assertEquals(1, config.offline.fileList.size());
        assertEquals("/mobile/a.html", config.offline.fileList.get("a.html"));
    }

    @Test
    public void overriddenByFallbackAndDeprecatedKeys() throws Exception {
        resolver.applyServerConfig(config, new JSONObject("{config:{"
                + "sliding_panel:{background:{color:'#00FF00',image:'" + ICON_URL + "'}},"
                + "pull_down:{background:{image:'" + ICON_URL + "'}},"
                + "controller_settings:{main_background:{image:'" + ICON_URL + "'},"
                + "  toolbar_bar_image:'" + ICON_URL + "',"
                + "  navigation_bar_image:'" + ICON_URL + "',navigation_bar_background:{image_large:'" + LARGE_URL + "'}},"
                + "table:{background_cell_color:'#FF0000'}}}"), Option.none());

        // A set colour hides the image and its fallback.
        assertEquals(0xFF00FF00, config.slidingPanel.background.color);
        // image was sent, but the colour set on the same section overrides it, so the icon is not
        // used.
        assertNotSame(icon, config.slidingPanel.background.image);
        // imageLarge, the fallback of image, is hidden by the colour as well.
        assertNotSame(icon, config.slidingPanel.background.imageLarge);
        // With no colour in the pull-down background, the sent image is used.
        assertSame(icon, config.pullDown.background.image);
        // Only image was sent, so imageLandscape falls back to it.
        assertSame(icon, config.controllerSettings.mainBackground.imageLandscape);

        // An old key fills its newer key unless a key of the newer group is set.
        assertEquals(0xFFFF0000, config.table.cellBackground.color);
        // The old toolbar_bar_image key fills toolbarBackground.image because no key of its newer
        // group was sent.
        assertSame(icon, config.controllerSettings.toolbarBackground.image);
        // navigation_bar_background.image_large was sent, so the old navigation_bar_image key is
        // ignored for the whole group.
        assertSame(large, config.controllerSettings.navigationBarBackground.imageLarge);
        assertNotSame(icon, config.controllerSettings.navigationBarBackground.image);
    }

    private static void assertSectionsSet(Object owner) throws IllegalAccessException {
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Param.class) && field.getType().getName().startsWith(AppConfig.class.getName())) {
                final Object section = field.get(owner);
                assertNotNull(field.getName(), section);
                assertSectionsSet(section);
            }
        }
    }
}
