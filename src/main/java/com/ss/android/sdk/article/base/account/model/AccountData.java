package com.ss.android.sdk.article.base.account.model;

/**
 * The mobile account signed in through the mobile flows of this process. token is its mobile
 * number, set by the account requests that sign in or bind a number; the change-password flow
 * sends its code to it.
 */
public class AccountData {
    public static final AccountData instance = new AccountData();

    public volatile String token;

    private AccountData() {
    }
}
