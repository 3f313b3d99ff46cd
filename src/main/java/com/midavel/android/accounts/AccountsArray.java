package com.midavel.android.accounts;

import java.util.ArrayList;

/**
 * The list of accounts that the old account file format holds as one serialized object.
 */
public class AccountsArray extends ArrayList<Account> {
}
