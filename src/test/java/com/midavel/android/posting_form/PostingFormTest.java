/*
 * Checks that a posting form opened through the page's bridge call gives its submit listener a
 * JSON object with the edited text and the original attachments, recipients and extra data. The
 * test starts the app, sends "showPostForm" with settings that hold BBCode text, one attached
 * file, one recipient group, an OK callback id and extra data, then takes the form from the
 * navigator's current page. It types one more character, presses the page's right button and waits
 * for the listener to fire before it inspects the result.
 */
package com.midavel.android.posting_form;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostingFormTest {

    @Test
    public void submittedFormDataCarriesTextAttachmentsAndRecipients() throws Exception {
        // AppHost.startApp gives the running MainActivity, and its current web view is what the
        // bridge call goes to.
        MainActivity activity = AppHost.startApp();
        JSONObject args = new JSONObject()
            .put("message", new JSONObject().put("text", "Hi [B]all[/B] [USER=12]Ann[/USER]"))
            .put("attachedFiles", new JSONArray().put(new JSONObject().put("id", "9").put("name", "plan.pdf")
                .put("type", "pdf").put("url", "/disk/plan.pdf").put("iconUrl", "/icons/pdf.png")))
            .put("recipients", new JSONObject().put("selectedRecipients", new JSONObject()
                .put("U", new JSONArray().put(new JSONObject().put("id", "U1").put("name", "Bob")))))
            .put("okButton", new JSONObject().put("callback", 7))
            .put("extraData", new JSONObject().put("postId", 3));
        // The page's call, as cordova.exec passes it: one argument, the settings as a JSON string.
        AppHost.exec(AppHost.currentWebView(activity), "showPostForm", new JSONArray().put(args.toString()).toString());

        // The call opens the form right away, so the navigator's current page already holds the
        // PostingForm when this line runs.
        PostingForm form = (PostingForm) activity.getNavigator().getCurrentPage().getFragment();
        AtomicReference<JSONObject> submitted = new AtomicReference<>();
        // The listener is set after the form opens and before the submit button is pressed, so the
        // first submitted object is the one the form builds from the edited state.
        form.setOnSubmitListener(submitted::set);
        // Appending to the editor's Editable changes the text the form sends; the expected text
        // below is the input with this one character added.
        form.postContent.getText().append("!");
        // The page's right button is the form's submit button; the result may come on a later pass
        // of the main looper, so the test waits for it.
        form.asPage().getRightButton().get().performClick();

        // idleUntil keeps the looper running until the reference is set or ten seconds pass, and
        // returns false on timeout.
        assertTrue(AppHost.idleUntil(() -> submitted.get() != null, Duration.ofSeconds(10)));
        JSONObject data = submitted.get();
        // The BBCode tags come back unchanged: the form turns them into styles for display and
        // serializes the styles back on submit.
        assertEquals("Hi [B]all[/B] [USER=12]Ann[/USER]!", data.getString("text"));
        // Files that came with JSON go back as they came.
        assertEquals("plan.pdf", data.getJSONArray("attachedFiles").getJSONObject(0).getString("name"));
        // The recipient group key "U" is passed through as given, with its entries left unchanged.
        assertEquals("Bob", data.getJSONObject("selectedRecipients").getJSONArray("U").getJSONObject(0).getString("name"));
        // extraData is echoed back so the page can match the post to its own context.
        assertEquals(3, data.getJSONObject("extraData").getInt("postId"));
    }
}
