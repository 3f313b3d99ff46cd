/*
 * Parses in one left-to-right scan, keeping a stack of open pair tags whose bottom is a root that
 * collects the result. Text between brackets goes to the innermost open tag, and each bracketed
 * candidate goes to handleTag, which may push a tag, finish one, add a non-pair tag, or refuse, in
 * which case the bracket becomes text. When the scan ends, tags still open are undone by
 * untagifyTop, so every tag in the result is balanced. Specs must be registered through addSpec
 * before parse is called.
 */
package com.midavel.android.posting_form.bbcode;

import com.googlecode.totallylazy.Option;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.googlecode.totallylazy.Option.none;
import static com.googlecode.totallylazy.Option.some;

/**
 * Turns BBCode into a list of nodes: text (String) and BBTag. Only registered tags are recognised,
 * by name and case-insensitively; anything else, including a tag whose value is not accepted, stays
 * text. Inside a tag with DisableInnerTags.YES only its own closing tag is recognised. A pair tag
 * that is never closed, or is cut short by the closing of an outer tag, is turned back into text.
 */
public class BBParser {
    /**
     * Keyed by the upper-cased name, so a second spec with the same name in any case replaces the
     * first.
     */
    private final Map<String, BBTagSpec> specs = new HashMap<>();

    public void addSpec(BBTagSpec spec) {
        specs.put(key(spec.name), spec);
    }

    public Iterable<Object> parse(String text) {
        Deque<OpenTag> stack = new ArrayDeque<>();
        // The root has no spec and an empty opening text; it is never popped, because the final
        // loop stops at one entry.
        OpenTag root = new OpenTag(null, none(), "");
        stack.push(root);

        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('[', i);
            // The candidate ends at the first ']' after the '[': in "[[B]x" the candidate is
            // "[[B]", which fails, so the first '[' becomes text and the next pass finds [B].
            int close = open < 0 ? -1 : text.indexOf(']', open);
            // With no '[' left, or no ']' after it, the rest of the text is plain.
            if (close < 0) {
                stack.peek().add(text.substring(i));
                break;
            }
            stack.peek().add(text.substring(i, open));
            if (handleTag(text.substring(open, close + 1), stack)) {
                i = close + 1;
            } else {
                // Not a tag: the bracket is text and scanning goes on right after it.
                stack.peek().add("[");
                i = open + 1;
            }
        }

        // Example: "a[B]b" leaves [B] open, and undoing it gives the root the single text node
        // "a[B]b".
        while (stack.size() > 1) {
            untagifyTop(stack);
        }
        return root.children;
    }

    private boolean handleTag(String tagText, Deque<OpenTag> stack) {
        // The text between the brackets, e.g. "COLOR=red" or "/B".
        String content = tagText.substring(1, tagText.length() - 1);
        OpenTag top = stack.peek();
        boolean innerTagsDisabled = top.spec != null && top.spec.disableInnerTags == BBTagSpec.DisableInnerTags.YES;

        if (content.startsWith("/")) {
            BBTagSpec spec = specs.get(key(content.substring(1)));
            // A closing tag stays text when its name is unknown, when it closes a different tag
            // inside one that disables inner tags, or when no tag of that spec is open.
            if (spec == null || (innerTagsDisabled && top.spec != spec) || !isOpen(spec, stack)) {
                return false;
            }
            // Tags opened after the one being closed are undone first, e.g. "[B]x[I]y[/B]" gives a
            // B tag with the single text child "x[I]y".
            while (stack.peek().spec != spec) {
                untagifyTop(stack);
            }
            OpenTag closed = stack.pop();
            // The finished tag becomes a child of the tag that is now innermost.
            stack.peek().add(new BBTag(spec, closed.value, closed.children));
            return true;
        }

        // Inside such a tag every opening tag, even one of the same kind, stays text.
        if (innerTagsDisabled) {
            return false;
        }
        // Only the first '=' splits, so "URL=a=b" has the value "a=b", and "B=" gives an empty
        // value rather than none.
        int eq = content.indexOf('=');
        BBTagSpec spec = specs.get(key(eq < 0 ? content : content.substring(0, eq)));
        Option<String> value = eq < 0 ? Option.<String>none() : some(content.substring(eq + 1));
        if (spec == null || !spec.accepts(value)) {
            return false;
        }
        if (spec.isPair == BBTagSpec.IsPair.YES) {
            // The exact opening text is kept so the tag can be turned back into text if it is
            // never closed.
            stack.push(new OpenTag(spec, value, tagText));
        } else {
            // A non-pair tag is complete at once and gets an empty child list.
            top.add(new BBTag(spec, value, new ArrayList<>()));
        }
        return true;
    }

    private static boolean isOpen(BBTagSpec spec, Deque<OpenTag> stack) {
        // The root, with its null spec, never matches, since spec is never null here.
        for (OpenTag tag : stack) {
            if (tag.spec == spec) return true;
        }
        return false;
    }

    /**
     * Drops the innermost open tag: its opening text and its children go to the enclosing one.
     */
    private static void untagifyTop(Deque<OpenTag> stack) {
        OpenTag tag = stack.pop();
        OpenTag parent = stack.peek();
        parent.add(tag.openingText);
        for (Object child : tag.children) {
            parent.add(child);
        }
    }

    private static String key(String name) {
        // Locale.ENGLISH keeps the upper-casing of tag names the same under every device locale.
        return name.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The text of the nodes with every tag left out, e.g. "a[B]b[/B]" gives "ab".
     */
    public static String untagifySequence(Iterable<Object> nodes) {
        StringBuilder text = new StringBuilder();
        for (Object node : nodes) {
            if (node instanceof BBTag) {
                text.append(untagifySequence(((BBTag) node).children));
            } else {
                text.append(node);
            }
        }
        return text.toString();
    }

    private static class OpenTag {
        final BBTagSpec spec;
        final Option<String> value;
        final String openingText;
        /**
         * Text nodes and finished BBTags, in document order.
         */
        final List<Object> children = new ArrayList<>();

        OpenTag(BBTagSpec spec, Option<String> value, String openingText) {
            this.spec = spec;
            this.value = value;
            this.openingText = openingText;
        }

        /**
         * Adjacent text is kept as one node.
         */
        void add(Object node) {
            int last = children.size() - 1;
            if (node instanceof String) {
                // Empty strings are dropped, such as the gap between two adjacent tags.
                if (((String) node).isEmpty()) return;
                if (last >= 0 && children.get(last) instanceof String) {
                    // e.g. "a" followed by "[" becomes the one node "a[".
                    children.set(last, children.get(last) + (String) node);
                    return;
                }
            }
            children.add(node);
        }
    }
}
