/*
 * Handles the actions raised from article list or detail items: opening the detail page, sharing,
 * logging list playback events and passing items to an adapter. The constructor fixes whether the
 * controller serves a detail page or a list. That choice sets the share event tag (`detail_share`
 * or `list_share`) and a page type of 200 or 201. Its setters record the list type and channel,
 * which later shape event names and the `source` log extra. Opening and sharing go through the
 * shared `AppData` and `SpipeData` singletons, and `ShareActionPresenter` delegates sharing when
 * it is enabled.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.ShareActionPresenter;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.common.ui.item.ActionPanel;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;

import org.json.JSONObject;

// 文章列表項目的開啟、分享與事件記錄
public class ArticleActionController implements ActionPanel.ActionListener {

    protected Activity activity;
    /**
     * When false, `openDetail` returns without doing anything; the other actions do not check it.
     */
    protected final boolean enabled;

    private ItemListener feedAdapter;

    ActiveActivity parentFragment;

    ArticleContextHost detailActivity;

    /**
     * Set by `shareBySms` before any further checks, so `logEvent` can read the article's group
     * id.
     */
    FeedArticle currentItem; // 當前點選的 article 物件

    protected String channelName = "";
    protected AppData services;
    protected SpipeData accountManager;

    final ShareActionPresenter dataHelper;

    private com.ss.android.sdk.article.base.app.DiggBuryController actionHelper;
    private int position;

    // Share Data
    private String shareEvent;
    private static ShareCallBack shareCallBack;
    private JSONObject logExtra;
    private final String sessionId;

    /**
     * Any name other than `__all__` counts as a specific channel, including the empty default.
     */
    private boolean isSpecificChannel() {
        return !"__all__".equals(channelName);
    }

    /**
     * Reads the singletons once and keeps them. `detailActivity` is non-null only when the
     * activity also implements `ArticleContextHost`.
     */
    public ArticleActionController(Activity activity, ItemListener handler, ActiveActivity parentFragment, int position, boolean enabled, boolean fromDetail) {
        super();
        this.activity = activity;
        this.feedAdapter = handler;

        this.parentFragment = parentFragment;

        // 初始化物件
        this.services = AppData.getInstance();
        this.accountManager = SpipeData.getInstance();
        this.sessionId = AbstractSdk.getInstance().getClientKey();

        this.position = position;
        dataHelper = new ShareActionPresenter(activity, parentFragment, this.services, true);
        this.enabled = enabled;
        actionHelper = new com.ss.android.sdk.article.base.app.DiggBuryController(this.activity, AppData.getInstance(), null, null);

        this.fromDetail = fromDetail;
        // A detail page gives 200 and a list gives 201. The same flag picks the share event tag on
        // the next line.
        this.pageType = this.fromDetail ? 200 : 201;
        this.shareEvent = this.fromDetail ? "detail_share" : "list_share";

        if (this.activity instanceof ArticleContextHost) {
            detailActivity = (ArticleContextHost) this.activity;
        } else {
            detailActivity = null;
        }
    }

    /**
     * Builds a controller with no item listener, so `dispatchItem` becomes a no-op for it.
     */
    public ArticleActionController(Activity activity, ActiveActivity parentFragment, int position, boolean enabled, boolean fromDetail) {
        this(activity, null, parentFragment, position, enabled, fromDetail);
    }

    private int pageType;
    /**
     * Field initializers run before the constructor body, so this `false` is always overwritten by
     * the constructor's assignment.
     */
    private boolean fromDetail = false;

    @Override
    public void logListAction(int action) {
        String pa = "";
        String ps = "";
        switch (action) {
            case 0:
                pa = "pause_";
                break;
            case 1:
                pa = "play_gif_";
                break;
        }

        if (StringUtils.isEmpty(pa)) {
            return;
        }

        switch (listType) {
            case 1:
                ps = this.isSpecificChannel() ? "channel" : "headline";
                break;
            case 2:
                ps = "favor";
                break;
            case 3:
                ps = "search";
                break;
        }

        if (StringUtils.isEmpty(ps)) {
            return;
        }

        EventLogger.onEventSimple(this.activity, "list_content", pa + ps);
    }

    /**
     * -1 matches no case in `logListAction`, so nothing is logged until `setListType` is called
     * with 1, 2 or 3.
     */
    private int listType = -1;
    @Override
    public void setListType(int listType) {
        this.listType = listType;
    }

    // 設定當前頁面是哪個 channel
    @Override
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    // 記錄分享相關事件
    protected void logEvent(String event) {
        // Group id falls back to 0 when no article has been recorded; the duration argument is
        // always 0 here.
        if (!StringUtils.isEmpty(this.shareEvent) && activity != null) {
            long groupId = 0;
            if (currentItem != null) {
                groupId = currentItem.mGroupId;
            }
            EventLogger.onEventWithExtras(activity, this.shareEvent,
                    event, groupId, 0, buildLogExtra());
        }
    }

    /**
     * The extra is built once, on the first call made while a channel name is set, and then
     * reused, so later `setChannelName` calls do not change its `source`. It returns null while
     * the channel name is empty and nothing has been built yet.
     */
    private JSONObject buildLogExtra() {
        if (logExtra == null && !StringUtils.isEmpty(this.channelName)) {
            logExtra = new JSONObject();
            try {
                logExtra.put("source", this.channelName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.logExtra;
    }

    // 開啟文章詳情頁
    @Override
    public void openDetail(FeedArticle item) {
        // Gated by `enabled`, then by a non-null item and activity. The article is recorded in
        // both singletons before the opener is fetched, so they are updated even if no opener is
        // registered.
        if (!enabled) {
            return;
        }

        if (item == null || activity == null) {
            return;
        }

        this.services.isImageLoadAllowed(this.activity);
        this.services.setLastSyncTime(item.mGroupId);

        this.services.setCurrentItemFeed(item);
        this.accountManager.setCurrentItem(item);

        ArticleOpener articleInfoView = this.services.getArticleOpener();
        if (articleInfoView == null) {
            return;
        }
        articleInfoView.openEssay(activity, item, false, channelName);
        // Animation resources are looked up by name at runtime through `ResourcesId`.
        activity.overridePendingTransition(
                ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
    }

    // 透過系統分享，若有 ShareCallBack 則交由其處理
    @Override
    public void shareBySms(FeedArticle article) {
        // The article is recorded as current before the content check. An article with empty
        // content therefore still becomes current but logs no `share_sms` event.
        if(article == null){
            return;
        }

        currentItem = article;

        if (StringUtils.isEmpty(article.content)) {
            return;
        }

        this.logEvent("share_sms");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String content = article.content;
        if (content == null) {
            content = "";
        }
        String photoTips = "";
        if (article.largeImage != null) {
            photoTips = activity.getString(ResourcesId.inst().getId("string", "jrtt_share_photo_tip"));
        }
        String shareUrl = article.getShareUrlWithFrom("android_share", this.sessionId);
        // The format string receives content, the photo tip (empty when there is no large image),
        // and the share URL tagged with `android_share` and the client key.
        String shareString = String.format(activity.getString(ResourcesId.inst().getId("string", "jrtt_detail_share")), content, photoTips, shareUrl);

        intent.putExtra(Intent.EXTRA_TEXT, shareString);
        intent.setType("text/plain");

        // With no callback it opens the system chooser. `createChooser` returns a new intent, so
        // the new-task flag is set again on it, and any failure to start is ignored.
        if (null == shareCallBack) {
            intent = Intent.createChooser(intent, activity.getResources().getString(ResourcesId.inst().getId("string", "jrtt_title_share")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ActivityHelper.startIntentSafely(this.activity, intent);
            } catch (Throwable th) {
                // ignore
            }
        } else {
            // A callback type other than `TYPE_SYSTEM` or `TYPE_SPECIAL` leaves the share doing
            // nothing after the event was logged.
            if (ShareCallBack.TYPE_SYSTEM == shareCallBack.getShareType()) {

                shareCallBack.doShare(
                        activity.getString(ResourcesId.inst().getId("string", "jrtt_app_name")),
                        shareString);

            } else if (ShareCallBack.TYPE_SPECIAL == shareCallBack.getShareType()) {

                shareCallBack.doShare(
                        activity.getString(ResourcesId.inst().getId("string", "jrtt_app_name")),
                        article.content,
                        article.getShareUrlWithFrom("android_share", this.sessionId),
                        shareUrl);
            }
        }
    }

    // 分享功能開啟時交給分享流程處理
    @Override
    public void share(FeedArticle item) {
        if (item == null) {
            return;
        }

        // Null items are ignored, and nothing happens when `AppData` reports sharing disabled.
        if (this.services.isShareEnabled()) {
            dataHelper.share(item);
        }
    }

    // 把項目交給 adapter 更新
    @Override
    public void dispatchItem(FeedItem data, boolean listScrolling) {
        // Items whose spipe item is null are dropped before reaching the adapter.
        if(data == null || data.getSpipeItem() == null)
            return;

        if (feedAdapter != null) {
            feedAdapter.setData(data);
        }
    }

}
