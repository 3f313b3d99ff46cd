/*
 * Drives the list actions of the page's JS API from start to finish. open starts the app, sends an
 * action through AppHost.exec with a one-element JSON array argument built by args, and then waits
 * in loaded until a ListPage with items comes on top. The tests then read the fragment's adapter
 * and views, click rows and buttons, and wait in awaitJs for the callback script the page
 * receives. The activity and web fields are set by open and read by top and the other helpers, so
 * every test must call open first.
 */
package com.midavel.android.lists;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.midavel.android.navigation.Page;
import com.midavel.android.web.WebViewPage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list actions of the page's JS API, run against the stand-in portal's lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsJsApiTest {
    /**
     * The base of the list JSON files, served on loopback at the port the portal runs on in these
     * tests.
     */
    private static final String LISTS = "http://127.0.0.1:" + AppHost.PORTAL_PORT + "/mobile/lists/";

    private MainActivity activity;
    private CordovaWebView web;

    @Test
    public void openBXTableShowsSectionsAndSearchesStrictOrFuzzy() throws Exception {
        // The arguments are key and value pairs. Here they turn on sections and show the given
        // title.
        ListFragment list = open("openBXTable", "url", LISTS + "users.json", "use_sections", "YES", "name", "Staff", "showtitle", "YES");
        assertEquals("Staff", top().getTitle());
        // There are three section headers first, then the four people in display order.
        assertEquals(asList("Management", "Sales", "Development", "Anna Petrova", "Ivan Sidorov", "Olga Smirnova", "Petr Volkov"),
                sectionsAndTitles(list));

        // Strict search finds the text in names and tags; a swapped letter needs the fuzzy method.
        search(list, "olga");
        assertEquals(asList("Olga Smirnova"), titles(list));
        // "ivna" swaps two letters of "ivan", so the strict search finds no match.
        search(list, "ivna");
        assertEquals(asList(), titles(list));
        view(list).searchIcon().performClick();
        PopupMenu methods = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("the search icon opens the search methods", methods);
        // This chooses the third item of the search-method menu. It is checked below to be the
        // fuzzy method once the search has run again.
        methods.getMenu().performIdentifierAction(methods.getMenu().getItem(2).getItemId(), 0);
        // The condition is always false, so this simply runs the looper for the whole 500 ms.
        AppHost.idleUntil(() -> false, Duration.ofMillis(500));
        assertEquals("Fuzzy", methods.getMenu().getItem(2).getTitle());
        assertEquals(asList("Ivan Sidorov"), titles(list));
    }

    @Test
    public void openBXTableSubListReturnsTheSingleChoiceToThePage() throws Exception {
        // markmode and callback "7" make the chosen item come back through CallBackExecute('7',
        // ...).
        ListFragment list = open("openBXTable", "url", LISTS + "departments.json", "markmode", "YES", "callback", "7",
                "bx24ModernStyle", "YES");
        assertTrue(top().isUsingBx24ModernStyle());
        assertEquals(asList("Development", "Management", "Sales"), titles(list));

        // An item's TABLE_URL opens a sub-list; the choice made there closes both lists.
        Page departments = top();
        // The click goes to a row bound fresh by the adapter, which opens the sub-list from that
        // item's TABLE_URL.
        row(list, "Sales").performClick();
        // This waits for a list other than the departments list to come on top, that is, the
        // sub-list.
        ListFragment sales = loaded(departments);
        assertEquals(asList("Ivan Sidorov", "Olga Smirnova"), titles(sales));
        row(sales, "Olga Smirnova").performClick();
        // A later script sent to the page would replace the one being checked, so awaitJs reads
        // the scripts task by task.
        JSONObject chosen = callbackArgument(awaitJs(web, "window.app.CallBackExecute('7'", Duration.ofSeconds(5)));
        assertEquals("3", chosen.getJSONArray("users").getJSONObject(0).getString("ID"));
        assertEquals(1, chosen.getJSONArray("users").length());
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        // Once the choice is made, both lists are gone and the web page is back on top.
        assertTrue(activity.getNavigator().getCurrentPage() instanceof WebViewPage);
    }

    @Test
    public void openTableOkButtonReturnsTheMarkedItems() throws Exception {
        // The TABLE_SETTINGS value begins with "{", so args turns it into a nested object. User
        // "1" is preselected, and "multiple" allows several items to be marked.
        ListFragment list = open("openTable", "TABLE_SETTINGS", new JSONObject().put("markmode", "YES").put("multiple", "YES")
                .put("callback", "9").put("selected", new JSONObject().put("users", new JSONArray().put("1"))).toString(),
                "url", LISTS + "users.json");
        row(list, "Petr Volkov").performClick();
        // The right button confirms the choice. The result holds the preselected user and the
        // newly marked one, in list order.
        top().getRightButton().get().performClick();
        JSONArray users = callbackArgument(awaitJs(web, "window.app.CallBackExecute('9'", Duration.ofSeconds(5))).getJSONArray("users");
        assertEquals(2, users.length());
        assertEquals("Anna Petrova", users.getJSONObject(0).getString("NAME"));
        assertEquals("Petr Volkov", users.getJSONObject(1).getString("NAME"));
    }

    @Test
    public void openUserListIsTheRootPageWithCategoriesAndLetters() throws Exception {
        ListFragment list = open("openUserList", "url", LISTS + "recipients.json");
        // A count of 1 shows the user list replaced the root page rather than being pushed on top
        // of it.
        assertEquals(1, activity.getNavigator().getPageCount());
        List<RadioButton> categories = views(view(list).categorySwitcher(), RadioButton.class);
        assertEquals("Groups", categories.get(0).getText().toString());
        assertEquals(asList("A", "M", "S", "All employees", "Mobile app project", "Sales team"), sectionsAndTitles(list));
        // The second category switches the list to employees, with one letter section for each
        // first initial.
        categories.get(1).performClick();
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        assertEquals(asList("A", "I", "O", "P", "Anna Petrova", "Ivan Sidorov", "Olga Smirnova", "Petr Volkov"), sectionsAndTitles(list));
    }

    @Test
    public void removeTableCacheReloadsOnlyTheListWithThatId() throws Exception {
        ListFragment list = open("openBXTable", "url", LISTS + "users.json", "table_id", "staff");
        AtomicInteger reloads = new AtomicInteger();
        // Counts every reload the fragment emits, so the check can show which removals reached
        // this list.
        list.onReload().subscribe(x -> reloads.incrementAndGet());
        // A removal for a different table_id leaves this list alone.
        AppHost.exec(web, "removeTableCache", args("table_id", "other"));
        assertEquals(0, reloads.get());
        AppHost.exec(web, "removeTableCache", args("table_id", "staff"));
        assertEquals(1, reloads.get());
        // After the reload, the four users are loaded again.
        assertTrue(AppHost.idleUntil(() -> titles(list).size() == 4, Duration.ofSeconds(10)));
    }

    /**
     * Every call starts a new app and resets the shared fields, so each test gets a fresh
     * navigator.
     */
    private ListFragment open(String action, String... keysAndValues) throws Exception {
        activity = AppHost.startApp();
        web = AppHost.currentWebView(activity);
        Page page = top();
        AppHost.exec(web, action, args(keysAndValues));
        return loaded(page);
    }

    /**
     * The key and value pairs must come in an even number, or keysAndValues[i + 1] is out of
     * range. For example, ("url", "x") gives a JSON array with one string, {"url":"x"}, which is
     * the form exec passes on.
     */
    private static String args(String... keysAndValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1].startsWith("{") ? new JSONObject(keysAndValues[i + 1]) : keysAndValues[i + 1]);
        }
        return new JSONArray().put(params.toString()).toString();
    }

    /** The list that came on top of the given page, once its data from the portal is shown. */
    private ListFragment loaded(Page under) {
        // The list must differ from the page below and show at least one item, so a list that has
        // not loaded yet is not taken.
        assertTrue(AppHost.idleUntil(() -> top() != under && top() instanceof ListPage
                && ((ListPage) top()).getFragment().getTotalListItemsSize() > 0, Duration.ofSeconds(10)));
        // This lets pending work, such as section building, finish before the adapter is read.
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        return ((ListPage) top()).getFragment();
    }

    private Page top() {
        return activity.getNavigator().getCurrentPage();
    }

    private static ListFragmentView view(ListFragment list) {
        return list.tryGetView().get();
    }

    private static void search(ListFragment list, String text) {
        view(list).searchTextView().setText(text);
        AppHost.idleUntil(() -> false, Duration.ofMillis(500));
    }

    private static List<String> titles(ListFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            titles.add(list.getListAdapter().getItem(i).title());
        }
        return titles;
    }

    /** The section titles, then the item titles, in the order shown. */
    private static List<String> sectionsAndTitles(ListFragment list) {
        List<String> texts = new ArrayList<>();
        for (Object section : list.getListAdapter().getSections()) texts.add(section.toString());
        texts.addAll(titles(list));
        return texts;
    }

    /** The row of the item with that title, as the list binds it. */
    public static View row(ListFragment list, String title) {
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter bind a new row, which carries that item's click
            // handling.
            if (adapter.getItem(i).title().equals(title)) return adapter.getView(i, null, view(list).listView());
        }
        throw new AssertionError("no row " + title);
    }

    private static JSONObject callbackArgument(String js) throws Exception {
        // For "window.app.CallBackExecute('7', {...});", this takes the text between the first ",
        // " and the last ");" and parses the object.
        return new JSONObject(js.substring(js.indexOf(", ") + 2, js.lastIndexOf(");")));
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Breadth-first search: children are added to the end of the list that the loop is walking
        // through, so every view below the root is visited once.
        List<View> all = new ArrayList<>(asList(root));
        List<T> found = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) found.add(type.cast(all.get(i)));
            if (all.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) all.add(((ViewGroup) all.get(i)).getChildAt(c));
            }
        }
        return found;
    }

    /**
     * Runs the main looper task by task until the page is sent a script that starts with the
     * prefix (later scripts, such as page events, would hide it from AppHost.exec).
     */
    public static String awaitJs(CordovaWebView webView, String prefix, Duration timeout) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + timeout.toMillis();
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < deadline) {
            // Run one task if one is scheduled, otherwise sleep 10 ms. The last script is checked
            // after each step so a later one cannot hide it.
            if (looper.getNextScheduledTaskTime().toMillis() > 0) looper.runToNextTask(); else Thread.sleep(10);
            String js = shadowOf((WebView) webView.getView()).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) return js;
        }
        throw new AssertionError("the page got no " + prefix);
    }
}
