/*
 * Switches a status view between hidden, loading, error and "more" presentations. The constructor
 * finds the child views by resource name through ResourcesId and wires both the retry button and
 * the more text to the subclass's onRetry. Each public method records a state code and sets child
 * visibilities to match. hide, showLoading and showMore return early when already in their state,
 * while showError always reapplies so that a new message replaces the old one.
 */
package com.ss.android.sdk.article.base.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;

/**
 * The LoadStatus view
 */
public abstract class LoadStatusView {

    /**
     * State codes. The initial state of 0 matches none of them, so the first hide or show call
     * always takes effect.
     */
    protected static final int STATE_HIDDEN = 1;
    protected static final int STATE_ERROR = 2;
    protected static final int STATE_MORE = 3;
    protected static final int STATE_LOADING = 6;

    protected View rootView;
    protected View loadingView;
    protected View altView;
    protected TextView statusText;
    protected Button retryButton;
    protected TextView moreText;
    public View sofaView;
    public final View footerTopDivider;
    public final View footerBottomDivider;

    /**
     * True only after showError; every other transition clears it.
     */
    protected boolean showing;
    protected int state = 0;

    protected abstract void onRetry();

    public LoadStatusView(View rootView) {
        this.rootView = rootView;
        // Views are found by name at runtime. retryButton and moreText are dereferenced
        // immediately, and loadingView, altView and statusText are used later without null checks,
        // so the layout must contain all five.
        loadingView = this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_loading"));
        statusText = (TextView)this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_text"));
        retryButton = (Button)this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_retry"));
        // A retry tap and a tap on the more text both lead to the same onRetry.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRetry();
            }
        });
        altView = this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_alt_view"));
        moreText = (TextView)this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_more"));
        moreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRetry();
            }
        });
        sofaView = this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_sofa"));
        footerTopDivider = this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_footer_top_divider"));
        footerBottomDivider = this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_footer_bottom_divider"));
    }

    public void hide() {
        if (state == STATE_HIDDEN) {
            return;
        }
        state = STATE_HIDDEN;
        rootView.setVisibility(View.GONE);
        showing = false;
    }

    /**
     * Hides the sofa view and shows both footer dividers; each of these three views may be absent
     * and is skipped when null.
     */
    protected void showDividers() {
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }
        if (footerTopDivider != null) {
            footerTopDivider.setVisibility(View.VISIBLE);
        }
        if (footerBottomDivider != null) {
            footerBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        // Sets the text from a string resource id resolved by name.
        statusText.setText(ResourcesId.inst().getId("string", "jrtt_ss_loading"));
        showDividers();
        showing = false;
    }

    public void showNoConnection() {
        showError(ResourcesId.inst().getId("string", "jrtt_ss_error_no_connections"));
    }

    public void showNetworkError() {
        showError(ResourcesId.inst().getId("string", "jrtt_ss_error_network_error"));
    }

    public void showNetworkTimeout() {
        showError(ResourcesId.inst().getId("string", "jrtt_ss_error_network_timeout"));
    }

    public void showUnknownError() {
        showError(ResourcesId.inst().getId("string", "jrtt_ss_error_unknown"));
    }

    /**
     * Has no same-state guard, so a second error with a different resId still updates the text and
     * re-shows the retry button.
     */
    public void showError(int resId) {
        state = STATE_ERROR;
        statusText.setText(resId);
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        showDividers();
        showing = true;
    }

    /**
     * Only the more text and altView are toggled here; the loading indicator, retry button and
     * status text keep whatever visibility the previous state left.
     */
    public void showMore() {
        if (state == STATE_MORE) {
            return;
        }
        state = STATE_MORE;
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
        altView.setVisibility(View.GONE);
        showDividers();
        showing = false;
    }

    public void setMoreText(int resId) {
        moreText.setText(resId);
    }
}
