/*
 * Builds a displayable JsonList from a JSON parameter object: it parses the list settings,
 * resolves the data URL, wires data sources, selection submit, item clicks, header buttons and Rx
 * subscriptions, then returns the list wrapping a ListFragment and a ListPage. A sublist is built
 * by a new builder of this class that carries ParentListData, so selection mode, the title flag,
 * the submit handler and close handling pass down the chain of pages. createList must run first,
 * because it fills the mutable fields that every other instance method reads. The static URL set
 * and the static reload subject are shared by all builders in the process.
 */
package com.midavel.android.lists;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.buttons.ButtonSetting.Format;
import com.midavel.android.buttons.Buttons;
import com.midavel.android.buttons.CustomButtonFactory;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.lists.ListSettings.SectionMode;
import com.midavel.android.lists.ListSettings.SelectionMode;
import com.midavel.android.navigation.JsonPageSettings;
import com.midavel.android.navigation.Navigator;
import com.midavel.android.remote_file_viewer.RemoteFileViewer;
import com.midavel.android.web.WebUtils;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.RxUtils;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callers;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.Sequences;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

import static com.midavel.android.lists.ListSettings.SectionMode.USER_DEFINED;
import static com.midavel.android.lists.ListSettings.SelectionMode.DISABLED;
import static com.midavel.android.lists.ListSettings.SelectionMode.MULTIPLE;
import static com.midavel.android.lists.ListSettings.SelectionMode.SINGLE;
import static com.midavel.tools.functional.Fn.ifSome;
import static com.midavel.tools.json.JsonUtils.optJson;
import static com.midavel.tools.json.JsonUtils.optString;
import static com.googlecode.totallylazy.Option.option;
import static com.googlecode.totallylazy.Option.some;

/***
 * Создает объект JsoNList
 */
public class JsonListBuilder {
    /**
     * Raw list parameters; the list settings are read from the nested TABLE_SETTINGS object when
     * present, otherwise from this object itself.
     */
    private final JSONObject parameters;
    private final AppActivity activity;
    private final Option<WebViewFragment> parentViewFragment;
    /**
     * Present only for sublists opened by showSubList; where present, its values override the
     * sublist's own JSON settings.
     */
    private final Option<ParentListData> parentData;
    /**
     * This field and the ones below stay null until createList assigns them.
     */
    private ListPage listPage;
    private JsonListSettings jsonSettings;
    private boolean showtitle;
    private Option<String> initialTitle;
    /**
     * Pairs the JavaScript callback name with the parent web view; none when there is no parent
     * fragment or no callback is configured.
     */
    private Option<Pair<String, CordovaWebView>> rightButtonCallback;
    private ListFragment listFragment;
    private ListSettings settings;
    private String url;
    private CustomButtonFactory buttonFactory;

    /**
     * список адресов, для которых список уже создавался в этом процессе;
     * при первом создании списка по адресу с включенной настройкой "cache"
     * данные загружаются с принудительным обновлением
     */
    private static HashSet<String> cachedUrlSet = new HashSet<String>();

    /***
     * Сигнал перезагрузки списков с заданным table_id
     */
    private static final Subject<String, String> onClearCacheById = PublishSubject.create();

    /***
     * Перезагружает данные открытых списков с заданным идентификатором
     * @param id значение параметра "table_id" списка
     */
    public static void clearCacheById(String id) {
        // Every list with a non-empty table_id that is subscribed at this moment compares the id
        // and reloads on a match; lists created later do not see ids emitted earlier.
        onClearCacheById.onNext(id);
    }

    /***
     * Создает объект
     * @param parameters параметры списка в форматах TABLE_SETTINGS или URL
     * @param activity активити, в котором находится создаваемый список
     * @param parentViewFragment фрагмент с web-страницей, открывшей список, либо Option.none()
     */
    public JsonListBuilder(JSONObject parameters, AppActivity activity, Option<WebViewFragment> parentViewFragment) {
        // Passing no parent data means a list built through this public constructor is always
        // top-level.
        this(parameters, activity, parentViewFragment, Option.<ParentListData>none());
    }

    /**
     * @param parameters настройки списка
     * @param activity активити
     * @param parentViewFragment родительская страница
     * @param parentData данные родительского списка, если создается подсписок
     */
    private JsonListBuilder(JSONObject parameters, AppActivity activity,
                            Option<WebViewFragment> parentViewFragment,
                            Option<ParentListData> parentData) {
        // Only stores the arguments; nothing is parsed until createList.
        this.parameters = parameters;
        this.activity = activity;
        this.parentViewFragment = parentViewFragment;
        this.parentData = parentData;
    }

    /**
     * Uses a plain ListFragment; showSubList also builds sublists through this overload.
     */
    public JsonList createList() {
        return createList(() -> new ListFragment());
    }

    /***
     * Создает список
     *
     * @param factory фабрика, позволяющая создавать списки различных типов
     * @return Объект, соответствующий списку, который можно показать
     */
    public JsonList createList(Callable<ListFragment> factory) {
        // Created first because the cancel, submit and custom buttons built later in this method
        // all depend on it.
        buttonFactory = new CustomButtonFactory(activity);

        // разбираем настройки списка
        JSONObject settingsJson = optJson(parameters, "TABLE_SETTINGS").getOrElse(parameters);
        jsonSettings = new JsonListSettings(settingsJson);

        // A sublist inherits the parent's showtitle and ignores its own setting.
        showtitle = parentData.map(ParentListData::showtitle).getOrElse(jsonSettings.showtitle);
        // The button object's callback wins; otherwise the top-level callback is used only in mark
        // mode. Example: button {"callback":"f"} with a parent web view gives ("f", view), and
        // with no parent fragment gives none.
        rightButtonCallback = jsonSettings.button
                .flatMap(optString("callback"))
                .orElse(jsonSettings.markmode ? jsonSettings.callback : Option.<String>none())
                .flatMap((functionCallback) -> callbackWithParentWebView(functionCallback));

        // Falls back to the parent's fallbackTitle, which showSubList sets to the item title only
        // for file lists.
        initialTitle = jsonSettings.name.orElse(() -> parentData.flatMap(ParentListData::fallbackTitle));

        // непосредственно создается вью, которая будет показана
        listFragment = Callers.call(factory);

        // сконфигурировать список
        settings = createListSettings();
        // onSubmit and onItemClickListener are assigned on this same settings object further down,
        // after it has been handed to the fragment.
        listFragment.setListSettings(settings);

        // разобрать адрес, по которому берутся данные для списка
        url = optJson(parameters, "URL")
                .flatMap(optString("URL"))
                .orElse(this::urlParameter)
                .orElse(this::lowerCaseUrlParameter)
                .orElse(this::sourceUrlParameter)
                .orElse(this::tableUrlParameter)
                .map(String::valueOf)
                .get();

        // The URL above comes from the first key present in this order: URL.URL, URL, url,
        // source_url, TABLE_URL. The callable reads the url field when it runs.
        listFragment.setDataSource(createDataSource(false));

        // при первом открытии адреса с включенным кешем данные обновляются принудительно
        if(cachedUrlSet.add(url) && jsonSettings.cache) {
            // HashSet.add returns true only the first time a URL is seen in the process, and it
            // records the URL even when caching is off. Example: a URL first opened with cache off
            // and later with cache on never gets the forced update.
            listFragment.setDataSource(createDataSource(true));
        }

        // для списков пользователей и упоминаний используются специализированные адаптеры
        if(jsonSettings.isUserList()) {
            listFragment.setAdapterFactory((ctx, sc) -> new UserListAdapter(ctx, sc));
        } else if(jsonSettings.isMentionList()) {
            listFragment.setAdapterFactory((ctx, sc) -> new MentionListAdapter(ctx, sc));
        }

        // подтверждение выбора: в подсписке закрываем страницу и передаем выбор родительскому списку,
        // иначе отправляем выбор в callback родительской web-страницы
        settings.onSubmit = settings.selectionMode == SelectionMode.DISABLED
            ? (__) -> {}
            : parentData.map(ParentListData::onSubmit)
                .map(this::submitHandlerFor)
                .orElse(this::selectionSubmitHandler)
                .getOrElse(JsonListBuilder::ignoreItems);

        // по клику открываем подсписок либо ссылку элемента
        settings.onItemClickListener = this::followLink;

        listPage = new ListPage(activity, listFragment);
        listPage.setTitle(showtitle ? initialTitle.getOrElse("") : "");
        listPage.setIsModal(jsonSettings.modal);

        // A left button appears only in single selection; for a sublist it comes from the parent
        // data, which showSubList sets to none.
        if (settings.selectionMode == SelectionMode.SINGLE) {
            listPage.setLeftButton(parentData.map(ParentListData::leftButton).getOrElse(this::cancelButton));
        }

        // Collects the subscriptions below so they can all be released together once this page is
        // removed.
        CompositeSubscription subscriptions = new CompositeSubscription();

        // Switched to the main thread because showing progress touches the view.
        subscriptions.add(listFragment.onStartLoadData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxUtils.onNextSubscriber(this::showLoadingIfNotCached)));

        // After the cache entry is dropped, showLoadingIfNotCached shows progress again on the
        // next load.
        subscriptions.add(listFragment.onReload()
            .subscribe(RxUtils.onNextSubscriber(this::removeFromCache)));

        subscriptions.add(listFragment.onCategorySelect()
            .subscribe(RxUtils.onNextSubscriber(this::updateTitleFromCategory)));

        // Only a non-empty table_id subscribes to the static reload signal.
        Fn.ifSome(optString(parameters, "table_id")
            .filter(Predicates.not(String::isEmpty))
            .map(this::subscribeToClearCache),
            subscriptions::add);

        // Filtering on this page with take(1) releases the subscriptions once, on this page's
        // removal only.
        Navigator.onPageRemove()
            .filter(listPage::equals).take(1)
            .subscribe(page -> subscriptions.unsubscribe());

        // MULTIPLE gets a submit button; SINGLE gets a close-path button for file lists and
        // nothing otherwise; DISABLED uses the parent's right button or the callback button. A
        // sublist opened from a DISABLED list has no parent data, so it reaches createRightButton.
        listPage.setRightButton(
                settings.selectionMode == SelectionMode.MULTIPLE ? option(this::createSubmitButton)
                : settings.selectionMode == SelectionMode.SINGLE
                ? jsonSettings.isFileList() ? option(this::createClosePathButton) : Option.none()
                : getCustomRightButton());

        // "YES" or "true", ignoring case, gives true. Anything else, or a missing key, gives
        // false.
        listPage.setUsingBx24ModernStyle(optString(parameters, "bx24ModernStyle")
                .map(Utils::yesOrTrue).getOrElse(false));

        JsonList list = new JsonList(activity, listFragment, listPage);
        // Parsed like bx24ModernStyle: only "YES" or "true", ignoring case, enables it.
        list.setClearNavigationLayer(optString(parameters, "isroot")
                .map(Utils::yesOrTrue).getOrElse(false));

        return list;
    }

    /**
     * None when the list was opened without a parent web page, which disables the callback button
     * and callback submit.
     */
    Option<Pair<String, CordovaWebView>> callbackWithParentWebView(final String functionCall) throws Exception {
        return parentViewFragment
                .map(WebViewFragment::cordovaWebView)
                .map(parentWebView -> pairCallbackWithWebView(functionCall, parentWebView));
    }
    
    static Pair<String, CordovaWebView> pairCallbackWithWebView(final String functionCall, final CordovaWebView parentWebView) throws Exception {
        return Pair.pair(functionCall, parentWebView);
    }

    /**
     * This method and the three below are the successive orElse fallbacks of the URL lookup in
     * createList.
     */
    Option<String> urlParameter() throws Exception {
        return optString(parameters, "URL");
    }

    Option<String> lowerCaseUrlParameter() throws Exception {
        return optString(parameters, "url");
    }

    Option<String> sourceUrlParameter() throws Exception {
        return optString(parameters, "source_url");
    }

    Option<String> tableUrlParameter() throws Exception {
        return optString(parameters, "TABLE_URL");
    }

    /**
     * Removes the sublist page before delegating. Example: submit in a grandchild list removes the
     * grandchild page, then the child's handler removes the child page, then the root handler
     * removes the root page and runs the web callback.
     */
    Fn.VoidUnary<Iterable<ListItem>> submitHandlerFor(Fn.VoidUnary parentOnSubmit) throws Exception {
        return (Iterable<ListItem> selectedItems) -> {
            activity.getNavigator().removeTopPage();
            parentOnSubmit.apply(selectedItems);
        };
    }

    /**
     * None when no callback exists, which lets createList fall back to ignoreItems.
     */
    Option<Fn.VoidUnary<Iterable<ListItem>>> selectionSubmitHandler() throws Exception {
        return rightButtonCallback.map(callback -> createSelectionSubmitHandler(callback));
    }

    /**
     * No-op submit used when selection is enabled but there is neither a parent list nor a
     * callback.
     */
    static void ignoreItems(Iterable<ListItem> items) { }

    /**
     * Produces a cancel button only when cancelname is set; otherwise no left button is shown.
     */
    Option<View> cancelButton() throws Exception {
        return jsonSettings.cancelname.map((name) ->
                createCancelButton(name));
    }

    /**
     * Runs at the start of every load; progress is shown only while the URL has no entry in the
     * memory/disk cache.
     */
    void showLoadingIfNotCached(Object ignored) {
        if(!CacheManager.getMemDiskStorage().contains(url)) {
            listFragment.showLoadingProgress();
        }
    }

    void removeFromCache(Object pullToRefreshInitiated) {
        CacheManager.getMemDiskStorage().remove(url);
    }

    /**
     * The category title replaces the page title only when titles are shown and neither a name nor
     * a fallback title was available.
     */
    void updateTitleFromCategory(Category category) {
        if(showtitle && initialTitle.isEmpty()) {
            listPage.setTitle(category.title());
        }
    }

    /**
     * Each list keeps its own subscription bound to its table_id; delivery is moved to the main
     * thread before reloadData runs.
     */
    Subscription subscribeToClearCache(final String myId) throws Exception {
        return onClearCacheById
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxUtils.onNextSubscriber(id -> reloadIfMatchingId(myId, id)));
    }

    void reloadIfMatchingId(final String myId, String receivedId) {
        if(receivedId.equals(myId)) {
            listFragment.reloadData();
        }
    }

    /**
     * Sublists take selection mode and search field from the parent and never stack from the
     * bottom. use_sections takes priority over alphabet_index.
     */
    private ListSettings createListSettings() {
        final ListSettings listSettings = new ListSettings();

        // An absent type becomes "list".
        listSettings.type = jsonSettings.type.orElse(Option.option("list"));
        listSettings.sectionMode = jsonSettings.use_sections ? USER_DEFINED :
                (jsonSettings.alphabet_index ? SectionMode.ALPHABETIC : SectionMode.DISABLED);

        // Without mark mode, selection is DISABLED; with mark mode, multiple gives MULTIPLE and
        // anything else gives SINGLE.
        listSettings.selectionMode =
                parentData.map(ParentListData::selectionMode)
                        .getOrElse(!jsonSettings.markmode ? DISABLED
                                : jsonSettings.multiple ? MULTIPLE : SINGLE);
        listSettings.footerText = jsonSettings.footer;
        listSettings.showSearchField = parentData.map(ParentListData::showSearchField)
                .getOrElse(jsonSettings.searchField);
        listSettings.stackFromBottom = parentData.map(__ -> false)
                .getOrElse(jsonSettings.stack_from_bottom);
        listSettings.defaultItemIconResourceId = some(jsonSettings.isFileList()
                ? R.drawable.unknown_file : R.drawable.avatar);

        return listSettings;
    }

    /**
     * Builds a new UrlJsonListDataSource on each call; the url field is read only when the
     * fragment invokes the callable.
     */
    private Callable<Observable<ListData>> createDataSource(final boolean forceUpdate) {
        final UrlJsonListDataSource dataSource = new UrlJsonListDataSource(jsonSettings);
        return () -> retrieveData(dataSource, forceUpdate);
    }

    Observable retrieveData(UrlJsonListDataSource dataSource, boolean forceUpdate) throws Exception {
        return dataSource.retrieve(url, forceUpdate);
    }

    Fn.VoidUnary<Iterable<ListItem>> createSelectionSubmitHandler(Pair<String, CordovaWebView> webViewCallback) {
        return (items) -> submitSelection(webViewCallback, items);
    }

    /**
     * The page is removed before the callback runs. Example: selected items a1, a2 in category "a"
     * and b1 in "b" are passed as {"a":[a1,a2],"b":[b1]}. Each item must be a JsonListItem, or the
     * cast fails.
     */
    void submitSelection(Pair<String, CordovaWebView> webViewCallback, Iterable<ListItem> items) {
        activity.getNavigator().removeTopPage();

        // привели элементы к JsonListItem, смапили в пары id-категории - json-объекта
        // и собрали мультимапу по категориям
        Map<String, List<JSONObject>> itemJsonsByCategoryId =
                Maps.multiMap(Sequences.sequence(items)
                .map(JsonListItem.class::cast).map(JsonListBuilder::categoryIdAndJson));
        WebUtils.executeBxCallback(webViewCallback.second(),
                "app",
                webViewCallback.first(),
                itemJsonsByCategoryId);
    }

    static Pair<String, JSONObject> categoryIdAndJson(JsonListItem jsonListItem) throws Exception {
        return Pair.<String, JSONObject>pair(jsonListItem.category().id(), jsonListItem.json);
    }

    /**
     * A sublist URL takes priority over an item link. The result is false when neither applies,
     * when the link is suppressed in single selection, or when an exception is caught and printed.
     */
    boolean followLink(ListItem genericItem) {
        try {
            final JsonListItem item = (JsonListItem) genericItem;
            return JsonListDataParser.itemSubListUrl(item)
                    .map(subListUrl -> openSubList(item, subListUrl))
                    .orElse(() -> openItemLink(item))
                    .getOrElse(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    Boolean openSubList(JsonListItem item, String subListUrl) throws Exception {
        showSubList(item);
        return true;
    }

    /**
     * In single selection the link is filtered out, so the result is none and followLink returns
     * false.
     */
    Option<Boolean> openItemLink(JsonListItem item) throws Exception {
        return JsonListDataParser.itemLinkUrl(item)
                .filter(this::isNotSingleSelection)
                .map(fileOrWebPageUrl -> openLink(item, fileOrWebPageUrl));
    }

    boolean isNotSingleSelection(String linkUrl) {
        return settings.selectionMode != SelectionMode.SINGLE;
    }

    /**
     * File lists go to the remote file viewer; valid app URLs and whitelisted URLs open in an
     * in-app web page with the item's page settings; anything else goes to an external ACTION_VIEW
     * activity. It returns true even when no activity can handle the URL.
     */
    Boolean openLink(JsonListItem item, String fileOrWebPageUrl) throws Exception {
        final UrlRecognizer urlRecognizer = UrlRecognizer.get(fileOrWebPageUrl);
        final String url = urlRecognizer.getFinalUrl();
        if(jsonSettings.isFileList()) {
            RemoteFileViewer.tryViewRemoteFile(activity, url, item.title());
        } else if(urlRecognizer.isValidMobileAppUrl() || UrlRecognizer.isUrlWhiteListed(urlRecognizer.getFinalUrl())) {
            final WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setInitialUrl(url);
            final WebViewPage page = new WebViewPage(activity, webViewFragment);
            ifSome(JsonListDataParser.itemLinkPageSettings(item),
                    (settings) -> applyPageSettings(page, settings));
            activity.getNavigator().addPage(page);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    static void applyPageSettings(WebViewPage page, JSONObject settings) {
        JsonPageSettings.apply(page, settings);
    }

    /**
     * Selection state passes down only when selection is enabled; otherwise the sublist behaves as
     * top-level with its own settings. The same parent web fragment is passed on, so callbacks
     * still reach the original page.
     */
    private void showSubList(JsonListItem item) {
        Option<ParentListData> subParentData =
        settings.selectionMode == DISABLED ? Option.<ParentListData>none()
        : some(ParentListData.create()
                .withSelectionMode(settings.selectionMode)
                .withShowtitle(showtitle)
                .withOnSubmit(settings.onSubmit)
                .withFallbackTitle(jsonSettings.isFileList() ? some(item.title()) : Option.<String>none())
                .withLeftButton(Option.<View>none())
                .withRightButton(Option.<View>none())
                .withOnClose(this::closeSubList)
                .withShowSearchField(settings.showSearchField));

        JsonListBuilder subListBuilder = new JsonListBuilder(item.json, activity, parentViewFragment, subParentData);

        JsonList subList = subListBuilder.createList();
        subList.show();
    }

    /**
     * Used as the child's onClose: it removes one page and then calls this list's own parent, so a
     * close propagates upward one page per level.
     */
    void closeSubList() {
        activity.getNavigator().removeTopPage();
        ifSome(parentData, JsonListBuilder::callOnClose);
    }

    static void callOnClose(ParentListData data) {
        data.onClose().call();
    }

    View createClosePathButton() {
        View view = Buttons.with(activity).createPageCloseButton();
        view.setOnClickListener(this::closePathOnClick);
        return view;
    }

    void closePathOnClick(View v) {
        closePath();
    }

    /**
     * In a file-list chain root, folder, subfolder, closing in the subfolder removes the subfolder
     * page, then the folder's closeSubList removes the folder page, then the root's removes the
     * root page, for three pages in all.
     */
    private void closePath() {
        activity.getNavigator().removeTopPage();

        ifSome(
            parentData.map(ParentListData::onClose),
            onClose -> onClose.call()
        );
    }

    // Кнопка "Отмена" широкого формата
    View createCancelButton(String name) {
        // The text is taken from cancelname again rather than from the name argument, falling back
        // to the localized cancel string.
        final ButtonSetting cancelButtonSetting = new ButtonSetting();
        cancelButtonSetting.format = Format.WIDE;
        cancelButtonSetting.text = jsonSettings.cancelname.getOrElse(this::cancelText);

        View button = buttonFactory.getButtonFromSettings(cancelButtonSetting);
        button.setOnClickListener(this::removeTopPageOnClick);

        return button;
    }

    String cancelText() throws Exception {
        return activity.getString(R.string.cancel);
    }

    void removeTopPageOnClick(View v) {
        activity.getNavigator().removeTopPage();
    }

    /**
     * Создает кнопку справа от заголовка списка
     *
     * @return кнопка или Option.none()
     */
    private Option<View> getCustomRightButton() {
        return parentData.map(ParentListData::rightButton).getOrElse(this::createRightButton);
    }

    Option<View> createRightButton() throws Exception {
        return rightButtonCallback.map((callback) ->
                createCustomRightButton(callback));
    }

    /**
     * The selection is read at click time, so it reflects the items selected at that moment.
     */
    View createSubmitButton() {
        View view = createGenericRightButton();
        view.setOnClickListener(this::submitOnClick);
        return view;
    }

    void submitOnClick(View v) {
        settings.onSubmit.apply(listFragment.getSelectedItems());
    }

    /**
     * The callback receives an empty map because this button is used only when there is no
     * multiple-selection submit.
     */
    View createCustomRightButton(Pair<String, CordovaWebView> callback) {
        final View button = createGenericRightButton();
        button.setOnClickListener(v ->
                WebUtils.executeBxCallback(callback.second(),
                        "app",
                        callback.first(),
                        Collections.<Object, List<ListItem>>emptyMap()));

        return button;
    }

    /**
     * The name comes from button.name, then okname, then the localized OK string; the type comes
     * from button.type or defaults to "default". A JSONException is rethrown unchecked.
     */
    private View createGenericRightButton() {
        final JSONObject buttonSettingsJson = new JSONObject();
        try {
            buttonSettingsJson.put("name",
                    jsonSettings.button.flatMap(optString("name")).orElse(this::okName).getOrElse(this::okText));
            buttonSettingsJson.put("type",
                    jsonSettings.button.flatMap(optString("type")).getOrElse("default"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final ButtonSetting buttonSetting = new ButtonSetting(buttonSettingsJson);

        return buttonFactory.getButtonFromSettings(buttonSetting);
    }

    Option okName() throws Exception {
        return jsonSettings.okname;
    }

    String okText() throws Exception {
        return activity.getString(R.string.ok);
    }
}
