/*
 * Checks the rich editor's conversion between BBCode and styled spans and its text-selection style
 * menu. Each test starts from a fresh activity and a RichEditText that knows the default tags,
 * plus an attachment list that holds one local file whose id the file tag can resolve. roundTrip
 * parses BBCode into spans, sets it as the editor text and serializes it again, so a tag kept
 * through a round trip was both recognized and written back. styled reads which characters a style
 * covers, so checks can be made without depending on how spans are split.
 */
package com.midavel.android.posting_form.richedit;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.midavel.android.R;
import com.midavel.android.posting_form.Attachment;
import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.richedit.styles.BoldStyle;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.posting_form.richedit.styles.ItalicStyle;
import com.googlecode.totallylazy.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RichEditTextTest {

    private Activity activity;
    private RichEditText edit;

    @Before
    public void setUp() {
        // A plain Activity built by Robolectric is context enough for the editor and the
        // attachment views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Attachments attachments = new Attachments(activity);
        // The attachment list gets a view inside a throwaway FrameLayout before any file is added.
        attachments.createView(new FrameLayout(activity));
        Uri file = Uri.parse("file:///sdcard/doc.pdf");
        // The id "f7" is the one the [DISK FILE ID=f7] tag refers to; an id that is not in this
        // list stays literal text.
        attachments.add(Attachment.fromLocalFile(file, "doc.pdf", file, Attachment.ThumbnailType.ICON, "f7"));
        edit = new RichEditText(activity);
        // The two empty options leave out whatever those arguments provide; only the default tags
        // and the attachments are set.
        edit.addDefaultBBTags(attachments, Option.none(), Option.none());
    }

    private String roundTrip(String bbCode) {
        edit.setText(edit.bbCodeToSpans(bbCode));
        return edit.getBBCodeText();
    }

    /** The characters covered by spans of the given style, in order. */
    private static String styled(Spanned text, Class<?> style) {
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.getSpans(i, i + 1, style).length > 0) chars.append(text.charAt(i));
        }
        return chars.toString();
    }

    @Test
    public void bbCodeKeepsTextAndStylesThroughSpans() {
        String bbCode = "a [B]bold [I]both[/I][/B] [COLOR=#ff8000]hot[/COLOR] [URL=http://x.org/]site[/URL]"
            + " [USER=12]Ann Lee[/USER] [DISK FILE ID=f7] [QUOTE]q[/QUOTE]end";
        // Every tag in the string survives: nested bold and italic, color, URL, user mention, file
        // reference and quote.
        assertEquals(bbCode, roundTrip(bbCode));
        // The file tag shows the file name; block tags get newlines that do not go back into BBCode.
        assertEquals("a bold both hot site Ann Lee doc.pdf \nq\nend", edit.getText().toString());
        // Italic nested inside bold still counts as bold, so the bold run covers both words.
        assertEquals("bold both", styled(edit.getText(), BoldStyle.class));
    }

    @Test
    public void overlappingSpansBecomeNestedTagsWithTheSameStyles() {
        edit.setText("abcdefgh");
        // Bold over "abcde" and italic over "defgh" overlap on "de" without either one containing
        // the other.
        edit.getText().setSpan(new BoldStyle(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.getText().setSpan(new ItalicStyle(), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tags that did not nest would be left as text by the parser and lose their styles.
        String bbCode = edit.getBBCodeText();
        Spanned spans = edit.bbCodeToSpans(bbCode);
        // Parsing the serialized text gives back the same characters, so no tag was left behind as
        // literal text.
        assertEquals("abcdefgh", spans.toString());
        assertEquals("abcde", styled(spans, BoldStyle.class));
        assertEquals("defgh", styled(spans, ItalicStyle.class));
    }

    @Test
    public void tagWithBadValueStaysText() {
        String bbCode = "[COLOR=notacolor]x[/COLOR] [SIZE=big]y[/SIZE] [USER=]z[/USER] [DISK FILE ID=999]";
        // Each tag has a value the editor refuses (not a color, not a size, an empty user, an
        // unknown file), so the text comes back unchanged.
        assertEquals(bbCode, roundTrip(bbCode));
        assertEquals(bbCode, edit.getText().toString());
        // CloneableStyle is used as the common type to show that no style of any kind was applied.
        assertEquals(0, edit.getText().getSpans(0, edit.length(), CloneableStyle.class).length);
    }

    @Test
    public void styleMenuItemTogglesStyleOfSelection() {
        edit.setText("one two");
        // Selects "two", characters 4 to 7 of "one two".
        edit.setSelection(4, 7);
        ActionMode.Callback callback = edit.getCustomSelectionActionModeCallback();
        Menu menu = new PopupMenu(activity, edit).getMenu();
        // The mode argument is null because the callback only works on the menu and the editor's
        // selection.
        callback.onCreateActionMode(null, menu);
        // The callback adds four style items to the menu.
        assertEquals(4, menu.size());
        MenuItem bold = menu.findItem(R.id.actionBold);

        assertTrue(callback.onActionItemClicked(null, bold));
        assertEquals("one [B]two[/B]", edit.getBBCodeText());
        // onPrepareActionMode updates the check marks from the styles on the selection: bold is
        // now on and italic is not.
        callback.onPrepareActionMode(null, menu);
        assertTrue(bold.isChecked());
        assertFalse(menu.findItem(R.id.actionItalic).isChecked());

        assertTrue(callback.onActionItemClicked(null, menu.findItem(R.id.actionStrikethrough)));
        // A second click on bold removes it, so only the strikethrough stays on the selection.
        assertTrue(callback.onActionItemClicked(null, bold));
        assertEquals("one [S]two[/S]", edit.getBBCodeText());
    }
}
