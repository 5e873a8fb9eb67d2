/*
 * Passes the account login state to the web bridge. The constructor records whether the user is
 * logged in and registers as a listener on the shared SpipeData instance. Each callback compares
 * the fresh state to the recorded one and sends a "login" or "logout" event with code 1 only when
 * it has really changed. onDestroy removes the listener again.
 */
package com.ss.android.sdk.minusscreen.feed.account;

import android.content.Context;

import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.LoginListener;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.WebJsBridge;

import org.json.JSONObject;

public class AccountFeedController extends WebJsBridge implements LoginListener {

    private SpipeData mAccountManager;
    private boolean mLoginStatus;

    public AccountFeedController(ArticleSettings delegate, Context cxt) {
        super(delegate, cxt);
        mAccountManager = SpipeData.getInstance();
        mLoginStatus = mAccountManager.isLoggedIn();
        this.mDelegate = delegate;
        mAccountManager.addLoginListener(this);
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn, int platform) {
        // The state is read back from the manager rather than taken from the loggedIn argument, so
        // a repeated callback with no real change sends no event.
        boolean current = mAccountManager.isLoggedIn();
        if (current != mLoginStatus) {
            mLoginStatus = current;
            try {
                String evtName = mLoginStatus ? "login" : "logout";
                JSONObject eventData = new JSONObject();
                eventData.put("code", 1);
                sendEvent(evtName, eventData);
            } catch (Exception e) {

            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAccountManager != null) {
            mAccountManager.removeLoginListener(this);
        }
    }

}
