package com.midavel.android.popup_notifications;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator.AnimatorListener whose callbacks all do nothing, so a subclass overrides only the ones
 * it needs (PopupNotificationsManager uses onAnimationEnd).
 */
abstract class OnAnimatorListener extends AnimatorListenerAdapter {
}
