/*
 * Manages one stacked layer of pages inside a ViewPager that is added on top of the activity's
 * page-layer container, fading and sliding in when built and out on dispose. New pages are
 * appended after the current item, which drops any pages beyond it, while a unique web page whose
 * URL is already in the stack is reused instead. Every page selection flows through onPageSwitch,
 * which uses the shared lastPosition field to hide the previous page and then fires open events,
 * updates the status bar and posts PageChanged. Calling dispose stops the config observer, fades
 * the layer out and only then removes all pages and the view.
 */
package com.midavel.android.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.buttons.BadgeButtonUpdated;
import com.midavel.android.context.SliderContext;
import com.midavel.android.events.Herald;
import com.midavel.android.plugin.JavascriptEventModule;
import com.midavel.android.plugin.JavascriptEventModule.JsCustomEvent;
import com.midavel.android.web.WebViewFragment;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import lombok.val;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import static com.midavel.android.plugin.JavascriptEventModule.postJsCustomEvent;
import static com.midavel.tools.functional.Fn.OptionMatcher.optionSwitch;
import static com.midavel.tools.functional.Fn.ifSome;
import static com.midavel.tools.functional.Fn.tryCast;
import static com.googlecode.totallylazy.Option.option;

/**
 * Slider view stack manager based on ViewPager.
 */
public class NavigationLayer {

    /**
     * Static counter shared by all layers, so each layer's pager gets its own view id, starting at
     * 1.
     */
    static private int nextId = 1;

    /**
     * Receives a PageChanged post from onPageSwitch whenever a page exists at the newly selected
     * position.
     */
    final Herald events = new Herald();
    private final SliderContext activity;
    private final FragmentStackPagerAdapter pagerAdapter;
    private final ViewPager viewPager;
    private final Type type;
    /**
     * Index last passed to onPageSwitch; it is compared with the new index to decide whether the
     * previous page gets hide events.
     */
    private int lastPosition = 0;
    /**
     * Holds the cleanup that unregisters the config observer; dispose unsubscribes it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public enum AnimationDirection {
        FADEIN,
        FADEOUT
    }

    /**
     * Only isPrimary reads this value.
     */
    public enum Type {
        PRIMARY,
        ORDINARY;
    }

    /**
     * Order matters: the adapter must exist before the pager, and the pager must be assigned
     * before createLayerAnimator targets it; the view is added as the container's last child so it
     * draws above earlier layers.
     */
    public NavigationLayer(
            Type type,
            final SliderContext activity) {

        this.type = type;
        this.activity = activity;
        pagerAdapter = new FragmentStackPagerAdapter(this.activity.getSupportFragmentManager());
        viewPager = createAndSetupViewPager(activity, pagerAdapter);
        activity.pageLayers().addView(viewPager); // add new layer on top

        // animate
        val animator = createLayerAnimator(NavigationLayer.AnimationDirection.FADEIN);
        animator.start();
    }

    private ViewPager createAndSetupViewPager(
            Context context,
            FragmentStackPagerAdapter pagerAdapter) {

        // The swipe setting is passed at construction and is then kept in sync by the observer
        // registered below.
        val viewPager = new BXViewPager(context, activity.getAppConfig().appSettings.useSwipePage);
        viewPager.setId(nextId++);
        viewPager.setClickable(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int newPosition) {
                onPageSwitch(newPosition);
            }
        });

        AppConfig appConfig = activity.getAppConfig();
        AppConfig.ConfigurationObserver configurationObserver =
                () -> viewPager.isSwipeEnabled = appConfig.appSettings.useSwipePage;
        // Invoked once right away so isSwipeEnabled matches the current config before any change
        // notification arrives.
        configurationObserver.onAppConfigChanged();
        appConfig.registerConfigurationObserver(configurationObserver);
        // dispose ends the subscriptions, and with them this observer.
        subscriptions.add(Subscriptions.create(() -> appConfig.unregisterConfigurationObserver(configurationObserver)));

        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        // Fades only the top bar's button, title and notification containers, not the page body;
        // each page view is cast to PageFragmentView, so every page view must be one.
        viewPager.setPageTransformer(false, ((page, position) -> {
            val actionBar = ((PageFragmentView) page).topBar();

            val leftButton = ((FrameLayout) actionBar.findViewById(R.id.leftButtonContainer));
            val rightButton = ((FrameLayout) actionBar.findViewById(R.id.rightButtonContainer));
            val titleContainer = ((LinearLayout) actionBar.findViewById(R.id.titleLayout));
            val notificationsContainer = ((LinearLayout) actionBar.findViewById(R.id.notifications));

            // Alpha drops four times faster than the scroll offset, e.g. position 0.1 gives 1 -
            // 0.4 = 0.6 and position -0.25 or 0.25 gives 0.
            val alpha = position < -1 ? 0 // Page is off-screen to the left
                    : position <= 0 ? 1 - (-position * 4f)
                    : position <= 1 ? (1 - (position * 4f))
                    : 0f;

            // Outside [-1, 1] all four containers are forced to 0; inside, both branches apply the
            // same computed alpha.
            if (position < -1) { // [-Infinity,-1)
                // Page is off-screen to the left
                leftButton.setAlpha(0f);
                titleContainer.setAlpha(0f);
                notificationsContainer.setAlpha(0f);
                rightButton.setAlpha(0f);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                // "Fade"
                leftButton.setAlpha(alpha);
                titleContainer.setAlpha(alpha);
                notificationsContainer.setAlpha(alpha);
                rightButton.setAlpha(alpha);
            } else if (position <= 1) { // (0,1]
                // Use the default slide transition when moving to the right page
                // "Fade"
                leftButton.setAlpha(alpha);
                titleContainer.setAlpha(alpha);
                notificationsContainer.setAlpha(alpha);
                rightButton.setAlpha(alpha);
            } else { // (1,+Infinity]
                // Page is off-screen to the right
                leftButton.setAlpha(0f);
                titleContainer.setAlpha(0f);
                notificationsContainer.setAlpha(0f);
                rightButton.setAlpha(0f);
            }
        }));

        return viewPager;
    }

    public boolean isPrimary() {
        return type == Type.PRIMARY;
    }

    /**
     * Hides the keyboard for whatever window holds this pager, using flags 0.
     */
    private void hideSoftwareKeyboard(ViewPager viewPager) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
    }

    /**
     * The observer cleanup runs at once, while page removal and view removal wait for the
     * fade-out; the listener removes itself once the animation ends.
     */
    public void dispose() {
        subscriptions.unsubscribe();
        val animator = createLayerAnimator(AnimationDirection.FADEOUT);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
                // wait until animation is finished before removing any resources
                clear();
                activity.pageLayers().removeView(viewPager);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Both animations run 500 ms with exponential ease-out: FADEIN moves translationY from the
     * action bar height to 0 and alpha from 0 to 1, and FADEOUT reverses both.
     */
    private AnimatorSet createLayerAnimator(AnimationDirection direction) {
        val animator = new AnimatorSet();
        val actionBarHeight = ActionBar.actionBarHeight(activity);
        animator.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 500,
                        ObjectAnimator.ofFloat(viewPager, "translationY",
                                direction == AnimationDirection.FADEIN ? actionBarHeight : 0,
                                direction == AnimationDirection.FADEIN ? 0 : actionBarHeight)
                ),
                Glider.glide(Skill.ExpoEaseOut, 500,
                        ObjectAnimator.ofFloat(viewPager, "alpha",
                                direction == AnimationDirection.FADEIN ? 0 : 1,
                                direction == AnimationDirection.FADEIN ? 1 : 0)
                )
        );
        return animator;
    }

    /**
     * Remove all pages from this layer
     */
    public void clear() {
        // Removes from the end until the adapter is empty, so every page goes through remove(Page)
        // and its cleanup.
        while (pagerAdapter.getCount() > 0) {
            removeLastPage();
        }
    }

    public boolean contains(Page page) {
        return pagerAdapter.contains(page);
    }

    /**
     * Appends new page to current slider stack
     *
     * @param page new page to add
     */
    public void addPage(Page page) {
        // The layer is set before the reuse check, so it is set even when an existing page is
        // reused and this page is never added.
        page.setLayer(Option.some(this));
        boolean reusedExistingPage = false;

        // The loop over the Option runs at most once, and only when the page is a WebViewPage.
        for (val webPage : option(page).flatMap(Fn.tryCast(WebViewPage.class))) {
            WebViewFragment pageAsWebFragment = webPage.getFragment();
            if (webPage.isUnique()) {
                // reuse the page with the same url and pass the new data to it
                val reusablePage = findReusableWebPage(pageAsWebFragment.getInitialUrl());
                // On a match the existing fragment gets the new data and the pager scrolls to it;
                // pages after it stay in the stack.
                if (reusablePage != null) {
                    reusedExistingPage = true;
                    reuseWebPage(reusablePage, pageAsWebFragment.getData());
                }
            }
        }

        // The subscription is keyed by the page object, and remove(Page) unsubscribes with the
        // same key.
        if (!reusedExistingPage) {
            // cascade badge button notifications only to pages that are going to be added to the stack
            JavascriptEventModule.events.subscribe(
                    page,
                    BadgeButtonUpdated.class,
                    event -> page.onBadgeButtonUpdated(event.badgeCode, event.badgeValue));

            addPageToEnd(page);
        }
    }

    /**
     * Linear scan from index 0 in which the first matching web fragment wins; non-web fragments
     * are skipped, URLs are compared with Utils.equalsIgnoreCaseUrls, and null means no match.
     */
    private ReusableWebPage findReusableWebPage(String pageUrl) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getPage(i).getFragment();
            WebViewFragment fragmentView = fragment instanceof WebViewFragment
                    ? (WebViewFragment) fragment
                    : null;

            String fragmentInitialUrl = fragmentView != null
                    ? fragmentView.getInitialUrl()
                    : null;

            if (fragmentInitialUrl != null &&
                    Utils.equalsIgnoreCaseUrls(pageUrl, fragmentInitialUrl)) {
                return new ReusableWebPage(fragmentView, i);
            }
        }

        return null;
    }

    private void reuseWebPage(ReusableWebPage reusablePage, String pageData) {
        reusablePage.fragment.setData(pageData);
        setViewPagerCurrentItem(reusablePage.index);
    }

    /**
     * Drops pages past the current one before appending, e.g. with pages 0..3 and current item 1,
     * pages 3 and 2 are removed and the new page lands at index 2.
     */
    private void addPageToEnd(Page page) {
        removeAfter(viewPager.getCurrentItem());
        // Captured before add, since afterwards the adapter is never empty.
        val isFirstPage = pagerAdapter.isEmpty();
        pagerAdapter.add(page);
        // The off-screen limit equals the page count, so every page in the stack keeps its view.
        updateViewPagerOffscreenPageLimit();
        switchToLastPage();
        // For the first page the pager is already at 0, and setting the same item reports no
        // selection, so onPageSwitch(0) is called directly.
        if (isFirstPage) {
            // manually trigger event if switchToLastPage didn't caused event fire
            onPageSwitch(0);
        } else {
            // don't render back buttons on edge pages
            page.actionBar.subscribe(bar -> bar.createBackButton());
        }
    }

    public boolean isEmpty() {
        return getPageCount() == 0;
    }

    public int getPageCount() {
        return pagerAdapter.getCount();
    }

    public int indexOf(Page item) {
        return pagerAdapter.indexOf(item);
    }

    public Sequence<Page> pages() {
        return Sequences.sequence(pagerAdapter.pages());
    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    public Page getCurrentPage() {
        return pagerAdapter.getPage(viewPager.getCurrentItem());
    }

    public Page getFirstPage() {
        return pagerAdapter.getPage(0);
    }

    /**
     * On an empty stack this asks the adapter for index -1.
     */
    public Page getLastPage() {
        return pagerAdapter.getPage(pagerAdapter.getCount() - 1);
    }

    public Page getPage(int position) {
        return pagerAdapter.getPage(position);
    }

    public void switchToPage(int pageIndex) {
        setViewPagerCurrentItem(pageIndex);
    }

    public void switchToLastPage() {
        setViewPagerCurrentItem(pagerAdapter.getCount() - 1);
    }

    /**
     * Does nothing on the first page.
     */
    public void switchToPreviousPage() {
        if (viewPager.getCurrentItem() > 0) {
            setViewPagerCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Scrolls with animation; when the adapter is empty and the index is 0 the pager reports no
     * selection, so onPageSwitch is called directly to still fire the side effects.
     */
    private void setViewPagerCurrentItem(int index) {
        viewPager.setCurrentItem(index, true);

        if (index == 0 && pagerAdapter.isEmpty()) {
            // manually trigger event when the adapter is empty
            onPageSwitch(index);
        }
    }

    private void updateViewPagerOffscreenPageLimit() {
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    public void removeLastPage() {
        remove(getLastPage());
    }

    /**
     * Steps run in this order: badge unsubscribe, offscreen limit update while the page is still
     * counted, Navigator.onPageRemove while the page is still in the adapter, dispose, adapter
     * removal, then clearing the layer link.
     */
    public void remove(Page page) {
        JavascriptEventModule.events.unsubscribe(page);
        updateViewPagerOffscreenPageLimit();
        Navigator.onPageRemove.onNext(page);
        page.dispose();
        pagerAdapter.remove(page);
        page.setLayer(Option.none());
    }

    /**
     * tryGetPage yields an Option, so an index out of range removes nothing.
     */
    private void remove(int pageIndex) {
        optionSwitch(pagerAdapter.tryGetPage(pageIndex))
                .caseSome(page -> remove(page));
    }

    /**
     * Walks from the last index down to index + 1, so lower indices stay valid while removing,
     * e.g. count 5 and index 2 removes 4, then 3.
     */
    public void removeAfter(int index) {
        for (int i = pagerAdapter.getCount() - 1; i > index; --i) {
            remove(i);
        }
    }

    /**
     * Only web pages with a Cordova web view get events: the base name plus "Before" and then plus
     * "After", e.g. onOpenPageBefore followed by onOpenPageAfter.
     */
    private static void sendPageChangeEvents(Page page, String eventBaseName) {
        ifSome(
                tryCast(page, WebViewPage.class)
                        .map(WebViewPage::getFragment)
                        .map(WebViewFragment::cordovaWebView),
                webView -> {
                    //fire before event ...
                    postJsCustomEvent(webView, new JsCustomEvent(eventBaseName + "Before"));
                    //fire after event ...
                    postJsCustomEvent(webView, new JsCustomEvent(eventBaseName + "After"));
                });
    }

    /**
     * Re-announces the current page; since it usually equals lastPosition, no hide events are
     * sent, but open events, the status bar and PageChanged still run.
     */
    void onSwitchedTo() {
        onPageSwitch(viewPager.getCurrentItem());
    }

    /**
     * The previous page is looked up before lastPosition is updated, and lastPosition is updated
     * even when no page exists at newPosition.
     */
    private void onPageSwitch(int newPosition) {
        val previousPage = pagerAdapter.tryGetPage(lastPosition);
        val currentPage = pagerAdapter.tryGetPage(newPosition);

        for (val page : previousPage) {
            if (newPosition != lastPosition) {
                // hideMenu is posted to the UI thread, while the JS events are sent right away.
                activity.runOnUiThread(page::hideMenu);
                sendPageChangeEvents(page, "onHidePage");
            }
        }

        hideSoftwareKeyboard(viewPager);

        ifSome(currentPage, page -> {
            sendPageChangeEvents(page, "onOpenPage");
            ActionBar.setStatusBarBackground(page.actionbarBackground());
            events.post(new PageChanged());
        });

        lastPosition = newPosition;
    }

    /**
     * Sends hide events only if the pager still sits on lastPosition; getPage assumes a page
     * exists at that index.
     */
    public void onBeforePageClose() {
        val lastPage = pagerAdapter.getPage(lastPosition);
        if (viewPager.getCurrentItem() == lastPosition) {
            sendPageChangeEvents(lastPage, "onHidePage");
        }
    }

    /**
     * Pairs a matching web fragment with its adapter index so reuseWebPage can set its data and
     * scroll to it.
     */
    private static class ReusableWebPage {
        public final WebViewFragment fragment;
        public final int index;

        private ReusableWebPage(WebViewFragment fragment, int index) {
            this.fragment = fragment;
            this.index = index;
        }
    }
}
