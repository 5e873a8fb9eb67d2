/*
 * onItemAction first reports a valid action to the listener locally. If a network is available, it
 * then starts an ActionUploadThread that replies through the weak handler. handleMsg passes code
 * 1005 replies to the listener's onItemRemoved, while replies with code 1006 reach dispatchAction
 * with finish false and have no effect.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.model.ItemAction;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.task.ActionUploadThread;

/**
 * Sends user item actions and notifies the listener about them.
 */
public class ItemActionHelper implements WeakHandler.HandlerCallback {

    protected final Handler handler = new WeakHandler(this);
    protected final Context appContext;
    protected final ArticleSettings listener;

    public ItemActionHelper(Context context, ArticleSettings listener) {
        // Only the application context is kept, so the helper holds no reference to the passed
        // context itself.
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void handleMsg(Message msg) {
        // An obj that is not an ItemAction becomes null, and both cases then skip it.
        ItemAction action = msg.obj instanceof ItemAction ? (ItemAction) msg.obj : null;
        switch (msg.what) {
        case 1006:
            if (action != null && action.isValid()) {
                dispatchAction(false, action);
            }
            break;
        case 1005:
            if (action != null && action.isValid()) {
                dispatchAction(true, action);
            }
            break;
        }
    }

    public void onItemAction(ItemAction action, SpipeItem item) {
        if (action == null || !action.isValid()) {
            return;
        }

        if (listener != null) {
            listener.onItemAction(action, item);
        }
        // Without a network, no upload is started, but the listener has already been told.
        if (appContext != null && NetworkUtils.isNetworkAvailable(appContext)) {
            new ActionUploadThread(appContext, handler, action).start();
        }
    }

    private void dispatchAction(boolean finish, ItemAction action) {
        // Only the 1005 path, which passes true, gets past this check.
        if (!finish) {
            return;
        }

        if (action == null || !action.isValid()) {
            return;
        }

        if (listener != null) {
            listener.onItemRemoved(action);
        }
    }

}
