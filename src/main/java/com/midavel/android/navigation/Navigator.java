/*
 * Keeps a stack of navigation layers whose bottom entry is the primary layer made in the
 * constructor and whose last entry, read by topLayer, is where pages are shown. A modal page
 * pushes a fresh ordinary layer that locks the drawers, and removing layers until the primary one
 * is on top unlocks them again. Most changes to layers go through activity.runOnUiThread, so the
 * work happens on the UI thread, while some checks run on the calling thread first. Each layer's
 * Herald is proxied to this navigator's events, and onPageRemove is one static subject shared by
 * every navigator.
 */
package com.midavel.android.navigation;

import android.util.Log;

import com.midavel.android.Utils;
import com.midavel.android.context.SliderContext;
import com.midavel.android.events.Herald;
import com.midavel.android.web.WebViewPage;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;

import org.apache.cordova.CordovaWebView;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class Navigator {

    public static Observable<Page> onPageRemove() {
        return onPageRemove;
    }

    public final Herald events = new Herald();
    private final SliderContext activity;
    private final ArrayList<NavigationLayer> navigationLayers = new ArrayList<>();
    static final Subject<Page, Page> onPageRemove = PublishSubject.create();

    public Navigator(SliderContext activity) {
        this.activity = activity;
        // The layer is added through runOnUiThread, so topLayer only has an entry once that
        // callback has run.
        addLayer(NavigationLayer.Type.PRIMARY);
    }

    public boolean isEmpty() {
        // An empty sequence passes forAll, so a navigator with no layers also counts as empty.
        return Sequences.sequence(navigationLayers).forAll(nl -> nl.isEmpty());
    }

    public void addPage(final Page page) {
        addPage(page, Option.<NavigationLayer>none());
    }

    /**
     * For a modal page the layer argument is dropped by the filter; both the new layer and the
     * page go through runOnUiThread in that order, so the page lands on the layer just pushed.
     */
    public void addPage(final Page page, final Option<NavigationLayer> layer) {
        activity.drawerController.closeSliders();

        if (page.isModal()) {
            addLayer(NavigationLayer.Type.ORDINARY);
            if (page.isCloseModalButtonDefault()) {
                page.actionBar.subscribe(actionBar -> actionBar.createCloseModalDefaultButton());
            }
        }

        activity.runOnUiThread(() -> {
            layer.filter(nl -> !page.isModal())
                    .getOrElse(() -> topLayer())
                    .addPage(page);
        });
    }

    public Page getFirstPage() {
        try {
            // With no layers the index lookup fails, the error is logged and null is returned
            // instead of throwing.
            return navigationLayers.get(0).getFirstPage();
        } catch (IndexOutOfBoundsException e) {
            Log.e("Error!", " Navigation Layer is Empty!", e);
        }
        return null;
    }

    public Page getCurrentPage() {
        return topLayer().isEmpty() ? null : topLayer().getCurrentPage();
    }

    public Option<WebViewPage> getCurrentWebPage() {
        return Fn.tryCast(getCurrentPage(), WebViewPage.class);
    }

    /**
     * Removes all pages that were added after the currently visible one,
     * then removes the current page itself after a short delay.
     * For more information see {@link NavigationLayer#onBeforePageClose}
     */
    public void removeCurrentAndSubsequentPages() {
        final NavigationLayer layer = topLayer();
        final Page currentPage = layer.getCurrentPage();

        // Pops pages by identity until the current page is on top, so a current page three deep
        // loses the two pages above it.
        while (!layer.isEmpty() && layer.getLastPage() != currentPage) {
            layer.removeLastPage();
        }

        if (layer.getLastPage() == currentPage) {
            layer.onBeforePageClose();
            // Cancelling any pending removal first means repeated calls inside the 100 ms window
            // remove only one page.
            Utils.UI_HANDLER.removeCallbacks(removePageDelayed);
            Utils.UI_HANDLER.postDelayed(removePageDelayed, 100);
        }
    }

    private final Runnable removePageDelayed = () -> removeTopPage();

    public void removeTopPage() {
        // The emptiness check throws on the calling thread, but the removal itself runs later on
        // the UI thread.
        if (topLayer().isEmpty()) {
            throw new IllegalStateException("removeTopPage() called on empty page layer");
        }

        activity.runOnUiThread(() -> {
            if (topLayer().getPageCount() > 1) {
                topLayer().removeLastPage();
            } else {
                // The last page of the primary layer is removed while the layer stays; the last
                // page of any other layer removes the layer and tells the revealed layer it is
                // shown again.
                if (topLayer().isPrimary()) {
                    topLayer().removeLastPage();
                } else {
                    removeLayer(topLayer());
                    topLayer().onSwitchedTo();
                }
            }
        });
    }

    public void clear() {
        activity.runOnUiThread(() -> {
            // Pops ordinary layers from the top down, so only the primary layer survives and is
            // then cleared unless no layer holds a page.
            while (!navigationLayers.isEmpty() && !topLayer().isPrimary()){
                removeLayer(topLayer());
            }
            if (!isEmpty()) {
                topLayer().clear();
            }
        });
    }

    void removeCurrentLayer() {
        // A primary layer is cleared at once on the caller's thread; any other layer is dropped on
        // the UI thread.
        if (topLayer().isPrimary()) {
            topLayer().clear();
        } else {
            activity.runOnUiThread(() -> {
                removeLayer(topLayer());
                topLayer().onSwitchedTo();
            });
        }
    }

    public void removeSubsequentLayersAfterCurrent(NavigationLayer callerLayer) {
        activity.runOnUiThread(() -> {
            // With layers P, A, B and caller A below the top, i runs from 2 and stops above index
            // 1, so only B goes; a caller that is the top ordinary layer is removed itself.
            if (callerLayer.isPrimary() || callerLayer != topLayer()) {
                for (int i = navigationLayers.size() - 1; i > navigationLayers.indexOf(callerLayer); i--) {
                    removeLayer(navigationLayers.get(i));
                }
            } else {
                removeCurrentLayer();
            }
        });
    }

    public void removeLayer(NavigationLayer navigationLayer){
        navigationLayers.remove(navigationLayer);
        navigationLayer.dispose();

        // Drawers are unlocked only when some layer still holds a page and the new top is the
        // primary layer.
        if (!isEmpty() && topLayer().isPrimary()) {
            activity.drawerController.unlockDrawers();
        }
    }

    public void switchToPreviousPage() {
        activity.runOnUiThread(() -> {
            // Pages are compared by identity; on the first page the layer is cleared, and it is
            // also removed unless it is the only layer.
            if (topLayer().getCurrentPage() == topLayer().getFirstPage()) {
                topLayer().clear();
                if (navigationLayers.size() > 1) {
                    removeLayer(topLayer());
                    topLayer().onSwitchedTo();
                }
            } else {
                topLayer().switchToPreviousPage();
            }
        });
    }

    public int getPageCount() {
        int sum = 0;
        for (NavigationLayer navigationLayer : navigationLayers) {
            sum += navigationLayer.getPageCount();
        }

        return sum;
    }

    public Option<NavigationLayer> findPageLayer(final Page page) {
        // Searches from the top layer down, so the newest layer holding the page wins.
        return Sequences.sequence(navigationLayers).reverse().find(layer -> layer.contains(page));
    }

    public Option<WebViewPage> findWebPage(CordovaWebView webView) {
        return Sequences.sequence(navigationLayers)
                .flatMap(layer -> layer.pages())
                .filter(WebViewPage.class::isInstance)
                .map(WebViewPage.class::cast)
                .find(page -> page.getFragment().cordovaWebView() == webView);
    }

    final NavigationLayer topLayer() {
        // Throws IndexOutOfBoundsException when no layer exists yet.
        return navigationLayers.get(navigationLayers.size() - 1);
    }

    private void addLayer(NavigationLayer.Type navType) {
        activity.runOnUiThread(() -> {
            NavigationLayer newLayer = new NavigationLayer(navType, activity);
            // Proxying lets events raised by the layer reach listeners on this navigator's Herald.
            newLayer.events.setProxy(events);
            navigationLayers.add(newLayer);
            if (navType != NavigationLayer.Type.PRIMARY) {
                activity.drawerController.lockDrawers();
            }
        });
    }
}
