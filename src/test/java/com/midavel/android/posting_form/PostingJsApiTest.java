/*
 * Drives the posting form and the native input panel through the same bridge calls the page's
 * JavaScript makes, and reads what goes back to the page as the JavaScript that AppHost records.
 * Arguments go in as a one-element JSON array that holds the settings as a string; the json helper
 * builds such arrays from key/value pairs. Results come back as
 * "window.app.CallBackExecute('<id>', <value>);" strings, which awaitJs waits for by their prefix.
 * Lists and emoticons load from the local portal, reached through the PORTAL base URL.
 */
package com.midavel.android.posting_form;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.lists.ListPage;
import com.midavel.android.posting_form.richedit.RichEditText;
import com.midavel.android.web.WebViewFragment;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static com.midavel.android.lists.ListsJsApiTest.awaitJs;
import static com.midavel.android.lists.ListsJsApiTest.row;
import static com.midavel.android.lists.ListsJsApiTest.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The posting form and the native input panel as the page's JS starts them. */
@RunWith(RobolectricTestRunner.class)
public class PostingJsApiTest {
    /**
     * Loopback base URL of the local portal that serves the recipient list and the emoticon set
     * during tests.
     */
    private static final String PORTAL = "http://127.0.0.1:" + AppHost.PORTAL_PORT + "/mobile/";

    @Test
    public void showPostFormSendsStyledTextWithChosenRecipientsToTheCallback() throws Exception {
        MainActivity activity = AppHost.startApp();
        CordovaWebView web = AppHost.currentWebView(activity);
        JSONObject ivan = new JSONObject().put("ID", "2").put("NAME", "Ivan Sidorov");
        JSONObject args = new JSONObject()
            .put("message", new JSONObject().put("text", "Hello [B]team[/B]"))
            .put("recipients", new JSONObject().put("dataSource", new JSONObject().put("url", PORTAL + "lists/recipients.json"))
                .put("selectedRecipients", new JSONObject().put("users", new JSONArray().put(ivan))))
            .put("smileButton", new JSONObject().put("dataSourceUrl", PORTAL + "emoticons.json"))
            .put("okButton", new JSONObject().put("name", "Publish").put("callback", 7))
            .put("extraData", new JSONObject().put("postId", 3));
        // The settings ask for a recipient list source, one preselected user, an emoticon source
        // and OK callback 7; the form opens right away.
        AppHost.exec(web, "showPostForm", new JSONArray().put(args.toString()).toString());
        PostingForm form = (PostingForm) activity.getNavigator().getCurrentPage().getFragment();
        View view = form.getView();
        // The BBCode bold tags become a style, so the plain editor text holds only the words.
        assertEquals("Hello team", form.postContent.getText().toString());
        // The recipient bar lists the chosen users' NAME values joined by ", ", which the count
        // check below relies on.
        assertEquals("Ivan Sidorov", ((TextView) view.findViewById(R.id.postRecipientList)).getText().toString());

        // The recipients bar opens the portal's list with the given choice marked; one more is added.
        view.findViewById(R.id.postRecipientBar).performClick();
        // Opening the list loads it from the portal, so the test waits until a ListPage is current
        // and has items before it touches any row.
        assertTrue(AppHost.idleUntil(() -> activity.getNavigator().getCurrentPage() instanceof ListPage
            && ((ListPage) activity.getNavigator().getCurrentPage()).getFragment().getTotalListItemsSize() > 0, Duration.ofSeconds(10)));
        ListPage list = (ListPage) activity.getNavigator().getCurrentPage();
        // A condition that is never true just runs the looper for the given time, letting pending
        // layout and callbacks finish.
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        // Clicks the second radio button in the list page before choosing a row; the 300 ms idles
        // around it let each tap settle.
        views(list.getFragment().getView(), RadioButton.class).get(1).performClick();
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        row(list.getFragment(), "Olga Smirnova").performClick();
        // The list's right button confirms the choice and goes back to the form, and the recipient
        // bar is then refreshed.
        list.getRightButton().get().performClick();
        AppHost.idleUntil(() -> false, Duration.ofMillis(500));
        // The preselected user plus the one just added gives two names joined by ", ".
        assertEquals(2, ((TextView) view.findViewById(R.id.postRecipientList)).getText().toString().split(", ").length);

        // The smile button shows the portal's emoticons; a tap types the code at the cursor.
        form.postContent.setSelection(form.postContent.length());
        view.findViewById(R.id.postEmoticonAddButton).performClick();
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
        GridView emoticons = views(view, GridView.class).get(0);
        // The emoticon source serves three entries, and the grid adapter has one item per entry.
        assertEquals(3, emoticons.getAdapter().getCount());
        // A view made straight from the adapter is clicked, which inserts the first emoticon's
        // code.
        emoticons.getAdapter().getView(0, null, emoticons).performClick();

        form.asPage().getRightButton().get().performClick();
        // The submit result goes to the page as JavaScript for callback 7, the id given in
        // okButton.
        String js = awaitJs(web, "window.app.CallBackExecute('7'", Duration.ofSeconds(5));
        // The JSON argument is cut out from after the first ", ", which follows the callback id,
        // up to the closing ");".
        JSONObject sent = new JSONObject(js.substring(js.indexOf(", ") + 2, js.lastIndexOf(");")));
        // The styled text is serialized back to BBCode, and the inserted emoticon code follows the
        // text with a trailing space.
        assertEquals("Hello [B]team[/B] :) ", sent.getString("text"));
        assertEquals(3, sent.getJSONObject("extraData").getInt("postId"));
        JSONArray users = sent.getJSONObject("selectedRecipients").getJSONArray("users");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < users.length(); i++) ids.add(users.getJSONObject(i).getString("ID"));
        // IDs are compared as a set because the order of selected users is not part of what is
        // checked: the preset "2" and the added "3".
        assertEquals(new HashSet<>(asList("2", "3")), ids);
    }

    @Test
    public void nativeInputSendsTypedTextToTheCallbacks() throws Exception {
        MainActivity activity = AppHost.startApp();
        CordovaWebView web = AppHost.currentWebView(activity);
        // The native input panel is part of the web view fragment's layout, found by id inside the
        // current page's view.
        View panel = ((WebViewFragment) activity.getNavigator().getCurrentPage().getFragment()).getView().findViewById(R.id.nativeInput);
        RichEditText field = panel.findViewById(R.id.textField);
        // "action" is the callback for the send button and "callback" is the one for key events;
        // both are ids the page chose.
        AppHost.exec(web, "showInput", json("placeholder", "Message", "button_name", "Go", "action", "11", "callback", "12"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Message", field.getHint().toString());
        assertEquals("Go", ((TextView) panel.findViewById(R.id.textSubmitButton)).getText().toString());

        field.getText().append("hi");
        // Each edit sends an onKeyPress event with the whole current text to the key callback.
        assertEquals("window.app.CallBackExecute('12', {\"event\":\"onKeyPress\",\"text\":\"hi\"});",
            awaitJs(web, "window.app.CallBackExecute('12'", Duration.ofSeconds(3)));
        panel.findViewById(R.id.sendButtonContainer).performClick();
        // The send button container, not only the button, takes the tap and sends the plain text
        // to the action callback.
        assertEquals("window.app.CallBackExecute('11', \"hi\");", awaitJs(web, "window.app.CallBackExecute('11'", Duration.ofSeconds(3)));
        assertEquals("window.app.CallBackExecute('13', \"hi\");",
            AppHost.exec(web, "textPanelAction", json("action", "getText", "params", "{\"callback\":\"13\"}")));

        AppHost.exec(web, "showInputLoading", json("status", "YES"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.progressBar).getVisibility());
        // While loading, the submit button is INVISIBLE rather than GONE, so the panel's layout
        // does not shift.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.textSubmitButton).getVisibility());
        AppHost.exec(web, "showInputLoading", json("status", "NO"));
        assertEquals(View.GONE, panel.findViewById(R.id.progressBar).getVisibility());

        AppHost.exec(web, "clearInput", "[]");
        assertEquals("", field.getText().toString());
        AppHost.exec(web, "hideInput", "[]");
        assertEquals(View.GONE, panel.getVisibility());
        // The show action takes the text as BBCode and shows the panel again after hideInput.
        AppHost.exec(web, "textPanelAction", json("action", "show", "params", "{\"text\":\"[B]x[/B]\"}"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("[B]x[/B]", field.getBBCodeText());
        AppHost.exec(web, "textPanelAction", json("action", "hide"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Builds the argument array the bridge expects from alternating keys and values; for example
     * ("action", "show", "params", "{...}") gives an array holding one string of an object with a
     * string value and a nested object.
     */
    private static String json(String... keysAndValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A value that starts with "{" is parsed as a nested JSONObject, so params reach the
            // bridge as an object and not as an escaped string.
            params.put(keysAndValues[i], keysAndValues[i + 1].startsWith("{") ? new JSONObject(keysAndValues[i + 1]) : keysAndValues[i + 1]);
        }
        // The object is put in as its string form, matching the single string argument that
        // cordova.exec passes.
        return new JSONArray().put(params.toString()).toString();
    }
}
