/*
 * Offers mention suggestions while the user types in a rich text field. Each text change reruns
 * the suggestion logic 300 ms later. That logic takes the word ending at the cursor and filters a
 * list fragment built from a JSON data source, then shows or hides that fragment inside the
 * container view. Picking a list item replaces the word with a styled mention. Callers must call
 * setDataSource before initialize, and reset clears both so the pair can run again. The back key
 * cancels the current candidate until it changes.
 */
package com.midavel.android.fragments;

import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.lists.JsonList;
import com.midavel.android.lists.JsonListBuilder;
import com.midavel.android.lists.JsonListItem;
import com.midavel.android.lists.ListSettings;
import com.midavel.android.lists.MentionListAdapter;
import com.midavel.android.navigation.Page;
import com.midavel.android.posting_form.richedit.RichEditText;
import com.midavel.android.text.FluentTextWatcher;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Option;

import org.json.JSONObject;

import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.forEach;
import static com.midavel.tools.functional.Fn.ifSome;
import static com.googlecode.totallylazy.Option.none;
import static com.googlecode.totallylazy.Option.some;
import static com.googlecode.totallylazy.Sequences.sequence;

public class MentionSuggester {
    private static final String TAG = "MentionSuggester";
    private final Logger logger = new Logger(getClass().getSimpleName());

    /**
     * Filled once by setDataSource and cleared only by reset.
     */
    private Option<JSONObject> dataSource = Option.none();

    private final RichEditText textField;
    /**
     * Each change schedules the list to show after 300 ms; a newer change removes that pending
     * callback first.
     */
    private final TextWatcher textWatcher = FluentTextWatcher.textWatcher()
            .onAfterChange(editable -> suggestMention(300));
    private final View mentionListContainer;
    final AppActivity activity;

    Option<JsonList> list = Option.none();
    /**
     * Set by the back-key handler and cleared in suggestMention when the candidate's start, its
     * first character or its emptiness changes, so one dismissal lasts only for the current word.
     */
    boolean currentMentionSuggestionCanceled;
    /**
     * Also read by the adapter observer in createMentionList to choose which display rule applies.
     */
    public boolean firstCharacterIsMentionSymbol;

    /**
     * Start offset and first character of the last candidate seen, compared on each change to
     * detect that a new word has begun.
     */
    private int previousMentionCandidateStart;
    private Option<Character> previousMentionCandidateFirstChar = Option.none();

    public MentionSuggester(AppActivity activity, RichEditText editText, View mentionListContainer) {
        this.activity = activity;
        this.textField = editText;
        this.mentionListContainer = mentionListContainer;
    }

    /**
     * Ignores a new source while one is already held; reset clears it.
     */
    public void setDataSource(Option<JSONObject> dataSource) {
        optionSwitch(this.dataSource)
                .caseNone(() -> this.dataSource = dataSource)
                .caseSome(x -> logger.log(Logger.Level.INFO, "-- setDataSource: dataSource is already filled"))
        ;
    }

    /**
     * Does nothing until a data source is set. The watcher is added only when the list is first
     * built.
     */
    public void initialize() {
        optionSwitch(dataSource)
                .caseNone(() -> logger.log(Logger.Level.INFO, "-- initialize(): dataSource is empty"))
                .caseSome(dataSource -> {
                    optionSwitch(list)
                            .caseNone(() -> {
                                textField.addTextChangedListener(textWatcher);
                                list = some(createMentionList(dataSource));
                            })
                            .caseSome(list -> logger.log(Logger.Level.INFO, "-- initialize(): list is already filled"))
                    ;
                });
    }

    /**
     * Cancels pending shows and the back-key interceptor, then empties both options so
     * setDataSource and initialize will accept new values.
     */
    public void reset() {
        optionSwitch(list)
                .caseNone(() -> logger.log(Logger.Level.INFO, "-- release(): list is empty"))
                .caseSome(list -> {
                    unregisterCallbacks();
                    this.list = none();
                    this.dataSource = none();
                });
    }

    public void hide() {
        ifSome(list, MentionSuggester.this::hideMentionList);
    }

    private void suggestMention(int delay) {
        ifSome(list, list -> {
            // Drops any show still pending from an earlier change, so only the last change within
            // the delay takes effect.
            timerHandler.removeCallbacksAndMessages(null);

            CharSequence mentionCandidate = currentMentionCandidate();

            // Example: text "hi @bo" with the cursor at 6 gives candidate "@bo" of length 3, so
            // the start is 3.
            int currentMentionCandidateStart = textField.getSelectionEnd() - mentionCandidate.length();
            Option<Character> currentMentionCandidateFirstChar;
            if (mentionCandidate.length() > 0) {
                currentMentionCandidateFirstChar = some(mentionCandidate.charAt(0));
            } else {
                currentMentionCandidateFirstChar = Option.none();
            }

            // Если пользователь начал ввод нового кандидата, то показываем его снова (если снова не удалит)
            if (currentMentionCandidateStart != previousMentionCandidateStart
                    || mentionCandidate.length() == 0
                    || !previousMentionCandidateFirstChar.equals(currentMentionCandidateFirstChar)
            ) {
                previousMentionCandidateStart = currentMentionCandidateStart;
                previousMentionCandidateFirstChar = currentMentionCandidateFirstChar;
                currentMentionSuggestionCanceled = false;
            }

            // A candidate dismissed with back stays hidden while the user keeps typing the same
            // word.
            if (currentMentionSuggestionCanceled) return;

            Option<Character> firstCharacter;
            if (mentionCandidate.length() > 0) {
                firstCharacter = some(mentionCandidate.charAt(0));
            } else {
                firstCharacter = Option.none();
            }
            firstCharacterIsMentionSymbol = firstCharacter.is(c -> c.equals('@'));

            // @todo отрефактрить потом
            int wordLengthThreshold;
            if (firstCharacter.is(Character::isUpperCase)) {
                wordLengthThreshold = 3;
            } else {
                wordLengthThreshold = 4;
            }
            if (firstCharacterIsMentionSymbol || mentionCandidate.length() >= wordLengthThreshold) {
                // The filter is applied at once, but the fragment is only shown after the delay.
                list.fragment().filter(filterConstraintFromMentionCandidate(mentionCandidate));
                timerHandler.postDelayed(() -> showMentionList(list), delay);
            } else {
                hideMentionList(list);
            }
        });
    }

    private JsonList createMentionList(JSONObject dataSource) {
        JsonListBuilder listBuilder = new JsonListBuilder(dataSource, activity, none());
        JsonList list = listBuilder.createList();
        ListSettings listSettings = list.fragment().getListSettings();
        listSettings.showSearchField = false;
        listSettings.selectionMode = ListSettings.SelectionMode.SINGLE;
        // Runs the replacement for each submitted item under single selection. Items missing ID or
        // NAME throw inside the try, and the stack trace is printed.
        listSettings.onSubmit = items -> {
            forEach(sequence(items).map(JsonListItem.class::cast), item -> {
                try {
                    String userId = item.json.getString("ID");
                    String userName = item.json.getString("NAME");

                    int cursorPosition = textField.getSelectionEnd();
                    CharSequence mentionCandidate = currentMentionCandidate();
                    // Detaching the watcher keeps the replacement edits below from triggering
                    // suggestMention again.
                    textField.removeTextChangedListener(textWatcher);

                    // Example: cursor 6 with candidate "@bo" deletes offsets 3 to 6 before the
                    // styled name is inserted there.
                    textField.getText().replace(
                            cursorPosition - mentionCandidate.length(),
                            cursorPosition, ""
                    );

                    textField.insertTextWithStyles(userName, textField.createMentionStyles(userId, none(), none()));
                    // With the trailing space, the next candidate is empty, so further typing
                    // starts a new word.
                    textField.getText().append(" ");

                    textField.addTextChangedListener(textWatcher);

                    hideMentionList(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            textField.requestFocus();
        };

        // The fragment is attached under TAG to the current page's child fragment manager;
        // showMentionList and hideMentionList look it up by that tag.
        if (!activity.isFinishing()) {
            Page currentPage = activity.getNavigator().getCurrentPage();
            FragmentManager fragmentManager = currentPage.pageFragment().getChildFragmentManager();
            fragmentManager.beginTransaction().replace(mentionListContainer.getId(), list.fragment(), TAG).commitAllowingStateLoss();

            // Posting to the container's queue defers observer registration to a later main-loop
            // pass, after the committed transaction has had a chance to run.
            mentionListContainer.post(() -> {
                list.fragment().getListAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // An empty result hides the container. In '@' mode the custom count is set
                        // to 0. Otherwise the count is set to 5 only when the adapter's total
                        // differs from the fragment's item total; when they match, visibility is
                        // left as it was.
                        if (list.fragment().getListAdapter().getCount() == 0) {
                            mentionListContainer.setVisibility(View.GONE);
                        } else if (firstCharacterIsMentionSymbol) {
                            ((MentionListAdapter) list.fragment().getListAdapter()).setCustomCount(0);
                            mentionListContainer.setVisibility(View.VISIBLE);
                        } else if (list.fragment().getListAdapter().getTotalCount() != list.fragment().getTotalListItemsSize()) {
                            ((MentionListAdapter) list.fragment().getListAdapter()).setCustomCount(5);
                            mentionListContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            });
        }

        return list;
    }

    private void showMentionList(JsonList list) {
        // Registered on each show so the back key dismisses the list rather than acting on the
        // page.
        activity.registerKeyEventInterceptor(backKeyHandler);
        FragmentManager fragmentManager = activity.getNavigator().getCurrentPage().pageFragment().getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // Skipped if the fragment was never attached, for example because the activity was
        // finishing in createMentionList.
        if (fragment != null && !activity.isFinishing()) {
            fragmentManager.beginTransaction().show(list.fragment()).commitAllowingStateLoss();
        }
    }

    final void hideMentionList(JsonList list) {
        // Also cancels a pending delayed show, so a queued callback cannot reopen the list after
        // it is hidden.
        unregisterCallbacks();
        FragmentManager fragmentManager = activity.getNavigator().getCurrentPage().pageFragment().getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null && !activity.isFinishing()) {
            fragmentManager.beginTransaction().hide(list.fragment()).commitAllowingStateLoss();
        }
    }

    /**
     * Walks back from the cursor to just after the nearest whitespace or the text start. It
     * returns "" when there is no selection (-1) or when the cursor directly follows whitespace.
     */
    private CharSequence currentMentionCandidate() {
        CharSequence text = textField.getText();

        int cursorPosition = textField.getSelectionEnd();
        int wordLookBackIndex;

        CharSequence mention;
        if (cursorPosition == -1) {
            mention = "";
        } else {
            wordLookBackIndex = cursorPosition;
            while (wordLookBackIndex - 1 >= 0) {
                if (Character.isWhitespace(text.charAt(wordLookBackIndex - 1))) {
                    break;
                }
                wordLookBackIndex--;
            }
            mention = text.subSequence(wordLookBackIndex, cursorPosition);
        }
        return mention;
    }

    private CharSequence filterConstraintFromMentionCandidate(CharSequence mentionCandidate) {
        if (mentionCandidate.charAt(0) == '@') {
            return mentionCandidate.subSequence(1, mentionCandidate.length());
        } else {
            return mentionCandidate;
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object; delayed shows run on that
     * thread.
     */
    private Handler timerHandler = new Handler();

    public Handler getTimerHandler() {
        return timerHandler;
    }

    public View getMentionListContainer() {
        return mentionListContainer;
    }

    private void unregisterCallbacks() {
        timerHandler.removeCallbacksAndMessages(null);
        activity.unregisterKeyEventInterceptor(backKeyHandler);
    }

    /**
     * Consumes only back-key releases; other events return false and pass through. It removes
     * itself, then marks the candidate canceled and hides the list.
     */
    private final AppActivity.KeyInterceptor backKeyHandler = new AppActivity.KeyInterceptor() {
        @Override
        public boolean interceptKey(int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handled = true;
                    activity.unregisterKeyEventInterceptor(this);
                    ifSome(list, list -> {
                        currentMentionSuggestionCanceled = true;
                        hideMentionList(list);
                    });
                }
            }
            return handled;
        }
    };
}
