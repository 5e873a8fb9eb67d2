package com.ss.android.sdk.article.base.ui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.sdk.app.ui.BaseFragment;

/**
 * The base of the SDK's WebChromeClients. It answers a page's file input: the system picker is
 * started from the hosting fragment, and the fragment passes its result back through
 * onActivityResult.
 */
public class BaseWebChromeClient extends WebChromeClient {
    /** The request code the file picker is started with. */
    public static final int REQUEST_CODE_FILE_CHOOSER = 10010;

    private final BaseFragment mFragment;
    private ValueCallback<Uri[]> mFilePathCallback;

    public BaseWebChromeClient(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Starts the picker the page's file input asks for. A second request while one is open
     * cancels the first; without an attached fragment or a picker app the request is cancelled.
     */
    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        if (mFragment == null || !mFragment.isAdded()) {
            cancelFileChooser();
            return true;
        }
        try {
            Intent intent = fileChooserParams.createIntent();
            mFragment.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            cancelFileChooser();
        }
        return true;
    }

    /**
     * Hands the picked files to the page. Results of other requests are ignored; a cancelled pick
     * gives the page an empty answer, so its input can be used again.
     */
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            result = FileChooserParams.parseResult(resultCode, data);
        }
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }

    private void cancelFileChooser() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }
}
