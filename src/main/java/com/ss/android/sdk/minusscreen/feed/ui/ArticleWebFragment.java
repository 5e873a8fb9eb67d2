/*
 * Web-browser fragment for a category page that works with an ArticleHostListener activity when it
 * has one. It registers itself with that activity, reports loading changes to it, and asks it
 * whether this is the primary page. The support_js argument turns on a day/night JavaScript call
 * during refreshViews. The category argument is the page key and gates loading notifications.
 * visibleReported makes reportVisibility fire once per shown/hidden transition through
 * onSetAsPrimaryPage and onUnsetAsPrimaryPage.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.minusscreen.common.browser.WebBrowserFragment;
import com.ss.android.sdk.minusscreen.common.data.ArticleHostListener;
import com.ss.android.sdk.minusscreen.common.data.PageStateCallback;

public class ArticleWebFragment extends WebBrowserFragment implements PageStateCallback {
	private String category;
	private boolean supportJs = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// jsBridge may be absent; when present, its host is pointed at this fragment.
		if (jsBridge != null) {
			jsBridge.setHost(this);
		}

        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleHostListener) {
            ((ArticleHostListener)activity).addIRecentFragment(this);
        }

		// Without arguments, JS stays off and category stays null. Then refreshViews skips the JS
		// call and the host is never told about loading.
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}

		supportJs = bundle.getBoolean("support_js");
		category = bundle.getString("category");
        if (StringUtils.isEmpty(category)) {
            return;
        }
	}

	@Override
	public void refreshViews() {
		if (!isViewValid()) {
			return;
		}
        applyBackground();
		if (!supportJs) {
			return;
		}
		String jsCall = null;
		// setDayMode receives 0 in night mode and 1 otherwise.
		if (nightMode) {
			jsCall = "javascript: TouTiao.setDayMode(0)";
		} else {
			jsCall = "javascript: TouTiao.setDayMode(1)";
		}
		webView.loadUrl(jsCall);
	}

	@Override
	public void refreshList(boolean byUser) {
		if (!isViewValid()) {
            return;
        }

        // byUser is not used; any valid view is simply stopped or reloaded.
        stopOrReload();
	}

    @Override
    public boolean shouldReportVisibility() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleHostListener) {
            return ((ArticleHostListener)activity).isPrimaryPage(this);
        } else {
            // Without a host listener the fragment always counts as the primary page.
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldReportVisibility()) {
            // Sets the flag without calling reportVisibility, so a later onSetAsPrimaryPage
            // returns early.
            visibleReported = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (StringUtils.isEmpty(category)) {
            return;
        }
    }

    @Override
    public void showWebView() {
        super.showWebView();
        notifyLoadingStatus();
    }

    private void notifyLoadingStatus() {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleHostListener) {
            ((ArticleHostListener)activity).onLoadingStatusChanged(this);
        }
    }

    @Override
    public void onProgress(int progress) {
        // The host is notified only when loading changes from false to true, not on every progress
        // tick.
        if (!loading) {
            loading = true;
            notifyLoadingStatus();
        }
        super.onProgress(progress);
    }


    @Override
    public void hideProgress() {
        // Mirrors onProgress: the host hears about the true-to-false change only once.
        if (loading) {
            loading = false;
            notifyLoadingStatus();
        }
        super.hideProgress();
    }

	@Override
	public void onSetAsPrimaryPage() {
        if (!isViewValid()) {
            return;
        }

        if (visibleReported) {
            return;
        }
        // If the fragment is not active, the flag stays false so a later call can still report.
        if (isActive()) {
            visibleReported = true;
            reportVisibility(true);
        }
	}

	@Override
	public void onUnsetAsPrimaryPage() {
        if (!isViewValid()) {
            return;
        }

        if (!visibleReported) {
            return;
        }
        visibleReported = false;
        reportVisibility(false);
	}

	@Override
	public String getPageKey() {
		return category;
	}

}
