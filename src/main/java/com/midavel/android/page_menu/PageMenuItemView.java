/*
 * Draws one menu row. After inflation, onFinishInflate looks up the icon, title and link-arrow
 * children and takes Picasso from the hosting context, so update must only run after that. update
 * then sets the pressed background, the icon, the title, the arrow visibility and the click
 * callback. The background is a ripple on Lollipop and later and a pressed-state list on older
 * versions.
 */
package com.midavel.android.page_menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.context.SliderContext;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.navigation.Page;
import com.midavel.tools.functional.Fn;
import com.squareup.picasso.Picasso;

class PageMenuItemView extends LinearLayout {
	private TextView    title;
	private ImageView   icon;
	private View        linkIcon;
	private Picasso     picasso;

	public PageMenuItemView(Context context) {
		super(context);
	}

	public PageMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PageMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The hosting context must be a SliderContext, or this cast throws ClassCastException.
		SliderContext activity = (SliderContext) getContext();
		picasso = activity.getPicasso();
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		linkIcon = findViewById(R.id.linkIcon);
	}

	public void update(PageMenuItem item, Runnable onClick, Page page) {
		// The flag is negated, so pages that do not use the navigation bar colour get the solid
		// gray press colour and the others get translucent black.
		setBackground(createBackgroundForItem(!page.isUseNavigationBarColor()));

		// Prefer the remote image; fall back to a bundled icon resource
		Fn.OptionMatcher.optionSwitch(item.iconUrl)
			.caseSome(iconUrl -> picasso.load(UrlRecognizer.getFinalURL(iconUrl)).into(icon))
			.caseNoneTry(item.iconResourceName)
			.caseSome(iconResourceName -> picasso.load(Utils.getIconResource(iconResourceName)).into(icon));
		title.setText(item.title);
		linkIcon.setVisibility(item.showLinkIcon ? VISIBLE : GONE);
		// The listener is replaced on every update, so a recycled row only runs the callback for
		// its current item.
		setOnClickListener(v -> onClick.run());
	}

	private Drawable createBackgroundForItem(boolean useDefaultPressedDrawable) {
		final Drawable drawable;
		int color = useDefaultPressedDrawable ?
			Color.parseColor("#808080") :
			Color.parseColor("#50000000");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final ColorStateList states = ColorStateList.valueOf(color);
			// The opaque black mask only sets where the ripple may draw, here the whole row; with
			// null content the row is otherwise see-through.
			drawable = new RippleDrawable(states, null, new ColorDrawable(Color.BLACK));
		} else {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(color));
			// A StateListDrawable uses the first state that matches, and the empty set matches
			// every state, so this default must be added after the pressed state.
			stateListDrawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			drawable = stateListDrawable;
		}

		return drawable;
	}
}
