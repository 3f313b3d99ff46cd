/*
 * A Cordova SystemWebView that links its vertical touch scrolling to a sliding panel and a pull
 * layout owned by its parent WebViewFragment. It also swaps network loads for an offline page when
 * there is no connection, and it can lock scrolling. On touch down it records the start point. On
 * each move it shifts the panel and the pull layout by the step since the last move, kept within
 * the panel's height. On release or cancel it slides the panel on or off screen, depending on the
 * drag direction. neighboringDeltaY is shared by the touch handler, the fling listener and its
 * getter. setParentFragment must be called before any touch or scroll event, because those
 * handlers read mParent without a null check.
 */
package com.midavel.android.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.midavel.android.Utils;
import com.midavel.android.classes.SwipeRefreshWebView;
import com.midavel.android.net.NetUtils;
import com.midavel.android.sliding_panel.SlidingPanel;
import com.midavel.tools.MathUtils;

import org.apache.cordova.engine.SystemWebView;

public class WebView extends SystemWebView {

    /**
     * Asset page that is loaded in place of a network URL while there is no connection.
     */
    public static final String PAGE_OFFLINE = "file:///android_asset/www/offline.html";
    public static final String PAGE_UNREACHABLE = "file:///android_asset/www/unreach.html";

    // Signifies the possibility to scroll and change current page at the same time
    private boolean enableSwiping = true;
    // todo refactor this approach so it is handled only in one place

    private boolean isDragging = false;
    /**
     * These are screen coordinates taken at touch down, used at release to decide between a
     * vertical and a horizontal swipe.
     */
    private float touchX = 0;
    private float touchY = 0;
    /**
     * lastMovingY is the y of the previous move. neighboringDeltaY is the step between two moves;
     * a negative value means the finger moved up.
     */
    private float lastMovingY = 0;
    private float neighboringDeltaY = 0;

    private Boolean mIsLoadError = false;

    // Indicates if scroll is enabled or not
    private boolean scrollEnabled = true;
    /**
     * Supplies the sliding panel and the pull layout; it must be set before any touch, scroll or
     * fling.
     */
    private WebViewFragment mParent;
    private final Context context;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGestureDetector();
    }

    public WebView(Context context) {
        this(context, null);
    }

    public void setParentFragment(WebViewFragment webViewFragment) {
        mParent = webViewFragment;
    }

    public WebViewFragment getParentFragment() {
        return mParent;
    }

    private void setGestureDetector() {
        // A vertical fling scrolls the page by the negated velocity, hides the panel and clears
        // the step, so a later release does not treat the fling as an upward drag.
        this.setOnTouchListener(new OnWebViewGestureListener(this.context, this) {
            @Override
            public void onVerticalFling(float velocity) {
                SlidingPanel panel = mParent.getSlidingPanel();
                flingScroll(0, (int) -velocity);
                panel.slideOffScreen();
                panel.setDraggablePanelVisibleOnScreen(false);
                neighboringDeltaY = 0;
            }
        });
    }

    public float getNeighboringDeltaY() {
        return this.neighboringDeltaY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SlidingPanel slidingPanel = this.mParent.getSlidingPanel();
        boolean isSticky = slidingPanel.isSticky();
        boolean isPanelShown = slidingPanel.isPanelShown();
        ViewGroup draggablePanel = slidingPanel.getSlidingPanelView();
        SwipeRefreshWebView pullableLayout = this.mParent.getPull();
        // Raw screen coordinates are not affected by the translations this handler applies during
        // the drag.
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                touchX = x;
                touchY = lastMovingY = y;

                if (isPanelShown && !isSticky) {
                    draggablePanel.animate().cancel();
                    pullableLayout.animate().cancel();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Taking into account current state of sliding panel so
                    // it could not move more then height of sliding object
                    int height = slidingPanel.getHeight();

                    if (isPanelShown && !isSticky) {
                        neighboringDeltaY = y - lastMovingY;

                        /**
                         * Сonditions are required so
                         * panel does not move if see touch in the same place
                         * or swipe up if it is already in the maximum hidden position.
                         * Can check properties of Y coordinate compared with
                         * the height of the displayed part of the panel
                         * and only here call the translation
                         */
                        float delta = y - touchY;
                        // The panel is only moved while the drag sits above its start point or has
                        // gone further down than the panel's height. For example, with height 100,
                        // the panel at 0 and the pull layout at 100, a step of -5 moves them to -5
                        // and 95. The clamps keep the panel within -100..0 and the pull layout
                        // within 0..100.
                        if ((delta < 0) || (delta > height)) {
                            draggablePanel.setTranslationY(MathUtils.constrain(draggablePanel.getTranslationY() + neighboringDeltaY, -height, 0));
                            pullableLayout.setTranslationY(MathUtils.constrain(pullableLayout.getTranslationY() + neighboringDeltaY, 0, height));
                        }
                    }

                    lastMovingY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isDraggablePanelVisible = slidingPanel.isDraggablePanelVisibleOnScreen();
                boolean reverse = !isSticky && isDraggablePanelVisible && (neighboringDeltaY < 0);

                if (isPanelShown && !isSticky) {
                    // If swipe is not horizontal it is valid
                    if (Math.abs(touchY - y) > Math.abs(touchX - x)) {
                        boolean visibleOnScreen = touchY < y;
                        if (visibleOnScreen) {
                            slidingPanel.slideOnScreen();
                        }
                        else {
                            slidingPanel.slideOffScreen();
                        }
                        slidingPanel.setDraggablePanelVisibleOnScreen(visibleOnScreen);
                    }
                    touchX = touchY = 0;
                    isDragging = false;
                }

                // A release after an upward step, while the panel is visible and not sticky, is
                // consumed without reaching the web view, and the step is cleared.
                if (reverse || (!isSticky && isDraggablePanelVisible && (neighboringDeltaY < 0))) {
                    neighboringDeltaY = 0;
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void reload() {
        // The URL is read before posting. The reload itself is a fresh load of that URL on the UI
        // handler, or the offline page if the network is down.
        final String url = getUrl();
        if (url != null) {
            Utils.UI_HANDLER.post(() -> {
                if (!NetUtils.isNetworkAvailable()) {
                    loadSystemError(PAGE_OFFLINE);
                }
                else {
                    loadSystemError(url);
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        // Blank, file, javascript, bxlocal and __bxoffline__ URLs load even without a network; any
        // other URL needs one. An http URL with no connection shows PAGE_OFFLINE.
        if (url.equalsIgnoreCase("about:blank") || url.startsWith("file:") || url.startsWith("javascript:") || url.startsWith("bxlocal://") || url.contains("__bxoffline__") || NetUtils.isNetworkAvailable()) {
            loadSystemError(url);
        }
        else {
            super.loadUrl(PAGE_OFFLINE);
        }
    }

    /**
     * Only forwards to the base loadUrl, which skips the network check in the overridden loadUrl.
     */
    private void loadSystemError(String url) {
        super.loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is never dispatched to the web view, so the page cannot handle it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) return false;
        return super.dispatchKeyEvent(event);
    }

    public Boolean isLoadError() {
        return mIsLoadError;
    }

    public void setIsLoadError(Boolean isError) {
        mIsLoadError = isError;
    }

    public void setScrollEnabled(boolean scroll) {
        // The scroll to the top has to happen before the flag is cleared, because scrollTo does
        // nothing once scrolling is disabled.
        if (!scroll) {
            scrollTo(0, 0);
        }
        scrollEnabled = scroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        SlidingPanel slidingPanel = this.mParent.getSlidingPanel();
        if (slidingPanel != null) {
            boolean isSticky = slidingPanel.isSticky();

            // Scrolling back to the top, or past it, brings a non-sticky panel back on screen.
            if (!isSticky && (getScrollY() <= 0)) {
                slidingPanel.slideOnScreen();
                slidingPanel.setDraggablePanelVisibleOnScreen(true);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // When scrolling is disabled the base method is never called and no overscroll happens.
        return scrollEnabled && super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Skipping computeScroll stops fling and scroller animations from moving the content while
        // scrolling is locked.
        if (scrollEnabled) {
            super.computeScroll();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While swiping is enabled the view reports that it cannot scroll sideways, so any
        // container that checks this method can take horizontal drags to change the page.
        return !enableSwiping;
    }

    public void setEnableSwiping(boolean enableSwiping) {
        this.enableSwiping = enableSwiping;
    }
}
