/*
 * A SwipeRefreshLayout whose pull-to-refresh starts only when the attached view is scrolled to its
 * top. It also offers two ways to move the layout by a vertical offset, both using one duration
 * read from resources.
 */
package com.midavel.android.classes;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.midavel.android.R;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwipeRefreshWebView extends SwipeRefreshLayout {
    private View view;
    private final int animationDuration;

    public SwipeRefreshWebView(Context context) {
        this(context, null);
    }

    public SwipeRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both animations use this resource duration, so they stay in step with the sliding panel.
        animationDuration = getResources().getInteger(R.integer.slidingPanelAnimationDurationMilliseconds);
    }

    /**
     * Must be called before pull-to-refresh can start; while the view is null, touches are never
     * intercepted.
     */
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Return false if there is no target view or it can be scrolled vertically towards the top.
        // Otherwise go ahead.
        return view != null && !view.canScrollVertically(-1) && super.onInterceptTouchEvent(ev);
    }

    /**
     * Adds an expo-ease-out translationY animator to the caller's set and returns that same set;
     * the caller starts it. Translation moves only the drawing, not the layout.
     */
    public AnimatorSet addAnimatorToSlidingPanel(AnimatorSet animatorSet, final float contentAnimationValue) {
        animatorSet.playTogether(
            Glider.glide(
                Skill.ExpoEaseOut,
                animationDuration,
                ObjectAnimator.ofFloat(this, "translationY", contentAnimationValue)
            )
        );
        return animatorSet;
    }

    /**
     * Animates the top margin from 0 up to the value, so layout below moves too; for a value of
     * 120, the margin is 60 at interpolated time 0.5. It always starts from 0, whatever the
     * current margin is.
     */
    public void slideContentView(final int contentAnimationValue) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The cast requires a LinearLayout parent; any other parent's layout params throw
                // ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                layoutParams.topMargin = (int) (contentAnimationValue * (interpolatedTime));
                setLayoutParams(layoutParams);
            }
        };
        animation.setDuration(animationDuration);
        startAnimation(animation);
    }
}
