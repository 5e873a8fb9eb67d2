/*
 * Configures a browser activity from its launching intent and keeps only the web page's own day or
 * night mode in step with the app. `init` runs after the base setup and reads two extras: an
 * integer `from` and a JSON string `gd_ext_json`. When `from` is present, the right button is
 * hidden. `getThemeMode` opts out of the base class's night mode, and `onDayNightThemeChanged`
 * pushes the current mode into the page through a JavaScript URL.
 */
package com.ss.android.sdk.minusscreen.common.browser;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;

import org.json.JSONObject;

public class MiscBrowserActivity extends BrowserActivity {
    private int fromType;

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();

        if(intent != null){

            // A missing `from` extra yields -1, which later means "leave the right button alone".
            fromType = intent.getIntExtra("from", -1);
            String gdExtra = intent.getStringExtra("gd_ext_json");
            JSONObject jsonObj = null;

            // Only a non-empty string is parsed, so a missing or empty extra leaves `jsonObj` null
            // without entering the try block.
            if(!StringUtils.isEmpty(gdExtra)){
                try{
                    jsonObj = new JSONObject(gdExtra);
                } catch (Exception e) {
                    // 格式錯誤時忽略
                }
            }

            // The switch has no case labels, so every `from` value other than -1 reaches the
            // default and hides the right button.
            if(fromType != -1){
                switch (fromType){
                    default:
                        ViewUtils.setViewVisibility(mRightBtn, View.INVISIBLE);
                        break;
                }
            }
        }
    }


    @Override
    protected int getThemeMode() {
        // 不需要夜模式
        return 0;
    }

    @Override
    protected void onDayNightThemeChanged() {
        super.onDayNightThemeChanged();

        // 僅僅設定網頁上的白天黑夜
        String  params = "javascript:TouTiao.setDayMode(" + (this.mIsNightMode? '0' : '1') + ")";
        // Appending a char adds its digit, so night mode sends `setDayMode(0)` and day mode sends
        // `setDayMode(1)`.
        WebViewHelper.loadUrl(getWebView(), params);
    }
}
