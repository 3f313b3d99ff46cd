/*
 * Builds a row of tappable buttons from an inflated layout, slides it down into view and back up
 * with an eased animation, and restyles its button area when the app configuration changes. The
 * constructor inflates and sizes the panel, registers for configuration callbacks, applies the
 * current background and parks the panel one panel height above its resting place. show and hide
 * wrap slideOnScreen and slideOffScreen and keep panelShown up to date. Both slide methods read
 * panelShown to decide whether a sticky panel should also move the owner's pull content view. For
 * a non-sticky panel, the content movement is added to the same AnimatorSet instead.
 */
package com.midavel.android.sliding_panel;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.app_config.AppConfig;
import com.midavel.android.buttons.ButtonSetting;
import com.midavel.android.buttons.CustomButtonFactory;
import com.midavel.android.plugin.BitrixMobile;
import com.midavel.android.web.WebViewFragment;
import com.midavel.tools.MathUtils;
import com.midavel.tools.buttons.ButtonUtils;
import com.midavel.tools.view.ViewUtils;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONObject;

import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.view.Gravity.CENTER;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class SlidingPanel implements AppConfig.ConfigurationObserver {
	private final AppActivity activity;
	private final WebViewFragment owner;
	private final CustomButtonFactory buttonFactory;
	private final int animationDuration;
	private ViewGroup panel = null;
	private ViewGroup panelButtonArea = null;
	private boolean isSticky = true;
	private boolean panelShown = false;
	private boolean draggablePanelVisibleOnScreen;


	public SlidingPanel(final AppActivity activity, final WebViewFragment owner) {
		this.activity    = activity;
		this.owner       = owner;
		this.buttonFactory = new CustomButtonFactory(activity);

		final Resources r = activity.getResources();
		// Read once here, so every later slide uses the same duration.
		animationDuration = r.getInteger(R.integer.slidingPanelAnimationDurationMilliseconds);
		panel = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.sliding_panel, null);
		// The panel height comes from the slidingpanel_height dimension, truncated to whole pixels
		// by getHeight.
		panel.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, getHeight()));
		panelButtonArea = (ViewGroup) panel.findViewById(R.id.buttonArea);

		activity.getAppConfig().registerConfigurationObserver(this);

		// Applies the configured background straight away instead of waiting for a change
		// callback.
		onAppConfigChanged();
		// A translationY of minus the full height places the panel entirely above its laid-out
		// position, and the content view starts with no offset.
		putOffScreen();
	}

	public ViewGroup getSlidingPanelView() {
		return panel;
	}


	public boolean isPanelShown() {
		return panelShown;
	}

	public boolean isDraggablePanelVisibleOnScreen() {
		return draggablePanelVisibleOnScreen;
	}

	public void setDraggablePanelVisibleOnScreen(final boolean draggablePanelVisibleOnScreen) {
		this.draggablePanelVisibleOnScreen = draggablePanelVisibleOnScreen;
	}

	public void attachTo(final ViewGroup container) {
		ViewUtils.show(activity, panel, container);
	}

	/**
	 * Shows the panel on screen
	 */
	public void show() {
		// Re-reads the height dimension so the panel is sized to the current resource value before
		// it animates.
		panel.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, getHeight()));
		panel.requestLayout();

		slideOnScreen();

		// Set only after sliding, because slideOnScreen pushes a sticky panel's content down only
		// while panelShown is still false, so a second show does not shift the content again.
		panelShown = true;
	}

	public void hide() {
		slideOffScreen();
		panelShown = false;
	}

	public void slideOnScreen() {
		// The panel animates to translationY 0, its resting place; the content target of one panel
		// height is used only when the panel is not sticky.
		getPanelAnimation(0, getHeight()).start();

		if (isSticky && !panelShown) {
			owner.getPull().slideContentView(getHeight());
		}
	}

	public void slideOffScreen() {
		// The content offset is scrollY minus the current translation, clamped to between 0 and
		// the panel height. For example, with height 100, scrollY 30 and translation 120 gives
		// -90, clamped to 0; scrollY 150 and translation 0 gives 150, clamped to 100.
		final int newContentViewTranslationY = MathUtils.constrain(owner.getPull().getScrollY() - (int) owner.getPull().getTranslationY(), 0, getHeight());

		getPanelAnimation(-getHeight(), newContentViewTranslationY).start();

		// The content is pulled back only if the panel was actually shown, which mirrors the guard
		// in slideOnScreen.
		if (isSticky && panelShown) {
			owner.getPull().slideContentView(newContentViewTranslationY);
		}
	}

	private AnimatorSet getPanelAnimation(final float panelAnimationValue, final float contentAnimationValue) {
		AnimatorSet animatorSet = new AnimatorSet();
		// Only the panel's translationY is animated here, with an exponential ease-out over
		// animationDuration.
		animatorSet.playTogether(Glider.glide(Skill.ExpoEaseOut, animationDuration, ObjectAnimator.ofFloat(panel, "translationY", panelAnimationValue)));

		// When the panel is not sticky, the content view is animated along with the panel.
		if (!isSticky) {
			// The pull returns the set to use, so the local reference is replaced rather than
			// mutated.
			animatorSet = owner.getPull().addAnimatorToSlidingPanel(animatorSet, contentAnimationValue);
		}

		return animatorSet;
	}

	private void putOffScreen() {
		panel.setTranslationY(-getHeight());
		owner.getPull().setTranslationY(0);
	}

	public void clear() {
		// View changes are posted to the UI thread, so clear and addButton can be called from any
		// thread.
		activity.runOnUiThread(() -> panelButtonArea.removeAllViews());
	}

	public void addButton(final JSONObject buttonParameters, final boolean useLeftSeparator) {
		activity.runOnUiThread(() -> {

			if (useLeftSeparator) {
				// The separator is one scale-factor wide, with margins of twice that horizontally
				// and five times that vertically; at scale 3 this gives a 3 px line with 6 px and
				// 15 px margins.
				final int deviceScaleFactor = (int) activity.displayInfo.getScaleFactor();
				final View separator           = new View(activity);
				final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(deviceScaleFactor, MATCH_PARENT);

				final int separatorHorizontalMargin = deviceScaleFactor * 2;
				final int separatorVerticalMargin   = deviceScaleFactor * 5;
				separatorParams.setMargins(separatorHorizontalMargin, separatorVerticalMargin, separatorHorizontalMargin, separatorVerticalMargin);

				separator.setLayoutParams(separatorParams);
				separator.setBackgroundColor(Color.parseColor("#28000000"));

				panelButtonArea.addView(separator);
			}

			final ButtonSetting buttonSettings = new ButtonSetting(buttonParameters);

			final LinearLayout parent = new LinearLayout(activity);
			// A width of 0 with weight 1 makes every button cell share the row's width equally.
			final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
			final int colorResId = R.color.slidingpanel_button_background_pressed;

			parent.setLayoutParams(parentParams);
			parent.setGravity(CENTER);

			final Drawable background;
			if (Build.VERSION.SDK_INT >= LOLLIPOP) {
				background = ButtonUtils.createRippleDrawable(activity.getResources().getColor(colorResId));
			} else {
				final android.graphics.drawable.StateListDrawable buttonBackgroundStates = new StateListDrawable();
				buttonBackgroundStates.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(activity.getResources().getColor(colorResId)));
				// The empty state set matches any state, so it must be added after the pressed
				// state or the pressed colour would never be chosen.
				buttonBackgroundStates.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

				background = buttonBackgroundStates;
			}

			parent.setBackground(background);

			final View button = buttonFactory.getSlidingPanelButton(buttonSettings);
			// The button's own background is removed so the cell's ripple or pressed colour shows.
			// The click handler sits on the whole cell, not just the inner button.
			button.setBackground(null);
			parent.addView(button);
			parent.setOnClickListener(BitrixMobile.createJsButtonHandler(buttonSettings, owner));
			panelButtonArea.addView(parent);
		});
	}

	/**
	 * @param isSticky if true, panel could not be dragged. Otherwise, could be dragged
	 */
	public void setSticky(final boolean isSticky) { this.isSticky = isSticky; }

	public boolean isSticky() { return isSticky; }

	/**
	 * @return value of dimen slidingpanel_height
	 */
	public int getHeight() {
		return (int)activity.getResources().getDimension(R.dimen.slidingpanel_height);
	}

	/**
	 * Call when some changes come from outside and panel needs to change
	 */
	@Override
	public void onAppConfigChanged() {
		// Null check before touching the panel; the actual restyling is posted to the UI thread.
		if (this.panel != null) {
			activity.runOnUiThread(() -> {
				final AppConfig.SlidingPanel.Background slidingPanelBackgroundConfig = activity.getAppConfig().slidingPanel.background;
				// The helper receives the configured colour, image and large-screen image, and
				// returns the drawable to use for the button area.
				final Drawable background = AppConfig.createBackgroundConsideringLargeScreens(activity, slidingPanelBackgroundConfig.color, slidingPanelBackgroundConfig.image, slidingPanelBackgroundConfig.imageLarge);
				panelButtonArea.setBackground(background);
			});
		}
	}

}
