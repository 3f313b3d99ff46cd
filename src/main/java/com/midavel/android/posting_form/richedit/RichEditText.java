/*
 * Extends EditText into a rich editor whose styling lives in spans and is converted to and from
 * BBCode. Callers register tag specs with registerBBTag (addDefaultBBTags registers the standard
 * set). bbCodeToSpans then parses BBCode into spanned text through the span factories, and
 * getBBCodeText walks the current text, splits overlapping styles into nested pieces and writes
 * matching opening and closing tags. Two text watchers run on every edit: one marks
 * single-character deletions before the change; the other afterwards removes styles nested inside
 * tags that forbid inner tags and, for a marked deletion at the end of a word in a mention,
 * removes that whole word. A selection action menu toggles bold, italic, underline and
 * strikethrough through applyStyle, and every selection change is posted on the events herald.
 */
package com.midavel.android.posting_form.richedit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.midavel.android.R;
import com.midavel.android.events.Herald;
import com.midavel.android.posting_form.Attachments;
import com.midavel.android.posting_form.DiskFileStyle;
import com.midavel.android.posting_form.bbcode.BBParser;
import com.midavel.android.posting_form.bbcode.BBTag;
import com.midavel.android.posting_form.bbcode.BBTagSpanFactory;
import com.midavel.android.posting_form.bbcode.BBTagSpec;
import com.midavel.android.posting_form.richedit.styles.BackgroundColorStyle;
import com.midavel.android.posting_form.richedit.styles.BoldStyle;
import com.midavel.android.posting_form.richedit.styles.CloneableStyle;
import com.midavel.android.posting_form.richedit.styles.CodeStyle;
import com.midavel.android.posting_form.richedit.styles.ColorStyle;
import com.midavel.android.posting_form.richedit.styles.FontNameStyle;
import com.midavel.android.posting_form.richedit.styles.FontSizeStyle;
import com.midavel.android.posting_form.richedit.styles.ItalicStyle;
import com.midavel.android.posting_form.richedit.styles.MentionStyle;
import com.midavel.android.posting_form.richedit.styles.MonospaceStyle;
import com.midavel.android.posting_form.richedit.styles.QuoteStyle;
import com.midavel.android.posting_form.richedit.styles.StrikethroughStyle;
import com.midavel.android.posting_form.richedit.styles.UnderlineStyle;
import com.midavel.android.posting_form.richedit.styles.UrlStyle;
import com.midavel.android.text.IntervalTree;
import com.midavel.android.text.TextRange;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Functions;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.numbers.Numbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.midavel.android.posting_form.bbcode.BBParser.untagifySequence;
import static com.midavel.android.text.FluentTextWatcher.textWatcher;
import static com.googlecode.totallylazy.Functions.function;
import static com.googlecode.totallylazy.Option.none;
import static com.googlecode.totallylazy.Option.option;
import static com.googlecode.totallylazy.Option.some;
import static com.googlecode.totallylazy.Sequences.sequence;

public class RichEditText extends EditText {

    /**
     * Bus on which onSelectionChanged posts a SelectionChange for every cursor or selection move.
     */
    public final Herald events = new Herald();
    /**
     * Maps an action-menu item id to the style prototypes it toggles; init fills it for the four
     * basic styles. The prototypes are only cloned or used for their class, never attached to the
     * text themselves.
     */
    final Multimap<Integer, CloneableStyle> stylePrototypeByMenuItemId = HashMultimap.create();

    /**
     * Registration tables filled by registerBBTag: per spec, the factory that creates spans when
     * parsing BBCode.
     */
    private final Map<BBTagSpec, BBTagSpanFactory> spanFactories = new HashMap<>();
    /**
     * Per non-pair spec, the function giving the text shown in place of the tag, such as an
     * attachment's filename.
     */
    private final Map<BBTagSpec, Callable1<BBTag, String>> nonPairTagConvertors = new HashMap<>();
    /**
     * Reverse lookup from a style class to its spec; a span whose class is absent here is ignored
     * when writing BBCode.
     */
    private final Map<Class, BBTagSpec> specsByStyleClass = new HashMap<>();
    /**
     * Per style class, how a span of that class is written back as an opening or closing tag.
     */
    private final Map<Class, StyleToBBTagConverter> spanToBbtagConvertors = new HashMap<>();
    private final BBParser bbParser = new BBParser();
    /**
     * Set by the before-change watcher when an edit removes one character right after a non-space
     * character at a collapsed cursor; read and cleared by the after-change watcher to trigger
     * whole-word mention deletion.
     */
    private volatile boolean deleteSpan = false;
    /**
     * While true, window focus changes bypass EditText's own handling.
     */
    boolean skipNextOnWindowFocusChanged = false;
    /**
     * When set, receives every pre-IME key event instead of the superclass; see onKeyPreIme.
     */
    private KeyPreImeChange keyPreImeChangeListener;
    /**
     * Runs before each change, while the selection still describes the cursor as it was before the
     * edit.
     */
    private final TextWatcher deleteButtonWatcher = textWatcher()
        .onBeforeChange((s, start, count, after) -> {
            handleDeleteButton(s, start, count, after);
        });
    /**
     * Runs after each change to enforce the tag nesting rules and finish mention deletions.
     */
    private final TextWatcher stripSpansWatcher = textWatcher()
        .onAfterChange(s -> {
            stripSpansWhereDisallowed(s);
        });

    /**
     * Registers one tag kind in both directions. The parser learns the spec, bbCodeToSpans uses
     * the span factory and the optional non-pair text converter, and getBBCodeText uses the style
     * class to find the spec and converter for writing back. Registering a second spec for the
     * same style class replaces the class mappings, so only the last spec is used when writing
     * BBCode.
     */
    public <Style extends CloneableStyle> void registerBBTag(
        BBTagSpec spec,
        BBTagSpanFactory spanFactory,
        Option<Callable1<BBTag, String>> nonPairTagConverter,
        Class<Style> spanClass,
        StyleToBBTagConverter<Style> spanToBBCodeConverter
    ) {
        bbParser.addSpec(spec);
        spanFactories.put(spec, spanFactory);
        // Only non-pair tags need a converter; pair tags take their text from their children.
        if (nonPairTagConverter.isDefined()) {
            nonPairTagConvertors.put(spec, nonPairTagConverter.get());
        }
        specsByStyleClass.put(spanClass, spec);
        spanToBbtagConvertors.put(spanClass, spanToBBCodeConverter);
    }

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Event posted on events with the new selection bounds from onSelectionChanged.
     */
    public static class SelectionChange {
        public final int start;
        public final int end;

        public SelectionChange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Shared by all constructors. Both watchers are attached here; stripSpansWhereDisallowed also
     * detaches and re-attaches them in this same order around its mention rewrite.
     */
    private void init() {
        addTextChangedListener(deleteButtonWatcher);

        addTextChangedListener(stripSpansWatcher);

        setMovementMethod(MovementMethodForClickableSpans.getInstance());

        stylePrototypeByMenuItemId.put(R.id.actionBold, new BoldStyle());
        stylePrototypeByMenuItemId.put(R.id.actionItalic, new ItalicStyle());
        stylePrototypeByMenuItemId.put(R.id.actionUnderline, new UnderlineStyle());
        stylePrototypeByMenuItemId.put(R.id.actionStrikethrough, new StrikethroughStyle());

        // Replaces the text selection menu with the rich edit actions; each item's checked state
        // mirrors whether the selection already carries that style.
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                new MenuInflater(getContext()).inflate(R.menu.rich_edit_actions, menu);
                updateStyleMenuItems(menu);
                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                updateStyleMenuItems(menu);
                return true;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // An item id with no prototype falls through and returns false, leaving the click
                // to the system.
                for (CloneableStyle style : stylePrototypeByMenuItemId.get(item.getItemId())) {
                    if (style != null) {
                        toggleStyle(style);
                        return true;
                    }
                }
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
            setCustomSelectionActionModeCallback(actionModeCallback);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // If this runs from the superclass constructor, events is still null, because field
        // initializers run only after the superclass constructor returns.
        if (events != null) {
            events.post(new SelectionChange(selStart, selEnd));
        }
    }

    /**
     * count - after == 1 means the edit removes one more character than it inserts, as a backspace
     * does. Example: with the cursor at 5 in "John Smith" the character at 4 is a space, so no
     * flag is set; with the cursor at 10 the character at 9 is 'h', so the flag is set. A flag
     * that is already set stays set until the after-change watcher clears it.
     */
    final void handleDeleteButton(CharSequence s, int start, int count, int after) {
        if (count - after == 1 && !deleteSpan && getSelectionStart() == getSelectionEnd() && getSelectionStart() > 0 &&
            s.charAt(getSelectionStart() - 1) != ' ') {
            deleteSpan = true;
        }

    }

    /**
     * While skipNextOnWindowFocusChanged is true, the superclass never sees focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!skipNextOnWindowFocusChanged) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Checks an item when any span of its prototype's class overlaps the current selection, and
     * unchecks it otherwise.
     */
    final void updateStyleMenuItems(Menu menu) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            for (CloneableStyle style : stylePrototypeByMenuItemId.get(item.getItemId())) {
                if (style != null) {
                    CloneableStyle[] selectionStyles = getText().getSpans(getSelectionStart(), getSelectionEnd(), style.getClass());
                    item.setChecked(selectionStyles.length > 0);
                }
            }
        }
    }

    /**
     * Toggles the prototype's style over the current selection of this view's own text.
     */
    final void toggleStyle(CloneableStyle stylePrototype) {
        toggleStyle(stylePrototype, getText(), getSelectionRange());
    }

    /**
     * SET always leaves the range styled; TOGGLE removes the style when the range is already fully
     * covered.
     */
    public enum StyleApplyMethod { SET, TOGGLE }

    public void toggleStyle(CloneableStyle stylePrototype, Spannable text, TextRange applyRange) {
        applyStyle(stylePrototype, text, applyRange, StyleApplyMethod.TOGGLE);
    }

    /**
     * Merges the new style with every same-class span overlapping the range. All those spans are
     * removed and replaced either by one span across the union of their ranges and applyRange, or,
     * when unstyling, by the parts of that union outside applyRange. Example: bold on 2..8, toggle
     * 4..6: every character is styled, the union is 2..8, and bold is set back on what remains
     * after removing 4..6. Toggle 6..12 instead: characters 8..11 are unstyled, so one bold span
     * covers 2..12.
     */
    public void applyStyle(CloneableStyle stylePrototype, Spannable text, TextRange applyRange, StyleApplyMethod applyMethod) {

        CloneableStyle[] existingStylesOfSameType = text.getSpans(
            applyRange.start,
            applyRange.end,
            stylePrototype.getClass()
        );

        if (existingStylesOfSameType.length > 0) {
            Collection<TextRange> existingStylesRanges = sequence(existingStylesOfSameType)
                .map(span -> new TextRange(text.getSpanStart(span), text.getSpanEnd(span)))
                .toList();

            // One flag per character of applyRange, set when any existing span contains that
            // position.
            Boolean[] characterIsStyled = new Boolean[applyRange.length()];
            Arrays.fill(characterIsStyled, false);
            for (TextRange existingRange : existingStylesRanges) {
                for (int i = applyRange.start; i < applyRange.end; ++i) {
                    if (existingRange.contains(i)) {
                        characterIsStyled[i - applyRange.start] = true;
                    }
                }
            }

            // Existing spans are removed before re-adding, so overlapping spans of the same class
            // never stack.
            for (CloneableStyle span : existingStylesOfSameType) {
                text.removeSpan(span);
            }

            // An empty applyRange gives an empty array, which folds to true.
            boolean selectionIsFullyStyled = sequence(characterIsStyled)
                .fold(true, Functions.and);

            // Starts from applyRange so that the result covers it as well as every existing span.
            TextRange stylingRange = sequence(existingStylesRanges)
                .fold(applyRange, TextRange::union);

            final boolean doUnstyle = selectionIsFullyStyled && applyMethod == StyleApplyMethod.TOGGLE;

            Sequence<TextRange> ranges = doUnstyle
                ? stylingRange.subtract(applyRange)
                : sequence(stylingRange);
            for (TextRange range : ranges) {
                text.setSpan(
                    stylePrototype.cloneStyle(),
                    range.start,
                    range.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        } else {
            // No same-class span overlaps, so the style is simply added over the range.
            text.setSpan(
                stylePrototype.cloneStyle(),
                applyRange.start,
                applyRange.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    /**
     * Replaces the selection with the text, or inserts it at the cursor. The bounds are clamped at
     * 0 because they are -1 when the view has no selection, and they are ordered because the start
     * may come after the end.
     */
    public void insertText(CharSequence text) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(
            Math.min(start, end),
            Math.max(start, end),
            text,
            0,
            text.length()
        );
    }

    /**
     * Inserts like insertText, then applies each style with SET over exactly the inserted
     * characters, so an overlapping same-class span is merged with it into one.
     */
    public void insertTextWithStyles(CharSequence text, Iterable<CloneableStyle> styles) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        int begin = Math.min(start, end);
        int finish = Math.max(start, end);
        getText().replace(begin, finish, text);
        for (CloneableStyle style : styles) {
            applyStyle(
                style,
                getText(),
                new TextRange(begin, begin + text.length()),
                StyleApplyMethod.SET
            );
        }

    }

    private TextRange getSelectionRange() {
        return new TextRange(getSelectionStart(), getSelectionEnd());
    }

    /**
     * Runs after every edit. Spans of tags whose spec has DisableInnerTags.YES (URL and CODE among
     * the defaults) are collected into an interval tree, and any other span lying wholly inside
     * one of them is removed.
     */
    final void stripSpansWhereDisallowed(Spannable spannable) {
        List<SpanRange> allSpans = sequence(spannable.getSpans(0, spannable.length(), Object.class))
            .map(SpanRange.fromSpan(spannable))
            .toList();

        Set<StyleRange> hostileStyleRanges = sequence(allSpans)
            .filter(u -> u.span instanceof CloneableStyle)
            .map(u -> new StyleRange(u.start, u.end, (CloneableStyle) u.span))
            .filter(u ->
                specsByStyleClass.containsKey(u.style.getClass()) &&
                specsByStyleClass.get(u.style.getClass()).disableInnerTags == BBTagSpec.DisableInnerTags.YES
            )
            .toSet();

        IntervalTree<StyleRange> hostileRangeTree = new IntervalTree<>(hostileStyleRanges);

        // Spans that the tree finds by their own range are not checked, which keeps each hostile
        // span itself.
        List<SpanRange> theRest = sequence(allSpans)
            .filter(u -> !hostileRangeTree.find(u).isDefined())
            .toList();

        for (SpanRange spanToCheck : theRest) {
            // Only the single intersecting hostile range returned here is tested for containment.
            Option<StyleRange> containedUnder = hostileRangeTree.findIntersection(spanToCheck);
            if (
                containedUnder.isDefined() &&
                containedUnder.get().contains(spanToCheck)
            ) {
                spannable.removeSpan(spanToCheck.span);
            }
        }

        // A deletion inside a mention removes the whole word before the cursor
        if (deleteSpan) {
            // Cleared before the replace below, so no further word is deleted for this flag.
            deleteSpan = false;
            // The cursor is read after the change, so it sits where the deleted character was.
            int position = getSelectionStart();
            SpanRange mention = sequence(spannable.getSpans(0, spannable.length(), MentionStyle.class))
                .map(SpanRange.fromSpan(spannable))
                .find(x -> x.include(position))
                .getOrNull();
            if (mention != null) {
                // Acts only when the cursor is at the mention's end or just before a space inside
                // it, that is, at the end of a word. Example: mention "John Smith" loses its last
                // 'h', leaving "John Smit" with the cursor at 9. 9 equals the length and the last
                // space before it is at 4, so characters 5..9 are deleted and the trimmed "John"
                // replaces the mention text.
                int relativePosition = position - mention.start;
                String check = spannable.subSequence(mention.start, mention.end).toString();
                if (relativePosition == check.length() ||
                    check.charAt(relativePosition) == ' ') {
                    CharSequence before = check.substring(0, relativePosition);
                    int positionLastSpace =
                        before.toString().lastIndexOf(" ") != -1 ?
                            before.toString().lastIndexOf(" ") + 1 : 0;
                    // Both watchers are detached during the rewrite so it neither sets deleteSpan
                    // again nor re-enters this method; they are re-added afterwards in the same
                    // order as in init.
                    removeTextChangedListener(deleteButtonWatcher);
                    removeTextChangedListener(stripSpansWatcher);
                    ((Editable) spannable).replace(
                        mention.start,
                        mention.end,
                        Editable.Factory.getInstance().newEditable(
                            check
                        ).delete(positionLastSpace, relativePosition).toString().trim()
                    );
                    addTextChangedListener(deleteButtonWatcher);
                    addTextChangedListener(stripSpansWatcher);
                }
            }
        }
    }

    /**
     * Splits partially overlapping style ranges so that any two resulting ranges are either nested
     * or disjoint, as BBCode tags require. Equal ranges share one set of styles, and the result is
     * flattened back to one StyleRange per style.
     */
    private Sequence<StyleRange> resolveOverlappingRanges(Iterable<StyleRange> styleRanges) {
        IntervalTree<StyleSetRange> resolved = new IntervalTree<>();

        for (StyleRange styleRange : styleRanges) {
            StyleSetRange styleRangeToAdd = new StyleSetRange(styleRange.start, styleRange.end);
            styleRangeToAdd.styles.add(styleRange.style);

            addRangeResolvingOverlapping(styleRangeToAdd, resolved);
        }

        return sequence(resolved.collectIntervals())
            .map(x -> sequence(x.styles).map(s -> new StyleRange(x.start, x.end, s)))
            .fold(sequence(), (acc, item) -> acc.join(item));
    }

    /**
     * Inserts a range into the tree. Each stored range that it only partly overlaps is removed,
     * split into the part inside the new range and the part outside it, and both parts are
     * re-inserted recursively. Example: bold 0..6 is stored and italic 4..10 is added; bold is
     * replaced by bold 4..6 and bold 0..4, leaving bold 4..6 nested in italic 4..10.
     */
    private void addRangeResolvingOverlapping(StyleSetRange styleRangeToAdd, IntervalTree<StyleSetRange> output) {
        List<StyleSetRange> overlappedByNewRange = sequence(output.findIntersections(styleRangeToAdd))
            .filter(u -> ! (
                styleRangeToAdd.contains(u) ||
                u.contains(styleRangeToAdd)
            ))
            .toList();

        // A stored range with exactly the same bounds absorbs the new styles instead of gaining a
        // duplicate node.
        StyleSetRange equalsToStyleRangeToAdd =
            output.find(styleRangeToAdd).getOrElse(new StyleSetRange(styleRangeToAdd.start, styleRangeToAdd.end));
        equalsToStyleRangeToAdd.styles.addAll(styleRangeToAdd.styles);
        output.add(equalsToStyleRangeToAdd);

        for (StyleSetRange overlappedRange : overlappedByNewRange) {
            output.remove(overlappedRange);
            TextRange overlappingPartRange = overlappedRange.intersection(styleRangeToAdd).get();
            StyleSetRange overlappingPart = new StyleSetRange(
                overlappingPartRange.start,
                overlappingPartRange.end,
                overlappedRange.cloneStyles()
            );
            // A partial overlap leaves exactly one piece of the old range outside the new one, so
            // the first piece is the only one.
            TextRange nonOverlappingPartRange = overlappedRange.subtract(styleRangeToAdd).iterator().next();
            StyleSetRange nonOverlappingPart = new StyleSetRange(
                nonOverlappingPartRange.start,
                nonOverlappingPartRange.end,
                overlappedRange.cloneStyles()
            );
            addRangeResolvingOverlapping(overlappingPart, output);
            addRangeResolvingOverlapping(nonOverlappingPart, output);
        }
    }

    /**
     * Serializes the current text and spans to BBCode; see spansToBBCode.
     */
    public String getBBCodeText() {
        return spansToBBCode(getText());
    }

    /**
     * Walks every position from 0 to the text length inclusive. At each position it closes the
     * opened ranges that end there, innermost first, then opens the ranges that start there, outer
     * before inner. It then copies the character unless it is a synthesized newline or lies under
     * a non-pair tag. Only spans whose class is registered are written.
     */
    private String spansToBBCode(Spanned spannable) {
        StringBuilder bb = new StringBuilder();
        // The longest ranges go into the resolver first.
        List<StyleRange> rawRanges = sequence(spannable.getSpans(0, spannable.length(), Object.class))
            .filter(x -> specsByStyleClass.containsKey(x.getClass()))
            .map(u -> (CloneableStyle)u)
            .map(u -> new StyleRange(spannable.getSpanStart(u), spannable.getSpanEnd(u), u))
            .toSortedList((a, b) -> Numbers.compare(b.length(), a.length()));

        // Sorted by start, and for equal starts by the later end first, so outer tags open before
        // the tags nested in them.
        List<StyleRange> properRanges = resolveOverlappingRanges(rawRanges)
            .toSortedList((a, b) -> a.start != b.start ? Integer.compare(a.start, b.start) : Integer.compare(b.end, a.end));

        ArrayList<StyleRange> openedStyles = new ArrayList<>();

        for(int i = 0; i <= spannable.length(); ++i) {
            // Iterates a reversed copy, so removing from openedStyles inside the loop is allowed
            // and the most recently opened range closes first. The extra pass at i == length
            // closes whatever is still open.
            for (StyleRange span : sequence(openedStyles).reverse().toList()) {
                if (i == span.end || i == spannable.length()) {
                    openedStyles.remove(span);
                    Class spanClass = span.style.getClass();
                    BBTagSpec spec = specsByStyleClass.get(spanClass);
                    // Non-pair tags get no closing tag; the opening conversion alone writes them.
                    if (spec.isPair == BBTagSpec.IsPair.YES) {
                        StyleToBBTagConverter<CloneableStyle> spanToBBTagConvertor = spanToBbtagConvertors.get(spanClass);
                        bb.append(spanToBBTagConvertor.convert(span.style, StyleToBBTagConverter.IsOpen.NO, spec));
                    }
                }
            }

            for (StyleRange styleRange : properRanges) {
                Class spanClass = styleRange.style.getClass();
                StyleToBBTagConverter<CloneableStyle> spanToBBTagConvertor = spanToBbtagConvertors.get(spanClass);
                BBTagSpec spec = specsByStyleClass.get(spanClass);
                if (i == styleRange.start) {
                    openedStyles.add(styleRange);
                    bb.append(spanToBBTagConvertor.convert(styleRange.style, StyleToBBTagConverter.IsOpen.YES, spec));
                }
            }

            // Text under an open non-pair tag was inserted by its converter during parsing, such
            // as an attachment's filename, so it is left out and the tag alone stands for it.
            boolean inNonPairTag = false;
            for (StyleRange span : sequence(openedStyles).reverse().toList()) {
                if (! inNonPairTag) {
                    if (span.start <= i && i < span.end) {
                        if (specsByStyleClass.containsKey(span.style.getClass()) &&
                            specsByStyleClass.get(span.style.getClass()).isPair == BBTagSpec.IsPair.NO) {
                            inNonPairTag = true;
                        }
                    }
                }
            }

            // Newlines that appendBbNodes added around block tags carry this span and are dropped,
            // so a parse-and-write round trip adds no line breaks.
            boolean synthesizedSpanStartsHere = spannable.getSpans(i, i + 1, SynthesizedNewlineSpan.class).length > 0;

            if (i < spannable.length() && !synthesizedSpanStartsHere && !inNonPairTag) {
                bb.append(spannable.charAt(i));
            }
        }

        return bb.toString();
    }

    /**
     * Parses BBCode with the registered specs and builds spanned text from the resulting nodes.
     */
    public Spanned bbCodeToSpans(String bbCode) {
        Iterable<Object> bbNodes = bbParser.parse(bbCode);

        SpannableStringBuilder result = new SpannableStringBuilder();

        appendBbNodes(bbNodes, result);

        return result;
    }

    /**
     * Appends each node in order: plain nodes as their text, and tags as their content with the
     * factory's spans set over exactly the characters they produced. Block tags are wrapped in
     * newlines marked with SynthesizedNewlineSpan, and those newlines fall outside the tag's
     * spans.
     */
    private void appendBbNodes(Iterable<Object> bbNodes, SpannableStringBuilder result) {
        for (Object node : bbNodes) {
            if (node instanceof BBTag) {
                BBTag bbTag = (BBTag)node;
                if (bbTag.spec.isBlock == BBTagSpec.IsBlock.YES) {
                    result.append("\n");
                    result.setSpan(new SynthesizedNewlineSpan(), result.length() - 1, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int spanStart = result.length();
                if (bbTag.spec.isPair == BBTagSpec.IsPair.YES) {
                    appendBbNodes(bbTag.children, result);
                } else {
                    // Non-pair tags have no children; their visible text comes from the registered
                    // converter.
                    String replacementText = function(nonPairTagConvertors.get(bbTag.spec)).apply(bbTag);
                    result.append(replacementText);
                }
                int spanEnd = result.length();

                BBTagSpanFactory spanFactory = spanFactories.get(bbTag.spec);
                for (Object span : spanFactory.createSpans(bbTag)) {
                    result.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (bbTag.spec.isBlock == BBTagSpec.IsBlock.YES) {
                    result.append("\n");
                    result.setSpan(new SynthesizedNewlineSpan(), result.length() - 1, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                result.append(node.toString());
            }
        }
    }

    /**
     * Marker for newlines inserted by appendBbNodes, so that spansToBBCode can skip them.
     */
    private static class SynthesizedNewlineSpan {
    }

    /**
     * Registers the standard tag set.
     */
    public void addDefaultBBTags(
        Attachments attachments,
        Option<Integer> mentionTextColor,
        Option<Integer> mentionBackgroundColor
    ) {
        // DISK FILE ID is a non-pair tag accepted only for a known attachment. It is shown as the
        // filename with a clickable DiskFileStyle that opens the attachment, and it is written
        // back with the attachment's objectId, or with its id when that is absent.
        registerBBTag(
            new BBTagSpec(
                "DISK FILE ID",
                BBTagSpec.NO_ARGUMENTS,
                some((tag, value) -> attachments.findAttachmentById(value).isDefined()),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.YES,
                BBTagSpec.IsPair.NO,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag ->
                sequence(
                    new DiskFileStyle(
                        attachments.findAttachmentById(bbTag.value.get()).get(),
                        (view, diskFileStyle) -> {
                            attachments.openAttachment(diskFileStyle.attachment);
                        }
                    )
                ),
            option(
                tag -> attachments.findAttachmentById(tag.value.get()).get().filename
            ),
            DiskFileStyle.class,
            (span, opening, spec) ->
                spec.generateOpening(span.attachment.objectId.orElse(span.attachment.id))
        );
        // USER needs a non-empty value and becomes a mention. Of its two styles only MentionStyle
        // is registered here, so among these tags the background colour is not written back.
        registerBBTag(
            new BBTagSpec(
                "USER",
                BBTagSpec.NO_ARGUMENTS,
                some((tag, value) -> !value.isEmpty()),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.YES,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> createMentionStyles(bbTag.value.get(), mentionTextColor, mentionBackgroundColor),
            none(),
            MentionStyle.class,
            (span, opening, spec) ->
                opening == StyleToBBTagConverter.IsOpen.YES ?
                    spec.generateOpening(some(span.userId)) : spec.generateClosing()
        );

        // B, I, U and S are plain pair tags without values, each mapped to one style and written
        // back by the generic converter.
        registerBBTag(
            new BBTagSpec(
                "B",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new BoldStyle()),
            none(),
            BoldStyle.class,
            createStyleToBBTagConverter()
        );
        registerBBTag(
            new BBTagSpec(
                "I",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new ItalicStyle()),
            none(),
            ItalicStyle.class,
            createStyleToBBTagConverter()
        );
        registerBBTag(
            new BBTagSpec(
                "U",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new UnderlineStyle()),
            none(),
            UnderlineStyle.class,
            createStyleToBBTagConverter()
        );
        registerBBTag(
            new BBTagSpec(
                "S",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new StrikethroughStyle()),
            none(),
            StrikethroughStyle.class,
            createStyleToBBTagConverter()
        );
        // URL takes an optional value; without one, the untagified child text becomes the link
        // target. DisableInnerTags makes stripSpansWhereDisallowed drop any style nested wholly
        // inside the link.
        registerBBTag(
            new BBTagSpec(
                "URL",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.YES,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new UrlStyle(bbTag.value.getOrElse(untagifySequence(bbTag.children)))),
            none(),
            UrlStyle.class,
            (span, opening, spec) ->
                opening == StyleToBBTagConverter.IsOpen.YES ?
                    spec.generateOpening(some(span.url)) : spec.generateClosing()
        );
        registerBBTag(
            new BBTagSpec(
                "QUOTE",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.YES
            ),
            bbTag -> sequence(new QuoteStyle()),
            none(),
            QuoteStyle.class,
            createStyleToBBTagConverter()
        );
        // CODE yields CodeStyle plus MonospaceStyle on the same range. Only CodeStyle is
        // registered, so only it produces tags when writing back.
        registerBBTag(
            new BBTagSpec(
                "CODE",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.NO,
                BBTagSpec.TagValueIsMandatory.NO,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.YES,
                BBTagSpec.IsBlock.YES
            ),
            bbTag -> sequence(new CodeStyle(), new MonospaceStyle()),
            none(),
            CodeStyle.class,
            createStyleToBBTagConverter()
        );
        // COLOR needs # followed by six hex digits. Writing back masks off the alpha and pads to
        // six lowercase digits, so 0xFFFF0000 becomes #ff0000.
        registerBBTag(
            new BBTagSpec(
                "COLOR",
                BBTagSpec.NO_ARGUMENTS,
                some((tag, value) -> value.matches("#\\p{XDigit}{6}")),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.YES,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new ColorStyle(Color.parseColor(bbTag.value.get()))),
            none(),
            ColorStyle.class,
            (span, opening, spec) ->
                opening == StyleToBBTagConverter.IsOpen.YES ?
                    spec.generateOpening(some(String.format("#%06x", span.color & 0xFFFFFF))) : spec.generateClosing()
        );
        // SIZE needs digits followed by pt; "12pt" parses to 12 and is written back as 12pt.
        registerBBTag(
            new BBTagSpec(
                "SIZE",
                BBTagSpec.NO_ARGUMENTS,
                some((tag, value) -> value.matches("\\d+pt")),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.YES,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new FontSizeStyle(Integer.parseInt(bbTag.value.get().replace("pt", "")))),
            none(),
            FontSizeStyle.class,
            (span, opening, spec) ->
                opening == StyleToBBTagConverter.IsOpen.YES ?
                    spec.generateOpening(some(String.format("%spt", span.size))) : spec.generateClosing()
        );
        // FONT requires a value, accepts any text and keeps it unchanged as the font name.
        registerBBTag(
            new BBTagSpec(
                "FONT",
                BBTagSpec.NO_ARGUMENTS,
                none(),
                BBTagSpec.TagHasValue.YES,
                BBTagSpec.TagValueIsMandatory.YES,
                BBTagSpec.IsPair.YES,
                BBTagSpec.DisableInnerTags.NO,
                BBTagSpec.IsBlock.NO
            ),
            bbTag -> sequence(new FontNameStyle(bbTag.value.get())),
            none(),
            FontNameStyle.class,
            (span, opening, spec) ->
                opening == StyleToBBTagConverter.IsOpen.YES ?
                    spec.generateOpening(some(span.name)) : spec.generateClosing()
        );
    }

    /**
     * Builds the two spans of a mention: MentionStyle with the user identifier and text colour,
     * and a background colour span. Absent colours fall back to the default mention colour
     * resources.
     */
    public Iterable<CloneableStyle> createMentionStyles(
        String userExtIdentifier, Option<Integer> textColor, Option<Integer> backgroundColor
    ) {
        int finalTextColor = textColor.getOrElse(
            getResources().getColor(R.color.defaultMentionTextColor)
        );
        int finalBackgroundColor = backgroundColor.getOrElse(
            getResources().getColor(R.color.defaultMentionBackgroundColor)
        );
        return sequence(
            new MentionStyle(userExtIdentifier, finalTextColor),
            new BackgroundColorStyle(finalBackgroundColor)
        );
    }

    /**
     * Converter for tags without a value: an opening tag with no argument, or the spec's closing
     * tag.
     */
    private <Style extends CloneableStyle> StyleToBBTagConverter<Style> createStyleToBBTagConverter() {
        return (span, opening, spec) ->
            opening == StyleToBBTagConverter.IsOpen.YES ?
                spec.generateOpening(Option.none()) : spec.generateClosing();
    }

    /**
     * Receives key events before the input method once set through setKeyPreImeChangeListener.
     */
    public interface KeyPreImeChange {
        void onKeyPreIme(int key, KeyEvent event);

    }

    /**
     * With a listener set, every pre-IME key goes to it and is reported as handled, so EditText's
     * own pre-IME handling never runs; without one, the superclass decides.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean resultValue = false;
        if (keyPreImeChangeListener != null) {
            keyPreImeChangeListener.onKeyPreIme(keyCode, event);
            resultValue = true;
        } else {
            resultValue = super.onKeyPreIme(keyCode, event);
        }


        return resultValue;
    }

    /**
     * Passing null restores the superclass's pre-IME handling.
     */
    public void setKeyPreImeChangeListener( KeyPreImeChange listener){
        keyPreImeChangeListener = listener;
    }

}
