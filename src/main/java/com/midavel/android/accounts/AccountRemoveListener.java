/*
 * Callback a row's remove button reports to, with the row's list position.
 */
package com.midavel.android.accounts;

/**
 * Told by AccountAdapter when a row's remove button is pressed.
 */
public interface AccountRemoveListener {
    void onAccountRemoved(int accountListPosition);
}
