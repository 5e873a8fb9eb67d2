/*
 * Specialises the shared AppData for this SDK. It supplies its own JS bridge, comment bar and
 * activity class, and stores two display switches set by the host. getInstance returns the shared
 * instance only when it was created as this subclass.
 */
package com.ss.android.sdk.minusscreen.app;

import android.app.Activity;
import android.content.Context;

import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.CommentActivity;
import com.ss.android.sdk.article.base.app.WebJsBridge;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.detail.helper.ArticleDetailBridge;
import com.ss.android.sdk.minusscreen.detail.ui.CommentBar;

public class MinusScreenAppData extends AppData {

    /** The host's display switches (SsNewsApi.setShowAddrEditDialog, setShowTitleBrand). */
    private boolean showAddrEditDialog;
    private boolean showTitleBrand;

    public MinusScreenAppData(com.ss.android.sdk.app.AppContext appInstance) {
        super(appInstance);
    }

    public void setShowAddrEditDialog(boolean show) {
        showAddrEditDialog = show;
    }

    public void setShowTitleBrand(boolean show) {
        showTitleBrand = show;
    }

    @SuppressWarnings("unused")
    public static MinusScreenAppData getInstance() {

        // sInstance is inherited from AppData; if it is missing or belongs to another subclass,
        // the call throws instead of returning null.
        if (sInstance instanceof MinusScreenAppData){
            return (MinusScreenAppData)sInstance;
        }

        throw new IllegalStateException("MinusScreenAppData not init or invalid");
    }

    /**
     * 自定义实现 WebJsBridge
     */
    @Override
    public WebJsBridge createJsBridge(Context context) {
        return new ArticleDetailBridge(this, context);
    }

    @Override
    public Class<? extends ActivityHelper> getAppActivityClass() {
        // Reports AdsAppActivity, whose handleUri routes detail, search and essay URIs, as the app
        // activity class.
        return AdsAppActivity.class;
    }

    /**
     * 自定义评论栏实现
     */
    @Override
    public CommentActivity.CommentComponentFactory createCommentComponentFactory(Activity activity) {
        // The activity argument is not used; each call gets a new CommentBar.
        return new CommentBar();
    }
}
