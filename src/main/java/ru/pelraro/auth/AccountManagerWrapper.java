package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The few AccountManager reads the library makes.
 */
public class AccountManagerWrapper {
    private final AccountManager mAccountManager;

    public AccountManagerWrapper(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    public Account[] getAccountsByType(String type) {
        return mAccountManager.getAccountsByType(type);
    }
}
