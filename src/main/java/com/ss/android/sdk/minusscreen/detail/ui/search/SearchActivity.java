/*
 * Hosts the search screen. init reads the launch Intent, hands a non-empty keyword and its context
 * to a newly created search fragment as arguments, may log a growth event, and puts the fragment
 * in the container. The slide_out_left extra is kept in slideOutLeft, which sets the swipe
 * direction and picks the slide pair that closeSearch plays. Back goes first to a SearchFragment2
 * in the container, and closeSearch runs only if that fragment does not consume it. HotwordManager
 * is refreshed on every resume.
 */
package com.ss.android.sdk.minusscreen.detail.ui.search;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.activity.BaseThemeActivity;
import com.ss.android.sdk.minusscreen.common.control.HotwordManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;

import org.json.JSONObject;

public class SearchActivity extends BaseThemeActivity {
    /**
     * Set from the slide_out_left extra in init and false when there is no Intent or extra. It
     * flips useSwipeRight and chooses the animation pair in closeSearch.
     */
    boolean slideOutLeft = false;

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_fragment_activity");
    }

    @Override
    protected int getDayBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_search_list_bg");
    }

    @Override
    protected int getNightBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_search_list_bg_night");
    }

    protected int getTitleResId() {
        return ResourcesId.inst().getId("string", "jrtt_title_search");
    }

    /**
     * Overridable factory. init calls it once and installs the result under the tag
     * search_fragment.
     */
    protected Fragment createSearchFragment() {
        return new SearchFragment2();
    }

    @Override
    protected boolean useSwipeRight() {
        return !slideOutLeft;
    }

    @Override
    protected void onCreateHook() {
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    @TargetApi(11)
    protected void init() {
        super.init();
        this.mRootView.setBackgroundResource(getDayBackgroundRes());
        this.mTitleView.setText(getTitleResId());
        this.mTitleBar.setVisibility(View.GONE);
        Fragment searchFragment = createSearchFragment();
        Intent intent = getIntent();
        if (intent != null) {
            this.slideOutLeft = intent.getBooleanExtra("slide_out_left", false);
            String keyword = intent.getStringExtra("keyword");
            String from = intent.getStringExtra("from");
            long groupId = intent.getLongExtra("group_id", 0);
            long itemId = intent.getLongExtra("item_id", 0);
            int aggrType = intent.getIntExtra("aggr_type", 0);
            // Arguments are attached only for a non-empty keyword. Without one the fragment gets
            // no Bundle, so from, group_id, item_id and aggr_type are dropped as well. Missing
            // numeric extras default to 0.
            if (!StringUtils.isEmpty(keyword)) {
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                bundle.putString("from", from);
                bundle.putLong("group_id", groupId);
                bundle.putLong("item_id", itemId);
                bundle.putInt("aggr_type", aggrType);
                searchFragment.setArguments(bundle);
            }
            String growthFrom = intent.getStringExtra("growth_from");
            // The event is sent only when growth_from is non-empty. A missing or unparsable
            // gd_ext_json leaves extras null, and the event is still logged without them.
            if (!StringUtils.isEmpty(growthFrom)) {
                JSONObject extras = null;
                String gdExtJson = intent.getStringExtra("gd_ext_json");
                if (!StringUtils.isEmpty(gdExtJson)) {
                    try {
                        extras = new JSONObject(gdExtJson);
                    } catch (Exception e) {
                    }
                }
                EventLogger.onEventWithExtras(this, "search_detail", growthFrom, 0, 0, extras);
            }
        }
        // replace removes whatever already sits in the container, so running init again does not
        // stack search fragments.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourcesId.inst().getId("id", "jrtt_fragment_container"), searchFragment, "search_fragment");
        transaction.commit();
        // No keyboard appears with the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        HotwordManager.getInstance(this).refresh();
    }

    @Override
    protected int getBackAnimation() {
        return AppData.getInstance().getBackAnimation();
    }

    @Override
    @TargetApi(11)
    public void onBackPressed() {
        boolean handled = false;
        // Looks in the same container id that init fills.
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourcesId.inst().getId("id", "jrtt_fragment_container"));
        if (fragment instanceof SearchFragment2) {
            // Only a SearchFragment2 may consume Back; any other fragment closes the screen
            // at once.
            handled = ((SearchFragment2) fragment).handleBackPressed();
        }
        if (!handled) {
            closeSearch();
        }
    }

    public void closeSearch() {
        // When mBackAnimation is 0 the activity finishes with a fixed slide pair. slideOutLeft
        // true gives slide_in_right/slide_out_left, and false gives slide_in_left/slide_out_right.
        // Any other value goes to finishAfterAnimation.
        if (this.mBackAnimation == 0) {
            finish();
            if (this.slideOutLeft) {
                overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"), ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
                return;
            } else {
                overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_left"), ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
                return;
            }
        }
        finishAfterAnimation();
    }
}
