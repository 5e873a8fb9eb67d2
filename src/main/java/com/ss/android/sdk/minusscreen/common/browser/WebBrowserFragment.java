/*
 * Reports the fragment's visibility to the loaded page as JavaScript bridge events. Resuming sends
 * a `visible` event and sets `visibleReported`. Pausing clears the flag and sends `invisible`
 * unless the host activity is finishing. Because of the flag, `invisible` is only ever sent after
 * a matching `visible`. Subclasses can override `shouldReportVisibility` to turn reporting off.
 */
package com.ss.android.sdk.minusscreen.common.browser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ss.android.sdk.article.base.app.BrowserFragment;

import org.json.JSONObject;

public class WebBrowserFragment extends BrowserFragment {
    /**
     * Set in `onResume` and cleared in `onPause`, so a pause without a reported resume sends
     * nothing.
     */
    protected boolean visibleReported = false;

    @Override
    protected void handleAppSchemeUri(final Uri uri, final WebView webView) {
        super.handleAppSchemeUri(uri, webView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 通知網頁目前可見
        if(shouldReportVisibility()){
            visibleReported = true;
            reportVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(visibleReported){
            visibleReported = false;
            Activity activity = getActivity();

            // 只在 Activity 未結束時通知網頁不可見
            if(activity != null && !activity.isFinishing()){
                reportVisibility(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Always true here; it is the hook subclasses override to suppress both events.
     */
    public boolean shouldReportVisibility() {
        return true;
    }

    /**
     * Sends event name `visible` or `invisible` with payload `{"code":"1"}`. It does nothing when
     * `jsBridge` is null, and any exception from building or sending the event is swallowed.
     */
    protected void reportVisibility(boolean visible){
        if(jsBridge != null){
            try{
                JSONObject jsonObject;

                jsonObject = new JSONObject();
                jsonObject.put("code", "1");
                String m = visible?"visible":"invisible";

                jsBridge.sendEvent(m, jsonObject);
            } catch(Exception e) {
                // Ignore this exception
            }
        }
    }
}
