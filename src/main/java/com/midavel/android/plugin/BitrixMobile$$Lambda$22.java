/*
 * Dialog click listener that forwards each click to
 * BitrixMobile._lambda$offerAndroidAccountContactsSync$16, along with the AppActivity and
 * UserAccount captured when the listener was built. The dialog and the "which" value from Android
 * pass through unchanged, so the target method decides what each button does.
 */
package com.midavel.android.plugin;

import android.content.DialogInterface;

import com.midavel.android.AppActivity;
import com.midavel.android.accounts.UserAccount;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$22 implements DialogInterface.OnClickListener {

    private final AppActivity activity;
    private final UserAccount account;

    private BitrixMobile$$Lambda$22(AppActivity appActivity, UserAccount userAccount) {
        this.activity = appActivity;
        this.account = userAccount;
    }

    private static DialogInterface.OnClickListener get$Lambda(AppActivity appActivity, UserAccount userAccount) {
        return new BitrixMobile$$Lambda$22(appActivity, userAccount);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(AppActivity appActivity, UserAccount userAccount) {
        return new BitrixMobile$$Lambda$22(appActivity, userAccount);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // The arguments go in this order: activity, account, then the dialog and the clicked-item
        // index received by onClick.
        BitrixMobile._lambda$offerAndroidAccountContactsSync$16(this.activity, this.account, dialogInterface, which);
    }
}
