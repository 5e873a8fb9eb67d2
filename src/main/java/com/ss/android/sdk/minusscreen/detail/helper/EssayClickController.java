/*
 * Opens the essay detail screen for a feed item clicked in a list, as an ArticleActionController
 * subclass.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.detail.ui.essay.EssayDetailActivity;

public class EssayClickController extends ArticleActionController{

    public EssayClickController(Activity activity, ActiveActivity activeActivity, int category, boolean needUpdate , boolean isDetail) {
        super(activity, activeActivity, category, needUpdate , isDetail);
    }

    @Override
    public void openDetail(FeedArticle article) {
        // Clicks do nothing while the controller is disabled or when the article or Activity is
        // missing.
        if (!enabled) {
            return;
        }
        if (article == null || activity == null) {
            return;
        }
        boolean showImg = services.isImageLoadAllowed(activity);

        // The article is recorded as the current item in services and the account manager before
        // the detail screen starts.
        services.setLastSyncTime(article.mGroupId);
        services.setCurrentItemFeed(article);
        accountManager.setCurrentItem(article);

        Intent intent = new Intent(activity, EssayDetailActivity.class);
        // Whether network images may load is decided here and passed on as an extra, together with
        // swipe, animation and category flags.
        intent.putExtra("allow_network_image", showImg);
        intent.putExtra("use_swipe", true);
        intent.putExtra("use_anim", true);
        intent.putExtra("category", channelName);

        ActivityHelper.startIntentSafely(activity, intent);
        activity.overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
    }
}
