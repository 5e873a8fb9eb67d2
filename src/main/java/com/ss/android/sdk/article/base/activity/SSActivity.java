/*
 * Base activity that registers itself for night-mode changes, owns a ToastPopup for custom toasts
 * and, when a subclass returns true from shouldCloseWhenPressHome, finishes itself on a Home press
 * through a HomeWatcher. onCreate registers the night-mode listener and starts the watcher, and
 * onDestroy cancels the toast, unregisters the listener and stops the watcher, so the two must
 * stay paired. tryRefreshTheme is an empty hook called on the first resume when night mode is on
 * and on every night-mode notification.
 */
package com.ss.android.sdk.article.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.common.util.ActivityComponent;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.app.HomeWatcher;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.common.activity.DestroyableActivity;

public class SSActivity extends DestroyableActivity implements ActivityComponent, INightChange {
    private static final String TAG = "SSActivity";
    
    private static boolean initLocation = false;
    
    private boolean mFirstResume = true;
    private ArticleSettings appData;

    private ToastPopup mCustomToast;
    
    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appData = ArticleSettings.getInstance();
        mCustomToast = new ToastPopup(this);

        NightModeManager.addListener(this);
        // shouldCloseWhenPressHome is checked again in onDestroy, so it must return the same value
        // throughout the activity's life or the watcher is never stopped.
        if(shouldCloseWhenPressHome()) {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomeListener(new HomeWatcher.OnHomeListener() {
                
                @Override
                public void onHomeLongPressed() {
                    
                }
                
                @Override
                public void onHomePressed() {
                    Log.d(TAG,"on home pressed");
                    // Only a short press finishes the activity; a long press does nothing.
                    finish();//结束掉当前Activity
                }
            });
            mHomeWatcher.startWatch();
        }
    }
    
    protected boolean shouldCloseWhenPressHome() {
        return false;
    }
    
    protected boolean showSelfPermissionDialog() {
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume checks night mode here. Later switches arrive through
        // notifyNightChange.
        if (mFirstResume) {
            mFirstResume = false;
            if (appData != null && appData.isNightMode()) {
                tryRefreshTheme();
            }
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCustomToast != null) {
            mCustomToast.cancel();
        }
        NightModeManager.removeListener(this);
        if(shouldCloseWhenPressHome() && mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    /**
     * Each show method does nothing once the view is no longer valid, and recreates the popup
     * first if it is null.
     */
    public void showCustomToast(String text){
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showText(text);
    }

    public void showCustomToast(String text, int showBgType, int duration){
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showTextFor(text, showBgType, duration);
    }

    public void showCustomToast(int resId, String text){
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showIconText(resId, text);
    }

    public void showCustomToast(int resId, String text, int showBgType, int duration){
        if (!isViewValid()) {
            return;
        }
        ensureCustomToast();
        mCustomToast.showIconTextFor(resId, text, showBgType, duration);
    }

    public void showCustomLongToast(int resId, String text){

    }

    /**
     * Lazily recreates the popup so the show methods never call it on null.
     */
    private void ensureCustomToast(){
        if (mCustomToast == null) {
            mCustomToast = new ToastPopup(this);
        }
    }

    /**
     * Hides a toast that is currently showing, without recreating the popup when none exists.
     */
    public void dismissCustomToast(){
        if (mCustomToast != null){
            mCustomToast.dismiss();
        }
    }

    /**
     * Empty here; subclasses override it to reapply their theme.
     */
    protected void tryRefreshTheme() {
    }

    @Override
    public void notifyNightChange(boolean night) {
        tryRefreshTheme();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

}
