/*
 * Shows a list of items fetched from a pluggable Rx data source and groups them by category, with
 * radio buttons to switch between categories, a search bar that filters the adapter, and a footer.
 * When the view is created, retrieveData subscribes to the source off the main thread and delivers
 * results on the main thread. Each emitted ListData clears all state through reset(), then
 * addItems fills itemsByCategory and either selects the only category or builds the switcher
 * buttons. UI work goes through tryGetView, so calls made while no view exists change only the
 * fields. Lifecycle moments and selection changes are published through the Rx subjects.
 */
package com.midavel.android.lists;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.net.NetUtils;
import com.midavel.android.text.FluentTextWatcher;
import com.google.common.collect.ArrayListMultimap;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Functions;
import com.googlecode.totallylazy.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import static com.midavel.android.app_config.AppConfig.createBackgroundConsideringLargeScreens;
import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.ifSome;
import static com.googlecode.totallylazy.Option.none;
import static com.googlecode.totallylazy.Option.option;
import static com.googlecode.totallylazy.Predicates.not;
import static com.googlecode.totallylazy.Sequences.sequence;

public class ListFragment extends android.support.v4.app.ListFragment {
    /**
     * Read in onAttach when the adapter is built, so setListSettings must run before attach to
     * affect the adapter.
     */
    private ListSettings listSettings = new ListSettings();
    private Callable<Observable<ListData>> dataSource;
    /**
     * Called once, in onAttach, to create the adapter. Replacing it after attach has no effect on
     * the current adapter.
     */
    private Callable2<Context, ListSettings, ListAdapter> adapterFactory = (ctx, settings) -> new ListAdapter(ctx, settings);

    private ListAdapter adapter;
    private Option<Subscription> dataSubscription = none();
    /**
     * Holds every item of the latest ListData, keyed by category. It is emptied by reset() before
     * each new emission, so results replace earlier ones rather than accumulate.
     */
    private final ArrayListMultimap<Category, ListItem> itemsByCategory = ArrayListMultimap.create();
    /**
     * Empty after reset() until the first category is selected. addCategory relies on this to
     * auto-select the first switcher entry.
     */
    private Option<Category> currentCategory = none();
    private CharSequence currentFilterConstraint = "";
    private LayoutInflater layoutInflater;
    private Context context;
    private InputMethodManager inputMethodManager;
    private View footerView;

    /**
     * A BehaviorSubject, so a late subscriber still receives the most recently selected category.
     */
    private final Subject<Category, Category> onCategorySelect = BehaviorSubject.<Category>create();
    private final Subject<?, ?> onStartLoadData = PublishSubject.create();
    private final Subject<ListData, ListData> onData = PublishSubject.create();
    private final Subject<ListData, ListData> onStopLoadData = PublishSubject.create();
    private final Subject<?, ?> onReload = PublishSubject.create();
    /**
     * An AsyncSubject that gets one value and completes in onViewCreated. Subscribers added
     * earlier wait until then, and later ones receive the view at once.
     */
    private final Subject<ListFragmentView, ListFragmentView> onViewCreated = AsyncSubject.create();

    public ListSettings getListSettings() {
        return listSettings;
    }

    public void setListSettings(ListSettings listSettings) {
        this.listSettings = listSettings;
    }

    public void setDataSource(Callable<Observable<ListData>> dataSource) {
        this.dataSource = dataSource;
    }

    public void setAdapterFactory(Callable2<Context, ListSettings, ListAdapter> adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    public Observable<Category> onCategorySelect() { return onCategorySelect; }
    public Observable<?> onStartLoadData() { return onStartLoadData; }
    public Observable<ListData> onData() { return onData; }
    public Observable<?> onStopLoadData() { return onStopLoadData; }
    public Observable<?> onReload() { return onReload; }
    public Observable<ListFragmentView> onViewCreated() { return onViewCreated; }

    /**
     * The constraint is stored first. Each deferred subscription reads the field when it runs, so
     * if filter is called several times before the view exists, the last constraint is applied
     * each time.
     */
    public void filter(CharSequence constraint) {
        currentFilterConstraint = constraint;
        onViewCreated.subscribe(view -> adapter.getFilter().filter(currentFilterConstraint));
    }

    /**
     * Does nothing when the fragment has no view. The change is posted to the refresh view rather
     * than applied directly.
     */
    public void showLoadingProgress() {
        ifSome(
                tryGetView().map(view -> view.refreshView()),
                refreshView -> refreshView.post(() -> refreshView.setRefreshing(true))
        );
    }

    /**
     * Looks at items of every category, not only the shown one, and returns an empty list whenever
     * selection is disabled.
     */
    Iterable<ListItem> getSelectedItems() {
        if (listSettings.selectionMode == ListSettings.SelectionMode.DISABLED) {
            return Collections.emptyList();
        }
        return sequence(itemsByCategory.values())
            .filter(item -> item.isSelected())
            .toList();
    }

    /**
     * Emits onStartLoadData, then drops any earlier subscription so results from a previous load
     * cannot reach the list. If dataSource is null, no load starts.
     */
    private void retrieveData() {
        uiLoadingStart();

        onStartLoadData.onNext(null);

        ifSome(dataSubscription, subscription -> subscription.unsubscribe());

        if (dataSource != null) {
            dataSubscription = Option.some(
                Functions.call(dataSource)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        data -> {
                            // Every emission first wipes the adapter, categories and switcher, so
                            // each ListData is a complete replacement.
                            reset();
                            updateData(data);
                        },
                        error -> {
                            // Clears partial data before showing the error, so the list and the
                            // error text are not shown together.
                            reset();
                            uiLoadingStop();
                            displayError(error);
                        },
                        () -> uiLoadingStop()
                    )
            );
        }
    }

    private void updateData(ListData data) {
        onData.onNext(data);
        addItems(data.items);
        // In stream mode the footer is a StreamListFooterView. setCustomFooterText casts to
        // UserFooterView, so it must only run when streamMode is false.
        if (!listSettings.streamMode) {
            setCustomFooterText(data.footerText);
        }
    }

    /**
     * All items are grouped before any category UI is touched. Because of this,
     * itemsByCategory.keySet() already holds every category when addCategory counts them.
     */
    private void addItems(Iterable<ListItem> items) {
        Collection<Category> newCategories = new ArrayList<>();

        for (ListItem item : items) {
            if (listSettings.sectionMode == ListSettings.SectionMode.DISABLED) {
                // Clearing the section stops the adapter from grouping items into sections when
                // sectioning is disabled.
                item.setSection(none());
            }
            if (!itemsByCategory.containsKey(item.category())) {
                newCategories.add(item.category());
            }
            itemsByCategory.put(item.category(), item);
        }

        // Example: items in categories A, B, A give newCategories [A, B]. addCategory(A) selects
        // A, since currentCategory is empty after reset, and checks its button. addCategory(B)
        // adds an unchecked button, and with 2 categories the switcher becomes visible.
        if (newCategories.size() > 1) {
            for (Category category: newCategories) {
                addCategory(category);
            }
        } else if (newCategories.size() == 1) {
            // A single category needs no switcher, so it is only selected and no button is
            // created.
            selectCategory(newCategories.iterator().next());
        }
    }

    /**
     * The message depends on NetUtils.isNetworkAvailable(): a generic failure when a network
     * exists, otherwise no internet connection.
     */
    private void displayError(Throwable throwable) {
        throwable.printStackTrace();
        ifSome(tryGetView(), view -> {
            view.errorTextView().setVisibility(View.VISIBLE);
            view.errorTextView().setText(
                    NetUtils.isNetworkAvailable() ? R.string.somethingWentWrong : R.string.noInternetConnection
            );
        });
    }

    /**
     * Disables search while loading and hides any earlier error. Both run on the view's message
     * queue.
     */
    private void uiLoadingStart() {
        ifSome(tryGetView(), view -> view.post(() -> {
            view.searchTextView().setEnabled(false);
            view.errorTextView().setVisibility(View.GONE);
        }));
    }

    /**
     * Order matters. resetSearch empties the field, which fires the text watcher and sets the
     * constraint to "". The constraint is then reapplied, because the reset cleared the adapter.
     * onStopLoadData is emitted only after the refresh indicator is turned off.
     */
    final void uiLoadingStop() {
        ifSome(tryGetView(), view -> view.post(() -> {
            if (listSettings.showSearchField) {
                resetSearch(view.searchTextView());
            }
            view.searchTextView().setEnabled(true);
            filter(currentFilterConstraint);
            view.refreshView().setRefreshing(false);
            onStopLoadData.onNext(null);
        }));
    }

    /**
     * Selecting happens before the button is built, so currentCategory is already set when
     * isChecked is worked out.
     */
    private void addCategory(Category category) {
        if (!currentCategory.isDefined()) {
            selectCategory(category);
        }
        ifSome(
            tryGetView().map(view -> view.categorySwitcher()),
            categorySwitcher -> {
                RadioButton categorySelectionButton = createCategoryRadioButton(category, categorySwitcher);
                categorySwitcher.addView(categorySelectionButton);
                int categoryCount = itemsByCategory.keySet().size();
                // A lone category is always checked. Otherwise the button is checked only for the
                // currently selected category.
                boolean isChecked = categoryCount == 1 || currentCategory.is(category::equals);
                categorySelectionButton.setChecked(isChecked);
                categorySwitcher.setVisibility(categoryCount < 2 ? View.GONE : View.VISIBLE);
            }
        );
    }

    /**
     * Re-selecting the current category is ignored, so onCategorySelect emits only on a real
     * change.
     */
    private void selectCategory(final Category category) {
        if (!currentCategory.is(category::equals)) {
            onCategorySelect.onNext(category);
            currentCategory = Option.some(category);
            adapter.setItems(itemsByCategory.get(category));
        }
    }

    /**
     * Also clears currentCategory, so the next addItems picks a fresh default category.
     */
    private void reset() {
        adapter.clear();
        itemsByCategory.clear();
        currentCategory = none();
        ifSome(tryGetView(), view -> {
            view.categorySwitcher().removeAllViews();
            view.categorySwitcher().setVisibility(View.GONE);
        });
    }

    /**
     * The button is inflated with the group as parent but not attached, so it gets RadioGroup
     * layout params and is added by the caller.
     */
    private RadioButton createCategoryRadioButton(Category category, RadioGroup categorySwitcher) {
        RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.category_switcher_radio_button, categorySwitcher, false);

        radioButton.setOnClickListener(view -> selectCategory(category));

        AppConfig.CategorySwitcher appearance = AppActivity.instance.getAppConfig().categorySwitcher;

        radioButton.setText(category.title());

        StateListDrawable stateList = new StateListDrawable();
        Drawable activeBackground = new ColorDrawable(appearance.buttonBackgroundColorSelected);
        stateList.addState(new int[] {android.R.attr.state_pressed}, activeBackground);
        stateList.addState(new int[] {android.R.attr.state_checked}, activeBackground);
        stateList.addState(new int[] {android.R.attr.state_checked}, new ColorDrawable(Color.TRANSPARENT));
        radioButton.setBackground(stateList);

        // The first matching state set wins. A pressed or checked button uses
        // buttonTextColorSelected, and the empty set catches every other state with
        // buttonTextColor.
        ColorStateList textColor = new ColorStateList(
            new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_checked},
                new int[] {}},
            new int[] {
                appearance.buttonTextColorSelected,
                appearance.buttonTextColorSelected,
                appearance.buttonTextColor
            }
        );

        radioButton.setTextColor(textColor);

        return radioButton;
    }

    /**
     * Sets up the inflater, input manager and adapter before any view exists. The methods that use
     * them depend on attach having run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        this.layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));

        adapter = Functions.call(adapterFactory, context, listSettings);

        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @LayoutRes
    protected int getLayoutResourceId() {
        return R.layout.list_fragment;
    }

    /**
     * Footer and adapter are set on the list view before onViewCreated is completed and data is
     * requested, so deferred filter calls and the first results find a fully wired view.
     */
    @Override
    public void onViewCreated(View createdView, Bundle savedInstanceState) {
        ListFragmentView view = getListFragmentView(createdView);

        if (listSettings.streamMode) {
            StreamListFooterView footerView = (StreamListFooterView) layoutInflater.inflate(R.layout.list_footer_load_more, null);
            // Loading further pages is not supported yet.
            footerView.loadMoreButton().setOnClickListener(v -> Toast.makeText(context, "NOT IMPLEMENTED YET", Toast.LENGTH_SHORT).show());
            setFooterView(view, footerView);
        } else {
            UserFooterView userFooterView = (UserFooterView) layoutInflater.inflate(R.layout.list_footer_user_text, null);
            setFooterView(view, userFooterView);
            // Shows the footer text from the settings until loaded data supplies its own.
            setCustomFooterText(listSettings.footerText);
        }

        setupSearchBar(view);

        view.listView().setAdapter(adapter);
        view.listView().setBackground(
            new ColorDrawable(listSettings.type.is("mentions"::equals) ? Color.argb(217, 255, 255, 255) : Color.WHITE));
        view.listView().setStackFromBottom(listSettings.stackFromBottom);
        view.listView().setOnScrollListener(adapter);
        view.refreshView().setEnabled(!listSettings.streamMode);
        view.refreshView().setOnRefreshListener(this::reloadData);

        setupCategorySwitcherBackground(view.categorySwitcher());

        // Completing right after onNext runs every deferred filter subscription now. Later
        // subscribers receive this view at once.
        onViewCreated.onNext(view);
        onViewCreated.onCompleted();

        retrieveData();
    }

    /**
     * Lists of type "mentions" always use MentionListItemFilter. Other lists let the user pick a
     * filter class from a popup, and the current search text is reapplied with the new filter.
     */
    private void setupSearchBar(ListFragmentView view) {
        if (listSettings.type.is("mentions"::equals)) {
            adapter.setFilterClass(MentionListItemFilter.class).filter(view.searchTextView().getText());
        } else {
            SearchMethodPopupMenu searchMethodPopupMenu = new SearchMethodPopupMenu(context, view.searchIcon());
            searchMethodPopupMenu
                .onSelect()
                .subscribe(filterClass -> adapter.setFilterClass(filterClass).filter(view.searchTextView().getText()));
            view.searchIcon().setOnClickListener(v -> searchMethodPopupMenu.show());
        }

        if (listSettings.showSearchField) {
            // Each text change shows the clear button only while the text is non-empty, and
            // re-filters the adapter with the new text.
            view.searchTextView().addTextChangedListener(FluentTextWatcher.textWatcher().onAfterChange(newText -> {
                view.searchClearTextButton().setVisibility(newText.length() > 0 ? View.VISIBLE : View.GONE);
                filter(newText);
            }));
        }
        view.searchClearTextButton().setOnClickListener(v -> resetSearch(view.searchTextView()));
        view.searchBar().setVisibility(listSettings.showSearchField ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing the text also triggers the text watcher, if one is registered, which re-filters
     * with an empty constraint.
     */
    private void resetSearch(EditText searchField) {
        searchField.clearFocus();
        searchField.setText("");
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Emits onReload, then runs the same load path as the first fetch. It is wired to the
     * pull-to-refresh gesture, which is disabled in stream mode.
     */
    void reloadData() {
        onReload.onNext(null);
        retrieveData();
    }

    /**
     * Gives the category switcher the same background as the toolbar, including any separate
     * large-screen image.
     */
    private void setupCategorySwitcherBackground(RadioGroup categorySwitcher) {
        AppConfig.ControllerSettings.ToolbarBackground toolbarBackgroundConfig = AppActivity.instance.getAppConfig().controllerSettings.toolbarBackground;
        Drawable toolbarBackground = createBackgroundConsideringLargeScreens(AppActivity.instance, toolbarBackgroundConfig.color, toolbarBackgroundConfig.image, toolbarBackgroundConfig.imageLarge);
        categorySwitcher.setBackground(toolbarBackground);
    }

    /**
     * Keeps the footer so setCustomFooterText can reach its text view later.
     */
    private void setFooterView(ListFragmentView listFragmentView, View footerView) {
        this.footerView = footerView;
        listFragmentView.listView().addFooterView(this.footerView);
    }

    /**
     * Does nothing while no view exists. A missing or empty text hides the footer text view, and
     * any other text is shown.
     */
    private void setCustomFooterText(Option<String> text) {
        TextView userTextField = ((UserFooterView) footerView).textView();
        ifSome(tryGetView().map(view -> view.listView()), listView ->
            optionSwitch(text.filter(not(String::isEmpty)))
                .caseSome(nonEmptyText -> {
                    userTextField.setText(nonEmptyText);
                    userTextField.setVisibility(View.VISIBLE);
                })
                .caseNone(() -> userTextField.setVisibility(View.GONE))
        );
    }

    @Override
    public ListAdapter getListAdapter() {
        return (ListAdapter) super.getListAdapter();
    }

    private ListFragmentView getListFragmentView(View view) { return (ListFragmentView) view.findViewById(R.id.listRoot); }

    /**
     * Empty before the view is created and after it is destroyed. Every UI update routed through
     * here is then skipped, while field state still changes.
     */
    protected Option<ListFragmentView> tryGetView() {
        return option(getView() == null ? null : getListFragmentView(getView()));
    }

    /**
     * Counts items across all categories, not just the one shown.
     */
    public int getTotalListItemsSize(){
        return itemsByCategory.size();
    }

    /**
     * Unsubscribing stops a pending load from delivering results after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        ifSome(dataSubscription, subscription -> subscription.unsubscribe());
        super.onDestroy();
    }

}
