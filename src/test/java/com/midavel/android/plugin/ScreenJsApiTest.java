/*
 * Checks the page JS actions that change what the app shows around the current page: the top bar's
 * title, buttons, colours and counters, the left and right drawers, the page menu, and the loader
 * and splash views. start() boots the app and stores its web view, and exec sends every action
 * from it, so each test calls start first. Views are looked up in the current page's fragment view
 * or in the activity. Results are read as visible texts, shown state, drawer state or the last
 * evaluated script.
 */
package com.midavel.android.plugin;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.buttons.ActionBarButton;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS API on what the started app shows: top bar, drawers, page menu, loaders. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJsApiTest {

    private MainActivity activity;
    private CordovaWebView web;

    private void start() {
        activity = AppHost.startApp();
        web = AppHost.currentWebView(activity);
    }

    /** Calls an action as the page does: args[0] is the text of a JSON object or a plain string. */
    private void exec(String action, Object arg) {
        AppHost.exec(web, action, new JSONArray().put(arg.toString()).toString());
    }

    /**
     * Looks the id up in the current page's fragment view, so after navigation it finds the new
     * page's views.
     */
    private View pageView(int id) {
        return activity.getNavigator().getCurrentPage().pageFragment().getView().findViewById(id);
    }

    /**
     * Waits 300 ms on the looper before reading, so a callback posted by a click has run.
     */
    private String lastScript() {
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        return shadowOf((WebView) web.getView()).getLastEvaluatedJavascript();
    }

    /** Runs the looper and lets the drawer layout settle its slide (Robolectric draws no frames). */
    private void frames() {
        // The condition always returns false, so the loop runs the full second and calls
        // computeScroll on every check.
        AppHost.idleUntil(() -> { activity.getDrawerLayout().computeScroll(); return false; }, Duration.ofSeconds(1));
    }

    private static String badge(View container) {
        // Reads the badge text of the container's first child, which is taken to be an
        // ActionBarButton.
        return ((ActionBarButton) ((ViewGroup) container).getChildAt(0)).badge.getText().toString();
    }

    @Test
    public void topBarShowsTitleButtonsColorsAndCounters() throws Exception {
        start();
        final View topBar = pageView(R.id.topBar);
        final ViewGroup left = (ViewGroup) pageView(R.id.leftButtonContainer), right = (ViewGroup) pageView(R.id.rightButtonContainer);
        // The portal's settings turn the bar on; the first page has the menu button on the left.
        assertTrue(topBar.isShown());
        assertEquals(1, left.getChildCount());

        exec("setPageTitle", new JSONObject().put("title", "Inbox"));
        assertEquals("[Inbox]", AppHost.visibleTexts(topBar).toString());
        // setParams shows text and detailText together and makes the title area call back 7 when
        // clicked.
        exec("titleAction", new JSONObject().put("action", "setParams")
                .put("params", new JSONObject().put("text", "Tasks").put("detailText", "3 open").put("callback", "7")));
        assertEquals("[Tasks, 3 open]", AppHost.visibleTexts(topBar).toString());
        pageView(R.id.titleLayout).performClick();
        assertEquals("window.app.CallBackExecute('7',{});", lastScript());
        exec("titleAction", new JSONObject().put("action", "hide"));
        assertFalse(pageView(R.id.titleLayout).isShown());
        exec("titleAction", new JSONObject().put("action", "show"));
        assertTrue(pageView(R.id.titleLayout).isShown());

        // Colours are given as #rrggbb strings and come back fully opaque: #ff0000 reads as
        // 0xffff0000.
        exec("setTopBarColors", new JSONObject().put("background", "#ff0000").put("titleText", "#00ff00"));
        assertEquals(0xffff0000, ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(0xff00ff00, ((TextView) pageView(R.id.pageTitle)).getCurrentTextColor());

        // The button is keyed by its code. badgeCode save ties it to setButtonBadge's code, which
        // then shows the value 4 on it.
        exec("addButtons", new JSONObject().put("save", new JSONObject().put("position", "right").put("callback", "11").put("badgeCode", "save")));
        right.getChildAt(0).performClick();
        assertEquals("window.app.CallBackExecute('11',{});", lastScript());
        exec("setButtonBadge", new JSONObject().put("code", "save").put("value", 4));
        assertTrue(AppHost.visibleTexts(right).contains("4"));
        // removeButtons with an empty object clears both sides, the menu button included.
        exec("removeButtons", new JSONObject());
        assertEquals(0, left.getChildCount() + right.getChildCount());

        // visibleNavigationBar takes YES or NO as a plain string.
        exec("visibleNavigationBar", "NO");
        assertFalse(topBar.isShown());
        exec("visibleNavigationBar", "YES");
        assertTrue(topBar.isShown());
        exec("visibleToolBar", "YES");
        assertTrue(pageView(R.id.toolBar).isShown());

        // The counters go to the info and chat buttons (hidden unless R.bool.useInformers).
        exec("setCounters", new JSONObject().put("notifications", 3).put("messages", 2));
        assertEquals("3", badge(pageView(R.id.btnInfo)));
        assertEquals("2", badge(pageView(R.id.btnIm)));
        // setPanelPages sets the page the info button opens; after the click the test waits for a
        // new current web view.
        exec("setPanelPages", new JSONObject().put("notifications_page", "mobile/right.html"));
        pageView(R.id.btnInfo).performClick();
        AppHost.idleUntil(() -> AppHost.currentWebView(activity) != web, Duration.ofSeconds(5));
        final WebView notifications = (WebView) AppHost.currentWebView(activity).getView();
        assertEquals("http://127.0.0.1:8085/mobile/right.html", AppHost.loadedUrl(notifications));
        // Clearing the shadow's lastUrl field by reflection makes the next check show that
        // refreshPanelPage loaded the URL again, not that the old value remained.
        ReflectionHelpers.setField(shadowOf(notifications), "lastUrl", null);
        exec("refreshPanelPage", new JSONObject().put("page", "notifications"));
        assertEquals("http://127.0.0.1:8085/mobile/right.html", AppHost.loadedUrl(notifications));
    }

    @Test
    public void drawersOpenCloseAndLock() {
        start();
        final DrawerLayout drawers = activity.getDrawerLayout();
        final View left = activity.findViewById(R.id.left_drawer), right = activity.findViewById(R.id.right_drawer);
        // The first page's menu button opens the left drawer.
        ((ViewGroup) pageView(R.id.leftButtonContainer)).getChildAt(0).performClick();
        // frames() after each change lets the drawer finish opening or closing before its state is
        // read.
        frames();
        assertTrue(drawers.isDrawerOpen(left));
        exec("closeMenu", "");
        frames();
        assertFalse(drawers.isDrawerOpen(left));
        exec("openRight", "");
        frames();
        assertTrue(drawers.isDrawerOpen(right));
        // openContent closes the open right drawer.
        exec("openContent", "");
        frames();
        assertFalse(drawers.isDrawerOpen(right));

        // enableLeft NO locks the left drawer closed, so openMenu has no effect; enableSliderMenu
        // YES then lets openLeft open it.
        exec("enableLeft", "NO");
        exec("openMenu", "");
        frames();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(left));
        assertFalse(drawers.isDrawerOpen(left));
        exec("enableSliderMenu", "YES");
        exec("openLeft", "");
        frames();
        assertTrue(drawers.isDrawerOpen(left));
        exec("enableRight", "NO");
        // enableRight NO locks the right drawer closed, which is read at once without frames.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(right));
    }

    @Test
    public void pageMenuRunsCallbacksAndOpensLinks() throws Exception {
        start();
        // Each item has a name and either an action, which is a callback id, or a url to open.
        exec("menuCreate", new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("name", "Edit").put("action", "21"))
                .put(new JSONObject().put("name", "Open").put("url", "mobile/right.html").put("arrowFlag", "YES"))));
        final View menu = pageView(R.id.menu);
        final ListView list = (ListView) pageView(R.id.menuList);
        exec("menuShow", "");
        assertEquals("[Edit, Open]", AppHost.visibleTexts(menu).toString());
        // Clicking an action item calls back with the item's own JSON and closes the menu at once.
        list.getChildAt(0).performClick();
        assertEquals("window.app.CallBackExecute('21', {\"name\":\"Edit\",\"action\":\"21\"});", lastScript());
        assertFalse(menu.isShown());

        exec("menuShow", "");
        assertTrue(menu.isShown());
        exec("menuHide", "");
        // menuHide is awaited, unlike closing by a click.
        AppHost.idleUntil(() -> !menu.isShown(), Duration.ofSeconds(1));
        assertFalse(menu.isShown());

        exec("menuShow", "");
        // The url item opens a new page, with the relative url resolved against the app host.
        list.getChildAt(1).performClick();
        AppHost.idleUntil(() -> AppHost.currentWebView(activity) != web, Duration.ofSeconds(5));
        assertEquals("http://127.0.0.1:8085/mobile/right.html", AppHost.loadedUrl((WebView) AppHost.currentWebView(activity).getView()));
    }

    @Test
    public void loadersAndSplash() throws Exception {
        start();
        final View page = activity.getNavigator().getCurrentWebPage().get().getFragment().getView();
        final View popup = page.findViewById(R.id.popupProgressContainer), loading = page.findViewById(R.id.progressContainer);
        final View splash = activity.findViewById(R.id.splash_screen);
        // The popup loader shows the given text. For both loaders, hiding is awaited.
        exec("showPopupLoader", new JSONObject().put("text", "Saving"));
        assertEquals("[Saving]", AppHost.visibleTexts(popup).toString());
        exec("hidePopupLoader", "");
        AppHost.idleUntil(() -> !popup.isShown(), Duration.ofSeconds(2));
        assertFalse(popup.isShown());

        exec("showLoadingScreen", "");
        assertTrue(loading.isShown());
        exec("hideLoadingScreen", "");
        AppHost.idleUntil(() -> !loading.isShown(), Duration.ofSeconds(2));
        assertFalse(loading.isShown());

        // The splash screen is hidden after start, and show and hide switch it at once.
        assertFalse(splash.isShown());
        exec("showSplashScreen", "");
        assertTrue(splash.isShown());
        exec("hideSplashScreen", "");
        assertFalse(splash.isShown());
    }
}
