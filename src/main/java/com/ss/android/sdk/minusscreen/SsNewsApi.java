/*
 * Public facade the host app calls. Each init overload checks the context and client key, then
 * passes an ISsNewsSdkCallback to MinusScreenSdk.initSdk. The first three overloads build a fixed
 * callback and always init synchronously; the fourth uses the host's callback and lets it choose
 * async init. All other methods forward to MinusScreenSdk. getNewsFragment, queryArticleList and
 * getLastDetailPageArticle throw IllegalArgumentException when no init has completed, because the
 * code they reach calls getInstance.
 */
package com.ss.android.sdk.minusscreen;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.LoginCallBack;
import com.ss.android.sdk.article.base.utils.MarkerInterface;
import com.ss.android.sdk.minusscreen.common.control.ShareCallBack;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.detail.ISsNewsSdkCallback;
import com.ss.android.sdk.minusscreen.detail.article.FavoriteCallBack;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;
import com.ss.android.sdk.minusscreen.feed.control.ArticleListQueryCallBack;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;

import java.util.Map;

public class SsNewsApi {

    /**
     * @param context context
     * @param clientKey clientKey
     */
    public static void init(Context context, String clientKey){

        // A null context or empty key returns silently and creates no SDK. Later calls that go
        // through getInstance will then throw.
        if (context == null || TextUtils.isEmpty(clientKey)) {
            return;
        }

        // Fixed callback: single category, no application, no category map and no resource
        // callback. Its empty sdkInitComplete means the host gets no completion signal. Init
        // finishes, asset copying included, before this method returns.
        MinusScreenSdk.initSdk(context, clientKey, new ISsNewsSdkCallback() {
            @Override
            public void sdkInitComplete() {

            }

            @Override
            public boolean needMultiCategory() {
                return false;
            }

            @Override
            public Application getApplication() {
                return null;
            }

            @Override
            public Map<String, CategoryItem> getCategoryMap() {
                return null;
            }

            @Override
            public IResourceCallBack getResourceCallBack() {
                return null;
            }
        }, false);
    }

    /**
     * @param context               context
     * @param clientKey       clientKey
     * @param needMultiCategory need multiCategory
     */
    public static void init(Context context, String clientKey, final boolean needMultiCategory){

        if (context == null || TextUtils.isEmpty(clientKey)) {
            return;
        }

        // Same as the two-argument overload, except needMultiCategory is forwarded as given.
        MinusScreenSdk.initSdk(context, clientKey, new ISsNewsSdkCallback() {
            @Override
            public void sdkInitComplete() {

            }

            @Override
            public boolean needMultiCategory() {
                return needMultiCategory;
            }

            @Override
            public Application getApplication() {
                return null;
            }

            @Override
            public Map<String, CategoryItem> getCategoryMap() {
                return null;
            }

            @Override
            public IResourceCallBack getResourceCallBack() {
                return null;
            }
        }, false);
    }

    /**
     * @param context               context
     * @param clientKey       clientKey
     * @param needMultiCategory need multiCategory
     */
    public static void init(Context context, String clientKey, final boolean needMultiCategory, final Application application){

        if (context == null || TextUtils.isEmpty(clientKey)) {
            return;
        }

        // The application is handed to ActivityHelper during construction. The asset copy step is
        // skipped when no host application is registered.
        MinusScreenSdk.initSdk(context, clientKey, new ISsNewsSdkCallback() {
            @Override
            public void sdkInitComplete() {

            }

            @Override
            public boolean needMultiCategory() {
                return needMultiCategory;
            }

            @Override
            public Application getApplication() {
                return application;
            }

            @Override
            public Map<String, CategoryItem> getCategoryMap() {
                return null;
            }

            @Override
            public IResourceCallBack getResourceCallBack() {
                return null;
            }
        }, false);
    }

    /**
     * @param context      context
     * @param clientKey    clientKey
     * @param sdkCallback  init Callback
     * @param asyncInit    asyncInit or syncInit
     */
    public static void init(Context context, String clientKey, final ISsNewsSdkCallback sdkCallback, boolean asyncInit){

        // Null context or empty key returns silently, as in the other overloads.
        if (context == null || TextUtils.isEmpty(clientKey)) {
            return;
        }

        // With asyncInit true this returns before the SDK exists. Calls that go through
        // getInstance should wait for sdkInitComplete. A second async call made while the first
        // task is still pending or running is ignored.
        MinusScreenSdk.initSdk(context, clientKey, sdkCallback, asyncInit);
    }

    /**
     * @param loginCallBack callback for login
     */
    public static void setLoginCallBack(LoginCallBack loginCallBack){
        MinusScreenSdk.setLoginCallBack(loginCallBack);
    }

    /**
     * @param shareCallBack callback for share
     */
    public static void setShareCallBack(ShareCallBack shareCallBack) {
        MinusScreenSdk.setShareCallBack(shareCallBack);
    }

    /**
     * @param markerInterface callback for downloads
     */
    public static void setDownloadCallback(MarkerInterface markerInterface){
        MinusScreenSdk.setDownloadCallback(markerInterface);

    }

    /**
     * @param callback general callback
     */
    public static MultiCategoryFragment getNewsFragment(ISsFeedCallback callback){
        // An empty array sends createFeedFragment down the multi-category branch, so this cast
        // matches the type returned.
        return (MultiCategoryFragment) MinusScreenSdk.createFeedFragment(callback, new CategoryItem[0]);
    }

    public static ArticleRecentFragment getNewsFragment(ISsFeedCallback callback, CategoryItem categoryItem) {
        // A null category returns null rather than falling back to the multi-category fragment.
        if (categoryItem == null) {
            return null;
        }
        // A single item takes the FeedSdk.createFeedFragment branch, and its result is cast to
        // ArticleRecentFragment.
        return (ArticleRecentFragment) MinusScreenSdk.createFeedFragment(callback, categoryItem);
    }

    /**
     * @param context for request
     * @param listener for callback
     * @param number for request
     */
    public static void queryArticleList(Context context, ArticleListQueryCallBack listener, int number){

        // A null context returns without calling the listener, so the caller gets no result and no
        // error.
        if (context == null) {
            return;
        }

        MinusScreenSdk.queryArticleList(context, listener, number);
    }

    /**
     * @param context for context
     * @param article article to open
     */
    public static void openDetailPage(Context context, Article article){

        // Only the context is checked; the article is passed to DetailSdk as given.
        if (context == null) {
            return;
        }

        MinusScreenSdk.openDetailPage(context, article);
    }

    /**
     * get last detailPage Article
     */
    public static Article getLastDetailPageArticle(){
        // Throws IllegalArgumentException when no instance exists, or when construction has not
        // yet set the detail manager.
        return MinusScreenSdk.getInstance().getLastDetailPageArticle();
    }

    public static String appendSdkParams(String url){
        // Adds the SDK's common network query parameters to the given URL through
        // BaseNetworkUtils.buildUrl.
        return MinusScreenSdk.appendSdkParams(url);
    }

    /**
     * get current dayNightMode
     */
    public static boolean getNightMode(){
        return MinusScreenSdk.getNightMode();
    }

    /**
     * set current dayNightMode
     */
    public static void setNightMode(boolean nightMode){
        // Stores the flag in MinusScreenAppData; clients registered with addNightChangeClient are
        // held by NightModeManager.
        MinusScreenSdk.setNightMode(nightMode);
    }

    /**
     * @param iNightChange night change callback
     */
    public static void addNightChangeClient(INightChange iNightChange){
        // Adds a listener to NightModeManager's client list; removeNightChangeClient takes the
        // same listener off it.
        MinusScreenSdk.addNightChangeClient(iNightChange);
    }

    public static void removeNightChangeClient(INightChange iNightChange){
        MinusScreenSdk.removeNightChangeClient(iNightChange);
    }

    /**
     * @param showAddrEditDialog show EditAddrDialog or not
     */
    public static void setShowAddrEditDialog(boolean showAddrEditDialog){
        MinusScreenSdk.setShowAddrEditDialog(showAddrEditDialog);
    }

    /**
     * @param showTitleBrand show brand or not
     */
    public static void setShowTitleBrand(boolean showTitleBrand){
        MinusScreenSdk.setShowTitleBrand(showTitleBrand);
    }

    /**
     * set fontSize changeable or not
     * @param changeable changeable or not
     */
    public static void setFontSizeChangeable(boolean changeable){
        MinusScreenSdk.setFontSizeChangeable(changeable);
    }

    /**
     * set favoriteCallback
     */
    public static void setFavoriteCallBack(FavoriteCallBack callBack) {
        MinusScreenSdk.setFavoriteCallBack(callBack);
    }

    /**
     * enable or disable account
     */
    public static void setAccountEnable(boolean enable) {
        // Writes the account flag in AppData. Init sets it to true, so disabling has effect only
        // when called after init.
        MinusScreenSdk.setAccountEnable(enable);
    }
}
