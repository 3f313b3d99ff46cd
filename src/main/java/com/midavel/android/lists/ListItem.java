/*
 * Holds one list row's data (category, title, tags, icon sources, section and selection flags) and
 * builds the highlighted title and description text that the row shows. The description is the
 * tags joined with a comma and a space. Search matches arrive through setSearchMatches as
 * character ranges. Each text is built on first request and kept until a setter that affects it
 * clears it, so tags and matches must be changed through these methods for the shown text to stay
 * current. Highlighting paints a background colour over every matched range.
 */
package com.midavel.android.lists;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.midavel.android.text.TextRange;
import com.midavel.tools.functional.Cached;
import com.midavel.tools.misc.Colors;
import com.google.common.collect.Iterables;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ListItem {
    private static final String TAG_SEPARATOR = ", ";
    private final Category category;
    private final String title;
    /**
     * Kept in insertion order, because tag matches refer to a tag by its index in this list.
     */
    private final List<String> tags = new ArrayList<>();
    private Option<Uri> iconUri = Option.none();
    private Option<Integer> iconResourceId = Option.none();
    private Option<Bitmap> iconBitmap = Option.none();
    private boolean isTopmost = false;
    private Option<ListSection> section = Option.none();
    private boolean showFollowLinkIcon = false;
    private boolean isSelected = false;
    /**
     * Built from title and titleMatches, and cleared whenever the title matches change.
     */
    private final Cached<Spanned> titleSpanned = new Cached<>(() -> createTitleSpanned());
    /**
     * Built from tags and tagMatches, and cleared by every tag setter and by the two-argument
     * match setter.
     */
    private final Cached<Spanned> descriptionSpanned = new Cached<>(() -> createDescriptionSpanned());
    private Iterable<TextRange> titleMatches = Collections.emptyList();
    /**
     * Each pair holds an index into tags and the ranges matched inside that one tag, counted from
     * the start of that tag.
     */
    private Iterable<Pair<Integer, Iterable<TextRange>>> tagMatches = Collections.emptyList();

    public ListItem(Category category, String title) {
        this.category = category;
        this.title = title;
    }

    public Category category() {return this.category;}

    public String title() {
        return title;
    }

    /**
     * Returns the live list; adding to it directly does not clear the cached description the way
     * addTag and setTags do.
     */
    public List<String> tags() {
        return this.tags;
    }

    public ListItem addTag(String tag) {
        tags.add(tag);
        descriptionSpanned.clear();
        return this;
    }

    public ListItem setTags(Iterable<String> tags) {
        this.tags.clear();
        Iterables.addAll(this.tags, tags);
        descriptionSpanned.clear();
        return this;
    }

    /**
     * Works like the Iterable overload; calling it with no arguments leaves the item with no tags
     * and an empty description.
     */
    public ListItem setTags(String... tags) {
        this.tags.clear();
        Iterables.addAll(this.tags, Sequences.sequence(tags));
        descriptionSpanned.clear();
        return this;
    }

    public Option<Uri> iconUri() {
        return iconUri;
    }

    public ListItem setIconUri(Option<Uri> iconUri) {
        this.iconUri = iconUri;
        return this;
    }

    public Option<Integer> iconResourceId() {
        return iconResourceId;
    }

    public ListItem setIconResourceId(Option<Integer> iconResourceId) {
        this.iconResourceId = iconResourceId;
        return this;
    }

    public Option<Bitmap> iconBitmap() {
        return iconBitmap;
    }

    public ListItem setIconBitmap(Option<Bitmap> iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    public boolean isTopmost() {
        return isTopmost;
    }

    public ListItem setIsTopmost(boolean isTopmost) {
        this.isTopmost = isTopmost;
        return this;
    }

    public Option<ListSection> section() {
        return section;
    }

    public void setSection(Option<ListSection> section) {
        this.section = section;
    }

    public boolean showFollowLinkIcon() {
        return showFollowLinkIcon;
    }

    public void setShowFollowLinkIcon(boolean value) {
        showFollowLinkIcon = value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    void setSearchMatches(Iterable<TextRange> titleMatches, Iterable<Pair<Integer, Iterable<TextRange>>> tagMatches) {
        this.titleMatches = titleMatches;
        this.tagMatches = tagMatches;
        titleSpanned.clear();
        descriptionSpanned.clear();
    }

    /**
     * Updates only the title highlighting, so any tag matches set earlier stay in effect.
     */
    void setSearchMatches(Iterable<TextRange> titleMatches) {
        this.titleMatches = titleMatches;
        titleSpanned.clear();
    }

    Spanned titleSpanned() {
        return titleSpanned.get();
    }

    Spanned descriptionSpanned() {
        return descriptionSpanned.get();
    }

    final Spanned createTitleSpanned() {
        SpannableStringBuilder res = new SpannableStringBuilder(title);
        for (TextRange match : titleMatches) {
            mark(res, match.start, match.end);
        }
        return res;
    }

    final Spanned createDescriptionSpanned() {
        // Holds the starting offset of each tag in the joined string. Example: tags red and blue
        // join to "red, blue"; the loop stores 0 for red, then adds 2 for the separator and 3 for
        // red, and stores 5 for blue, which is where blue begins.
        int[] tagOffsets = new int[tags.size()];

        for (int i = 0, offset = 0; i < tagOffsets.length; i++) {
            tagOffsets[i] = offset;
            offset += TAG_SEPARATOR.length();
            offset += tags.get(i).length();
        }

        SpannableStringBuilder res = new SpannableStringBuilder(StringUtils.join(tags, TAG_SEPARATOR));
        for (Pair<Integer, Iterable<TextRange>> it : tagMatches) {
            int tagIndex = it.first();
            // In the example above, a range 0..2 in tag 1 becomes 5..7 in the joined text; a tag
            // index at or above the tag count makes this array lookup throw.
            int tagOffset = tagOffsets[tagIndex];
            for (TextRange textRange : it.second()) {
                mark(res, textRange.start + tagOffset, textRange.end + tagOffset);
            }
        }

        return res;
    }

    private void mark(final Spannable spannable, int start, int end) {
        // Exclusive-exclusive spans do not grow when text is inserted right at either edge.
        BackgroundColorSpan span = new BackgroundColorSpan(Colors.Moccasin.value);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnClickListener {
        void onClick(ListItem item);
    }

}
