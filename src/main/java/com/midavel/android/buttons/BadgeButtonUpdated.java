/*
 * Immutable event pairing a badge code with its new counter value; both fields are set once in the
 * constructor.
 */
package com.midavel.android.buttons;

/**
 * Posted when the badge counter of a badge code changes.
 */
public class BadgeButtonUpdated {

    public final String badgeCode;
    public final int badgeValue;

    public BadgeButtonUpdated(String badgeCode, int badgeValue) {
        this.badgeCode = badgeCode;
        this.badgeValue = badgeValue;
    }
}
