/*
 * Wraps a content fragment in a PageFragment and keeps the page's top-bar state, drop-down menu
 * and back-key handling in one place. Each setter stores its value in a field and then pushes it
 * to the ActionBar, which is built from the PageFragment's view stream and cached, so values set
 * before the view exists are applied once it arrives. The menu methods animate views taken from
 * the same view stream, and showMenu and hideMenu register and unregister the page as the
 * activity's key interceptor. dispose should be the last call: it ends the held subscriptions and
 * destroys the action bar and menu.
 */
package com.midavel.android.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.buttons.ActionBarButton;
import com.midavel.android.page_menu.PageMenu;
import com.midavel.android.plugin.BitrixMobile;
import com.midavel.tools.RxUtils;
import com.midavel.tools.functional.Fn;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.googlecode.totallylazy.Option;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class Page implements AppActivity.KeyInterceptor {
	private final Fragment fragment;
	/**
	 * Holds only the action-bar visibility subscription made in the constructor; the per-setter
	 * subscriptions are not added here.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
	private Option<View> leftButton = Option.none();
	private Option<View> rightButton = Option.none();
	private TitleGravity titleGravity = TitleGravity.LEFT;
	private Option<Drawable> actionbarBackground = Option.none();
	private Option<Integer> titleColor = Option.none();
	private Option<Integer> descriptionColor = Option.none();
	private String title = "";
	private String description = "";
	private Option<Bitmap> icon = Option.none();
	private Option<TitleOnClickListener> titleOnClickListener = Option.none();
	private boolean usingBx24ModernStyle = false;
	private boolean isModal = false;
	private boolean isCloseModalButtonDefault = true;
	private Option<PageMenu> menu = Option.none();
	private Option<NavigationLayer> layer = Option.none();
	private boolean discardOnOpeningNewPage = false;
	private final PageFragment pageFragment;
	/**
	 * The other view-derived streams below are not cached, so each subscription to them subscribes
	 * to this stream again.
	 */
	private final Observable<PageFragmentView> view;
	public final Observable<ActionBar> actionBar;
	public final Observable<View> menuTouchInterceptor;
	public final Observable<View> menuClosePanelTouchInterceptor;
	public final Observable<View> menuView;
	public final Observable<ListView> menuListView;

	public Page(Context context, Fragment fragment) {
		this.fragment = fragment;
		this.pageFragment = new PageFragment();
		this.pageFragment.setContent(fragment);

		view = pageFragment.view();
		// cache() makes the ActionBar be constructed once, on the first subscription, and every
		// later setter reuses that same instance.
		actionBar = view.map(v -> new ActionBar((AppActivity) context, this, v)).cache();
		menuTouchInterceptor = view.map(v -> v.menuTouchInterceptor());
		menuClosePanelTouchInterceptor = view.map(v -> v.menuClosePanelTouchInterceptor());
		menuView = view.map(v -> v.menu());
		menuListView = view.map(v -> v.menuList());
		// Replays every field's initial value through its setter so the ActionBar receives the
		// defaults. useNavigationBarColor is still false here, so the menu-list background branch
		// of setActionbarBackground is skipped at construction.
		scheduleActionBarUpdate();

		// Visibility events for other pages are filtered out; true shows the top bar and false
		// sets it to GONE, which also frees its layout space.
		subscriptions.add(BitrixMobile.onActionBarVisibilityChange()
			.filter(pageAndVisibility -> pageAndVisibility.first() == this)
			.subscribe(pageAndVisibility -> view.subscribe(pageFragmentView -> pageFragmentView.topBar().setVisibility(pageAndVisibility.second() ? View.VISIBLE : View.GONE))));
	}

	/**
	 * Active only while the menu is open, because showMenu registers this page and hideMenu
	 * unregisters it. Only the BACK key's ACTION_UP is consumed, and only when the navigator's
	 * current page is this one; every other key event returns false so the activity handles it.
	 */
	@Override
	public boolean interceptKey(int keyCode, KeyEvent event) {
		AppActivity a = (AppActivity) fragment.getActivity();
		if (a != null) {
			Navigator nav = a.getNavigator();
			if (nav != null)
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
					if (nav.getCurrentPage() == this) {
						hideMenu();
						return true; //проглатываем событие
					}
		}
		return false;
	}

	/**
	 * Subscribes to the cached actionBar after the composite is unsubscribed; this still reaches
	 * the ActionBar because actionBar itself is not held in subscriptions.
	 */
	public void dispose() {
		subscriptions.unsubscribe();
		actionBar.subscribe(actionBar -> actionBar.destroy());
		setMenu(Option.none()); // destroy current menu
	}

	/**
	 * Throws ClassCastException if this page is not an instance of cls.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Page> T as(Class<T> cls) {
		return cls.cast(this);
	}

	public Fragment getFragment() {
		return fragment;
	}

	public Option<View> getLeftButton() {
		return leftButton;
	}

	public void setLeftButton(Option<View> leftButton) {
		this.leftButton = leftButton;
		actionBar.subscribe(actionBar -> actionBar.addButtons(this));
	}

	public Option<View> getRightButton() {
		return rightButton;
	}

	public void setRightButton(Option<View> rightButton) {
		this.rightButton = rightButton;
		actionBar.subscribe(actionBar -> actionBar.addButtons(this));
	}

	public TitleGravity getTitleGravity() {
		return titleGravity;
	}

	public void setTitleGravity(TitleGravity titleGravity) {
		this.titleGravity = titleGravity;
		actionBar.subscribe(actionBar -> actionBar.setTitleBarGravity(titleGravity));
	}

	public Option<Drawable> actionbarBackground() {
		return actionbarBackground;
	}

	private boolean useNavigationBarColor;

	/**
	 * With useNavigationBarColor set, the menu list copies the top-bar colour. That colour is this
	 * page's own drawable, or the configured navigation-bar background if none is set. Setting the
	 * flag later takes effect only on the next call to this method.
	 */
	public void setActionbarBackground(Option<Drawable> actionbarBackground) {
		this.actionbarBackground = actionbarBackground;
		actionBar.subscribe(actionBar -> actionBar.setBackground(actionbarBackground));
		if (useNavigationBarColor) {
			// Reads the field when the list view emits, not the parameter, so a newer background
			// set in between wins.
			Observable<Drawable> background = menuListView.map(listView -> this.actionbarBackground.getOrElse(() -> {
				AppActivity appActivity = (AppActivity) getFragment().getActivity();
				return AppConfig.createBackgroundConsideringLargeScreens(appActivity,
					appActivity.getAppConfig().controllerSettings.navigationBarBackground.color,
					appActivity.getAppConfig().controllerSettings.navigationBarBackground.image,
					appActivity.getAppConfig().controllerSettings.navigationBarBackground.imageLarge);
			}));
			// Only plain colours pass; image backgrounds leave the list untouched. newDrawable
			// gives the list its own instance, so it does not share drawable state with the action
			// bar.
			Observable<Drawable> menuListBackground = background
				.filter(ColorDrawable.class::isInstance)
				.map(drawable -> drawable.getConstantState().newDrawable());
			menuListBackground.subscribe(drawable -> menuListView.observeOn(AndroidSchedulers.mainThread())
				.subscribe(listView -> {
					// Divider height 0 lets the list read as one solid block of colour.
					listView.setDividerHeight(0);
					listView.setBackground(drawable);
				}));
		}
	}

	public Option<Integer> getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(Option<Integer> titleColor) {
		this.titleColor = titleColor;
		actionBar.subscribe(actionBar -> actionBar.setTitleColor(titleColor));
	}

	public Option<Integer> getDescriptionColor() {
		return descriptionColor;
	}

	public void setDescriptionColor(Option<Integer> descriptionColor) {
		this.descriptionColor = descriptionColor;
		actionBar.subscribe(actionBar -> actionBar.setDescriptionColor(descriptionColor));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		actionBar.subscribe(actionBar -> actionBar.setTitle(title));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		actionBar.subscribe(actionBar -> actionBar.setDescription(description));
	}

	public Option<Bitmap> getIcon() {
		return icon;
	}

	/**
	 * An empty Option passes through as none; a bitmap is wrapped with the activity's resources so
	 * it scales for the screen density.
	 */
	public void setIcon(Option<Bitmap> icon) {
		this.icon = icon;
		actionBar.subscribe(actionBar -> {
			actionBar.setTitleIcon(icon.map(ico -> new BitmapDrawable(actionBar.getActivity().getResources(), ico)));
		});
	}

	public Option<TitleOnClickListener> getTitleOnClickListener() {
		return titleOnClickListener;
	}

	public void setTitleOnClickListener(Option<TitleOnClickListener> titleOnClickListener) {
		this.titleOnClickListener = titleOnClickListener;
		actionBar.subscribe(actionBar -> actionBar.setTitleOnClickListener(titleOnClickListener));
	}

	public boolean isUsingBx24ModernStyle() {
		return usingBx24ModernStyle;
	}

	/**
	 * Reads layer when the ActionBar emits; setLayer does not call this again, so a later layer
	 * change is picked up only on the next call here.
	 */
	public void setUsingBx24ModernStyle(boolean usingBx24ModernStyle) {
		this.usingBx24ModernStyle = usingBx24ModernStyle;
		actionBar.subscribe(actionBar -> {
			// Notifiers appear only on a page whose layer is primary; an empty layer hides them.
			if (layer.is(nl -> nl.isPrimary())) {
				actionBar.showNotifiers();
			} else {
				actionBar.hideNotifiers();
			}
			AppActivity activity = actionBar.getActivity();
			// Gravity is left untouched unless the resource flag is on. Then RIGHT needs both the
			// stored preference and this page's flag, and any other combination gives CENTER.
			if (activity.getResources().getBoolean(R.bool.usingModernStyleFlag)) {
				if (activity.mPref.getModernStyleFlag() && isUsingBx24ModernStyle()) {
					actionBar.setNotificationsGravity(ActionBar.NotifierGravity.RIGHT);
				}
				else {
					actionBar.setNotificationsGravity(ActionBar.NotifierGravity.CENTER);
				}
			}
		});
	}

	public boolean isModal() {
		return isModal;
	}

	public void setIsModal(boolean isModal) {
		this.isModal = isModal;
	}

	public boolean isCloseModalButtonDefault() {
		return isCloseModalButtonDefault;
	}

	public void setCloseModalButtonDefault(boolean closeModalButtonDefault) {
		isCloseModalButtonDefault = closeModalButtonDefault;
	}

	public Option<PageMenu> getMenu() {
		return menu;
	}

	/**
	 * Destroys the previous menu before replacing it, so the caller must not use the old PageMenu
	 * afterwards.
	 */
	public void setMenu(Option<PageMenu> menu) {
		Fn.ifSome(this.menu, m -> m.destroy());
		this.menu = menu;
	}

	/**
	 * Runs action on the main thread for each view the stream emits, since view changes must
	 * happen on the UI thread.
	 */
	final <T extends View> void withView(Observable<T> view, Action1<T> action) {
		view.observeOn(AndroidSchedulers.mainThread()).subscribe(RxUtils.onNextSubscriber(action));
	}

	/**
	 * Views are made visible before the 200 fade-in starts, and the list slides down from one full
	 * height above, so it starts at -height and ends at 0.
	 */
	public void showMenu() {
		withView(menuTouchInterceptor, v -> v.setVisibility(View.VISIBLE));
		withView(menuClosePanelTouchInterceptor, v -> v.setVisibility(View.VISIBLE));
		withView(menuView, v -> v.setVisibility(View.VISIBLE));
		withView(menuView, view -> Glider.glide(Skill.CubicEaseOut, 200f, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)).start());
		withView(menuListView, view -> Glider.glide(Skill.CubicEaseOut, 200f, ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0f)).start());
		actionBar.observeOn(AndroidSchedulers.mainThread()).subscribe(actionBar -> actionBar.rotateContextMenuIcon(200, true));
		// Registering here is what makes BACK close the menu through interceptKey.
		AppActivity a = fragment != null ? (AppActivity)fragment.getActivity() : null;
		if (a != null)
			a.registerKeyEventInterceptor(this);
	}

	/**
	 * Does nothing when the fragment is detached from an activity. The views stay visible during
	 * the fade-out and are set to GONE only in onAnimationEnd, so the touch interceptors keep
	 * catching touches until the menu has faded.
	 */
	public void hideMenu() {
		AppActivity a = (AppActivity)fragment.getActivity();
		if (a != null) {
			a.unregisterKeyEventInterceptor(this);
			actionBar.observeOn(AndroidSchedulers.mainThread()).subscribe(actionBar -> actionBar.rotateContextMenuIcon(200, false));
			withView(menuView, view -> {
				Animator anim = Glider.glide(Skill.CubicEaseIn, 200f, ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						withView(menuTouchInterceptor, v -> v.setVisibility(View.GONE));
						withView(menuClosePanelTouchInterceptor, v -> v.setVisibility(View.GONE));
						withView(menuView, v -> v.setVisibility(View.GONE));
					}
					// A cancelled fade does not hide the views.
					@Override
					public void onAnimationCancel(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				anim.start();
			});
		}
	}

	public Option<NavigationLayer> layer() {
		return layer;
	}

	void setLayer(Option<NavigationLayer> layer) {
		this.layer = layer;
	}

	/**
	 * Not cached, so each call subscribes to the view stream again.
	 */
	public Observable<View> toolbar() {
		return view.map(v -> v.toolBar());
	}

	public boolean discardOnOpeningNewPage() {
		return discardOnOpeningNewPage;
	}

	public void setDiscardOnOpeningNewPage(boolean discardOnOpeningNewPage) {
		this.discardOnOpeningNewPage = discardOnOpeningNewPage;
	}

	/**
	 * Both buttons are checked, so one badge code can update the left and right buttons in the
	 * same call.
	 */
	@SuppressWarnings("unused")
	public void onBadgeButtonUpdated(String btnCode, int count) {
		tryUpdateButtonBadge(leftButton, btnCode, count);
		tryUpdateButtonBadge(rightButton, btnCode, count);
	}

	/**
	 * Acts only on ActionBarButton views; any other view, or an empty Option, is skipped. A null
	 * badgeCode never matches. The counter update is posted to the UI handler because this may be
	 * called off the main thread.
	 */
	private void tryUpdateButtonBadge(Option<View> button, String btnCode, int count) {
		Fn.ifSome(button.flatMap(Fn.tryCast(ActionBarButton.class)), actionBarButton -> {
			String actionBarBtnCode = actionBarButton.settings.badgeCode;
			if (actionBarBtnCode != null && actionBarBtnCode.equals(btnCode)) {
				Utils.UI_HANDLER.post(() -> actionBarButton.setBadgeCounter(count));
			}
		});
	}

	private void scheduleActionBarUpdate() {
		setActionbarBackground(actionbarBackground);
		setDescription(description);
		setDescriptionColor(descriptionColor);
		setIcon(icon);
		setLeftButton(leftButton);
		setRightButton(rightButton);
		setTitle(title);
		setTitleColor(titleColor);
		setTitleGravity(titleGravity);
		setTitleOnClickListener(titleOnClickListener);
		setUsingBx24ModernStyle(usingBx24ModernStyle);
	}

	public PageFragment pageFragment() {
		return pageFragment;
	}

	/**
	 * Listener type passed to the ActionBar through setTitleOnClickListener.
	 */
	public interface TitleOnClickListener extends Fn.VoidProcedure {}

	public enum TitleGravity {LEFT, CENTER}

	public boolean isUseNavigationBarColor() {
		return useNavigationBarColor;
	}

	public void setUseNavigationBarColor(boolean useNavigationBarColor) {
		this.useNavigationBarColor = useNavigationBarColor;
	}
}
