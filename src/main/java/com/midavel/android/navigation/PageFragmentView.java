/*
 * A LinearLayout that, once its XML children are inflated, looks up the top bar, menu views,
 * content container and toolbar by id and keeps them in fields for the accessors below. The top
 * bar's visibility and the toolbar background come from the app config, which is reached by
 * casting the view's context to SliderContext. That context must therefore be a SliderContext, or
 * inflation fails with a ClassCastException.
 */
package com.midavel.android.navigation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.midavel.android.R;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.context.SliderContext;

public class PageFragmentView extends LinearLayout {
    private ViewGroup topBar;
    private ListView menu;
    /**
     * Holds the view with id menu, which menu() returns. The ListView with id menuList is kept in
     * the field named menu and returned by menuList().
     */
    private View menuBackground;
    private View menuTouchInterceptor;
    private View menuClosePanelTouchInterceptor;
    private ViewGroup contentContainer;
    private ViewGroup toolBar;

    public PageFragmentView(Context context) {
        super(context);
    }


    public PageFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageFragmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Every field stays null until this method runs, so an accessor called before inflation
        // completes returns null.
        super.onFinishInflate();
        this.topBar = (ViewGroup) findViewById(R.id.topBar);
        // GONE takes the top bar out of layout entirely, so the rest of the page takes its space
        // when useActionBar is false.
        this.topBar.setVisibility(((SliderContext)getContext()).getAppConfig().appSettings.useActionBar ? VISIBLE : GONE);

        this.menuTouchInterceptor = findViewById(R.id.menuTouchInterceptor);
        this.menuClosePanelTouchInterceptor = findViewById(R.id.menuClosePanelTouchInterceptor);
        this.menuBackground = findViewById(R.id.menu);
        this.menu = (ListView) findViewById(R.id.menuList);
        this.contentContainer = (ViewGroup) findViewById(R.id.contentContainer);
        // The toolBar lookup must succeed, because its result is used right below without a null
        // check; the other lookups are only stored.
        this.toolBar = (ViewGroup) findViewById(R.id.toolBar);

        // initializing toolBar and using configuration resources
        AppConfig.ControllerSettings.ToolbarBackground toolbarBackgroundConfig = ((SliderContext) getContext()).getAppConfig().controllerSettings.toolbarBackground;
        // The drawable is built from the configured color, image and large-screen image, using the
        // SliderContext as context.
        Drawable toolbarBackground = AppConfig.createBackgroundConsideringLargeScreens((SliderContext) getContext(),
                toolbarBackgroundConfig.color,
                toolbarBackgroundConfig.image,
                toolbarBackgroundConfig.imageLarge);
        this.toolBar.setBackground(toolbarBackground);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only delegates to the superclass; the cached child references are kept.
        super.onDetachedFromWindow();
    }

    public ViewGroup topBar() {
        return topBar;
    }

    public View menuTouchInterceptor() {
        return menuTouchInterceptor;
    }

    public View menuClosePanelTouchInterceptor() {
        return menuClosePanelTouchInterceptor;
    }

    public View menu() {
        return menuBackground;
    }

    public ListView menuList() {
        return menu;
    }

    public ViewGroup contentContainer() {
        return contentContainer;
    }

    public ViewGroup toolBar() {
        return toolBar;
    }
}
