package com.ss.android.sdk.article.base.account.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers to several item actions sent together, in the order they were sent.
 */
public class AccountActionBatch {
    public final List<AccountActionResult> results = new ArrayList<AccountActionResult>();
}
