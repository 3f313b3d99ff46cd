/*
 * Checks the page JS actions that open Android dialogs and views over the current page: date and
 * select pickers, an action sheet, the photo gallery, the sliding button panel, the notification
 * bar, pull-to-refresh, scroll and swipe switches, and keyboard capture. start() boots the app and
 * keeps its web view and page fragment in fields that exec and the lookups use, so each test calls
 * it first. Results come back either as a javascript: URL loaded into the web view or as an
 * evaluated script. lastScript and settled run the main looper before reading, because posted work
 * and animations are not done when exec returns.
 */
package com.midavel.android.plugin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.midavel.android.R;
import com.midavel.android.web.WebViewFragment;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS API for pickers, dialogs, the gallery, panels, pull-down and scrolling. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJsApiDialogsTest {

    /**
     * Base URL of the images used by the gallery test.
     */
    private static final String IMAGES = "http://127.0.0.1:8085/mobile/images/";

    private MainActivity activity;
    private CordovaWebView web;
    private WebViewFragment fragment;

    private void start() {
        activity = AppHost.startApp();
        web = AppHost.currentWebView(activity);
        fragment = activity.getNavigator().getCurrentWebPage().get().getFragment();
    }

    /**
     * Sends arg's toString as the single string element of the args array, so a JSONObject arrives
     * as JSON text and a plain string arrives as itself.
     */
    private String exec(String action, Object arg) {
        return AppHost.exec(web, action, new JSONArray().put(arg.toString()).toString());
    }

    private String lastScript() {
        // Runs the looper for 300 ms with a condition that never holds, only to flush posted work
        // before the last script is read.
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        return shadowOf((WebView) web.getView()).getLastEvaluatedJavascript();
    }

    /** The state a bottom sheet settles in. */
    private static int settled(View sheet) {
        // Polls until the behavior leaves STATE_SETTLING or two seconds pass, then returns
        // whatever state it holds.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        AppHost.idleUntil(() -> behavior.getState() != BottomSheetBehavior.STATE_SETTLING, Duration.ofSeconds(2));
        return behavior.getState();
    }

    @Test
    public void dateAndSelectPickersSendTheChoiceBack() throws Exception {
        start();
        // start_date is read with format, so the dialog opens on day 15.
        exec("showDatePicker", new JSONObject().put("type", "date").put("format", "yyyy-MM-dd")
                .put("start_date", "2024-03-15").put("callback", "31"));
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, date.getDatePicker().getDayOfMonth());
        // DatePicker months are zero-based, so month 4 is May and the callback gets 2024-05-20,
        // formatted with yyyy-MM-dd.
        date.getDatePicker().updateDate(2024, 4, 20);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        // The date callback arrives as a javascript: URL loaded into the view, with the id
        // unquoted and the date quoted.
        assertEquals("javascript:window.app.CallBackExecute(31,'2024-05-20');", AppHost.loadedUrl((WebView) web.getView()));
        // A time picker opens with no start value, and hideDatePicker dismisses it.
        exec("showDatePicker", new JSONObject().put("type", "time").put("format", "HH:mm").put("callback", "32"));
        final Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(time.isShowing());
        exec("hideDatePicker", "");
        assertFalse(time.isShowing());

        final JSONArray values = new JSONArray().put("Low").put("Mid").put("High");
        // default_value Mid checks position 1. Clicking item 2 and then OK sends the choice as a
        // one-element values array.
        exec("showSelectPicker", new JSONObject().put("values", values).put("default_value", "Mid").put("callback", "41"));
        final AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, single.getListView().getCheckedItemPosition());
        shadowOf(single.getListView()).performItemClick(2);
        single.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("window.app.CallBackExecute('41',{\"values\":[\"High\"]});", lastScript());
        // With multiselect YES, default_value is an array and every listed value is checked: Low
        // and High, at positions 0 and 2.
        exec("showSelectPicker", new JSONObject().put("values", values).put("default_value", new JSONArray().put("Low").put("High"))
                .put("multiselect", "YES").put("callback", "42"));
        final AlertDialog multiple = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView list = multiple.getListView();
        assertTrue(list.isItemChecked(0) && !list.isItemChecked(1) && list.isItemChecked(2));
        exec("hideSelectPicker", "");
        assertFalse(multiple.isShowing());
    }

    @Test
    public void actionSheetAndGallery() throws Exception {
        start();
        // createActionSheet registers the sheet under id sheet1 and calls onCreate back with an
        // object that includes that id.
        exec("createActionSheet", new JSONObject().put("id", "sheet1").put("title", "Actions").put("onCreate", 51)
                .put("buttons", new JSONArray().put(new JSONObject().put("id", "b1").put("title", "Copy").put("callback", 52))
                        .put(new JSONObject().put("id", "b2").put("title", "Delete").put("callback", 53))));
        assertTrue(lastScript(), lastScript().startsWith("window.app.CallBackExecute('51', {") && lastScript().contains("\"id\":\"sheet1\""));
        // showActionSheet looks the sheet up by id and expands the bottom sheet held in the
        // activity.
        exec("showActionSheet", new JSONObject().put("id", "sheet1"));
        final ViewGroup sheet = activity.findViewById(R.id.bottom_sheet_menu);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, settled(sheet));
        assertEquals("[Copy, Delete]", AppHost.visibleTexts(sheet).toString());
        // Child 1 is the Delete button, so its own callback 53 runs with index 1 and the sheet id,
        // after which the sheet hides.
        sheet.getChildAt(1).performClick();
        assertEquals("window.app.CallBackExecute('53', {\"index\":1,\"id\":\"sheet1\"});", lastScript());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, settled(sheet));

        // default_photo picks the starting photo by URL. icon-files.png is the second entry, so
        // the pager opens at item 1 and shows 2 / 2 with that photo's description.
        exec("openPhotos", new JSONObject().put("default_photo", IMAGES + "icon-files.png").put("photos", new JSONArray()
                .put(new JSONObject().put("url", IMAGES + "icon-menu.png").put("description", "Menu icon"))
                .put(new JSONObject().put("url", IMAGES + "icon-files.png").put("description", "Files icon"))));
        assertTrue(activity.galleryController.isShowing());
        // The gallery's PopupWindow is read by reflection from the mWindow field to reach its
        // content view.
        final View gallery = ReflectionHelpers.<PopupWindow>getField(activity.galleryController, "mWindow").getContentView();
        final ViewPager pager = gallery.findViewById(R.id.pager);
        // Runs the looper for the full two seconds before the pager position and captions are
        // read.
        AppHost.idleUntil(() -> false, Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHost.visibleTexts(gallery).containsAll(java.util.Arrays.asList("2 / 2", "Files icon")));
        // The sharing button expands the gallery's own bottom sheet, which holds the save and
        // share buttons.
        gallery.findViewById(R.id.sharingButton).performClick();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, settled(gallery.findViewById(R.id.bottom_sheet)));
        // Saving shows the success toast and broadcasts a media-scanner intent for the saved file.
        gallery.findViewById(R.id.save_image).performClick();
        assertEquals(activity.getString(R.string.gallery_saving_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        // The sheet is opened again before share. The started activity carries the ACTION_SEND
        // intent as its EXTRA_INTENT, the way a chooser intent does.
        gallery.findViewById(R.id.sharingButton).performClick();
        gallery.findViewById(R.id.share_image).performClick();
        final Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void slidingPanelAndNotificationBar() throws Exception {
        start();
        // The panel and its button area belong to the current page's fragment.
        final View panel = fragment.getSlidingPanel().getSlidingPanelView();
        final ViewGroup buttons = panel.findViewById(R.id.buttonArea);
        // buttons is an object keyed by code, each entry with a name and a callback;
        // hidden_sliding_panel NO shows the panel.
        exec("showSlidingPanel", new JSONObject().put("hidden_sliding_panel", "NO").put("buttons", new JSONObject()
                .put("like", new JSONObject().put("name", "Like").put("callback", "61"))
                .put("share", new JSONObject().put("name", "Share").put("callback", "62"))));
        // The panel moves by translationY, where 0 means fully shown.
        AppHost.idleUntil(() -> panel.getTranslationY() == 0, Duration.ofSeconds(1));
        assertEquals(0, panel.getTranslationY(), 0);
        assertEquals("[Like, Share]", AppHost.visibleTexts(panel).toString());
        // The last child is Share, so its callback 62 runs with an empty object.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals("window.app.CallBackExecute('62',{});", lastScript());
        exec("hideButtonPanel", "");
        // Hidden means moved up by the panel's own height.
        AppHost.idleUntil(() -> panel.getTranslationY() == -panel.getHeight(), Duration.ofSeconds(1));
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 0);
        // showButtonPanel replaces the earlier buttons, leaving only the one named Only.
        exec("showButtonPanel", new JSONObject().put("buttons", new JSONObject().put("a", new JSONObject().put("name", "Only"))));
        AppHost.idleUntil(() -> panel.getTranslationY() == 0, Duration.ofSeconds(1));
        assertEquals("[Only]", AppHost.visibleTexts(panel).toString());
        // hideSlidingPanel clears the shown flag at once, with no wait.
        exec("hideSlidingPanel", "");
        assertFalse(fragment.getSlidingPanel().isPanelShown());

        final ViewGroup notifications = fragment.getNotificationContainer();
        // notificationBar takes an action and params addressed by id and groupId. add creates the
        // item and calls back onCreate, show displays its message, and hide removes its view,
        // which the test awaits.
        exec("notificationBar", new JSONObject().put("action", "add").put("params", new JSONObject()
                .put("id", "n1").put("groupId", "g1").put("message", "New task").put("onCreate", "71")));
        assertEquals("window.app.CallBackExecute('71',{});", lastScript());
        exec("notificationBar", new JSONObject().put("action", "show").put("params", new JSONObject().put("id", "n1").put("groupId", "g1")));
        assertEquals("[New task]", AppHost.visibleTexts(notifications).toString());
        exec("notificationBar", new JSONObject().put("action", "hide").put("params", new JSONObject().put("id", "n1").put("groupId", "g1")));
        AppHost.idleUntil(() -> notifications.getChildCount() == 0, Duration.ofSeconds(2));
        assertEquals(0, notifications.getChildCount());
    }

    @Test
    public void pullDownScrollSwipingAndKeyboard() throws Exception {
        start();
        final com.midavel.android.classes.SwipeRefreshWebView pull = fragment.getPull();
        final com.midavel.android.web.WebView view = fragment.webView();
        // Pull-to-refresh stays disabled until pullDown enables it with its texts and callback.
        assertFalse(pull.isEnabled());
        exec("pullDown", new JSONObject().put("enable", "YES").put("pulltext", "Pull").put("downtext", "Release")
                .put("loadtext", "Loading").put("callback", "81"));
        assertTrue(pull.isEnabled());
        // pullDownLoadingStart and pullDownLoadingStop switch the refreshing state, and each
        // change is awaited.
        exec("pullDownLoadingStart", "");
        AppHost.idleUntil(pull::isRefreshing, Duration.ofSeconds(1));
        assertTrue(pull.isRefreshing());
        exec("pullDownLoadingStop", "");
        AppHost.idleUntil(() -> !pull.isRefreshing(), Duration.ofSeconds(3));
        assertFalse(pull.isRefreshing());

        // With enableScroll NO, scrollY stays at 0 after scrollTo(0, 100); with YES the scroll
        // goes through.
        exec("enableScroll", "NO");
        view.scrollTo(0, 100);
        assertEquals(0, view.getScrollY());
        exec("enableScroll", "YES");
        view.scrollTo(0, 100);
        assertEquals(100, view.getScrollY());
        // Swiping and horizontal scroll work inversely: with swiping off the page reports that it
        // can scroll right, and with swiping on it reports that it cannot.
        exec("enablePagerSwiping", "NO");
        assertTrue(view.canScrollHorizontally(1));
        exec("enablePagerSwiping", "YES");
        assertFalse(view.canScrollHorizontally(1));

        // The soft keyboard takes most of the screen: the page hears of it.
        exec("enableCaptureKeyboard", "");
        // Laying the view out 10 pixels tall and dispatching a global layout makes the visible
        // area small; the event then arrives with empty args.
        view.layout(0, 0, view.getWidth(), 10);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("try{BX.onCustomEvent(\"onKeyboardDidShow\", []);}catch(e){console.log(e)}", lastScript());
    }
}
