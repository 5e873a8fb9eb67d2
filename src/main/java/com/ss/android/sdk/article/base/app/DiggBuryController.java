/*
 * Drives a pair of digg and bury TextViews for one SpipeItem. A click marks the item locally,
 * bumps its count, refreshes the views and sends the action through SendAccountActionTask when the
 * network is available. Results return as messages to handleMsg, which passes single or batched
 * results to handleActionResult. That method reports sharing outcomes, may prompt to re-authorize
 * expired platforms and merges server counts into the item. Once the user has digged or buried,
 * further clicks only re-render and show a hint; nothing happens until an item is bound.
 */
package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.task.SendAccountActionTask;
import com.ss.android.sdk.article.base.account.model.AccountActionBatch;
import com.ss.android.sdk.article.base.account.model.AccountActionResult;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.ItemActionListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiggBuryController implements WeakHandler.HandlerCallback {

    /**
     * When true, updateViews never changes the enabled state, so both views stay clickable and
     * repeat clicks reach the hint path.
     */
    protected boolean disableToggle = false;
    protected final Context appContext;
    protected final TextView diggView;
    protected final TextView buryView;
    protected SpipeItem item;
    protected final SpipeData accountManager;
    protected final ArticleContextHost host;
    protected final ItemActionListener statListener;
    protected final Handler handler = new WeakHandler(this);
    protected final View.OnClickListener diggClick = new View.OnClickListener() {
        public void onClick(View v) {
            onActionClick(true);
        }
    };
    protected final View.OnClickListener buryClick = new View.OnClickListener() {
        public void onClick(View v) {
            onActionClick(false);
        }
    };
    /**
     * Passed unchanged to SendAccountActionTask; bind sets it to 0.
     */
    protected long sourceId;
    /**
     * Held weakly and used only to show the expired-platform dialog while that activity is still
     * active; it stays null when the context is not an Activity.
     */
    private WeakReference<Activity> hostActivityRef;
    /**
     * Each format string is loaded once in the constructor and receives its count through
     * String.format.
     */
    String diggFormat;
    String buryFormat;
    String diggDoneFormat;
    String buryDoneFormat;

    public DiggBuryController(Context activityContext, ItemActionListener listener, boolean disableToggle, TextView diggView,
            TextView buryView) {
        // When the context implements ArticleContextHost, hints are shown through it instead of a
        // plain centered toast.
        if (activityContext instanceof ArticleContextHost) {
            host = (ArticleContextHost) activityContext;
        } else {
            host = null;
        }
        appContext = activityContext.getApplicationContext();
        if (activityContext instanceof Activity) {
            hostActivityRef = new WeakReference<Activity>((Activity) activityContext);
        }
        accountManager = SpipeData.getInstance();
        this.statListener = listener;
        this.diggView = diggView;
        this.buryView = buryView;
        item = null;
        this.disableToggle = disableToggle;
        if (diggView != null) {
            diggView.setOnClickListener(diggClick);
        }
        if (buryView != null) {
            buryView.setOnClickListener(buryClick);
        }
        this.diggFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg_fmt"));
        this.buryFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury_fmt"));
        this.diggDoneFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg_done_fmt"));
        this.buryDoneFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury_done_fmt"));
    }
    
    /**
     * Same setup as the other constructor but leaves disableToggle false.
     */
    public DiggBuryController(Context activityContext, ItemActionListener listener, TextView diggView,
            TextView buryView) {
        if (activityContext instanceof ArticleContextHost) {
            host = (ArticleContextHost) activityContext;
        } else {
            host = null;
        }
        appContext = activityContext.getApplicationContext();
        if (activityContext instanceof Activity) {
            hostActivityRef = new WeakReference<Activity>((Activity) activityContext);
        }
        accountManager = SpipeData.getInstance();
        this.statListener = listener;
        this.diggView = diggView;
        this.buryView = buryView;
        item = null;
        if (diggView != null) {
            diggView.setOnClickListener(diggClick);
        }
        if (buryView != null) {
            buryView.setOnClickListener(buryClick);
        }
        this.diggFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg_fmt"));
        this.buryFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury_fmt"));
        this.diggDoneFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg_done_fmt"));
        this.buryDoneFormat = activityContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury_done_fmt"));
    }


    public void bind(SpipeItem item) {
        bindItem(item, 0L);
    }

    public void bindItem(SpipeItem item, long sourceId) {
        this.item = item;
        this.sourceId = sourceId;

        refresh();
    }

    /**
     * Refreshes the bound views, counts included.
     */
    protected void refresh() {
        updateViews(true);
    }

    protected void updateViews(boolean updateCounts) {
        // The item and both views are required; if any is null, nothing is updated.
        if (item == null || diggView == null || buryView == null) {
            return;
        }
        if (updateCounts) {
            updateCounts();
        }

        diggView.setSelected(false);
        buryView.setSelected(false);
        boolean checkDoAction = false;
        // Digg wins if both flags are set, so at most one view is selected.
        if (item.mUserDigg) {
            diggView.setSelected(true);
        } else if (item.mUserBury) {
            buryView.setSelected(true);
        } else {
            checkDoAction = true;
        }
        // Both views are enabled only while no action has been taken; for example, after a digg
        // both are disabled.
        if (!disableToggle) {
            diggView.setEnabled(checkDoAction);
            buryView.setEnabled(checkDoAction);
        }
    }

    protected void updateCounts() {
        // After a digg, only the digg text uses its done format, and the bury text keeps the plain
        // one.
        String formatDigg = diggFormat;
        String formatBury = buryFormat;
        if (item.mUserDigg) {
            formatDigg = diggDoneFormat;
        } else if (item.mUserBury) {
            formatBury = buryDoneFormat;
        }
        diggView.setText(String.format(formatDigg, item.mDiggCount));
        buryView.setText(String.format(formatBury, item.mBuryCount));
    }

    /**
     * Type 1 is digg and 2 is bury; the item is updated optimistically before the send and is not
     * rolled back if sending fails.
     */
    public void performAction(boolean digg) {
        if (item == null) {
            return;
        }
        int type;
        if (digg) {
            type = 1;
            item.mUserDigg = true;
            item.mDiggCount += 1;
            onToggleAnimate(diggView, true);
            EventLogger.onEventSimple(appContext, "xiangping", "digg");
        } else {
            type = 2;
            item.mUserBury = true;
            item.mBuryCount += 1;
            onToggleAnimate(buryView, false);
            EventLogger.onEventSimple(appContext, "xiangping", "bury");
        }
        // Refreshes before sending so the new count shows immediately.
        refresh();
        sendAction(type, item, sourceId);
    }

    /**
     * Hook whose result decides whether a repeated click also rewrites the count texts.
     */
    protected boolean canAct() {
        return true;
    }

    public void onActionClick(final boolean digg) {
        if (item == null) {
            return;
        }
        if (item.mUserDigg) {
            // The item is already digged, so no second action is sent; the views are re-rendered
            // and a hint is shown.
            updateViews(canAct());
            showHint(true);
        } else if (item.mUserBury) {
            updateViews(canAct());
            showHint(false);
        } else {
            performAction(digg);
        }
    }

    protected void showHint(boolean digg) {
        int resId;
        if (digg) {
            resId = ResourcesId.inst().getId("string", "jrtt_ss_hint_digg");
        } else {
            resId = ResourcesId.inst().getId("string", "jrtt_ss_hint_bury");
        }
        // Toasts through the host when there is one, otherwise as a centered application toast.
        if (host != null) {
            host.showToast(0, resId);
        } else {
            ViewUtils.showToastWithGravity(appContext, resId, Gravity.CENTER);
        }
    }

    /**
     * Hook called when digg or bury is performed; does nothing by default.
     *
     * @param isDigg
     */
    protected void onToggleAnimate(TextView view, boolean isDigg) {
    }

    public void sendAction(int type, SpipeItem item, long sourceId) {
        // Defaults: no platforms, afterSuccessClearChannelStat true and origin 1.
        sendAction(type, item, sourceId, null);
    }

    public void sendAction(int type, SpipeItem item, long sourceId, List<PlatformInfo> platforms) {
        sendAction(type, item, sourceId, platforms, true, 1);
    }

    public void sendAction(int type, SpipeItem item, long sourceId, List<PlatformInfo> platforms,
            boolean afterSuccessClearChannelStat, int origin) {
        String action = SpipeData.getActionName(type);
        // An action type without a name sends nothing and does not notify the listener.
        if (StringUtils.isEmpty(action) || item == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // The listener is told before the network check, so it gets onActionSent even when the
        // device is offline.
        if (statListener != null && afterSuccessClearChannelStat) {
            statListener.onActionSent(type, time, item);
        }
        // Removes only the first "qzone_sns" entry, and does so in the caller's list.
        if (platforms != null && platforms.size() > 0) {
            Iterator<PlatformInfo> i = platforms.iterator();
            while (i.hasNext()) {
                if ("qzone_sns".equals(i.next().name)) {
                    i.remove();
                    break;
                }
            }
        }
        // When offline, the action is not sent and not retried, but the item keeps its local
        // changes.
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            new SendAccountActionTask(appContext, handler, action,
                    time,
                    item,
                    sourceId,
                    platforms,
                    origin
            ).start();
        }
    }

    public void handleMsg(Message msg) {
        boolean sendSucc = false;
        switch (msg.what) {
            case 1005:
                // Falls through into the 1006 case with sendSucc set, so 1005 and 1006 share one
                // path.
                sendSucc = true;
            case 1006:
                if (msg.obj instanceof AccountActionResult) {
                    handleActionResult(sendSucc, (AccountActionResult) msg.obj);
                }
                break;
            case 1033:
                if (msg.obj instanceof AccountActionBatch) {
                    AccountActionBatch batch = (AccountActionBatch) msg.obj;
                    int batchSize = batch.results.size();
                    for (int i = 0; i < batchSize; ++i) {
                        AccountActionResult actionResult = batch.results.get(i);
                        // Within a batch, each result counts as a success only if its own what is
                        // 1005.
                        sendSucc = actionResult.what == 1005;
                        handleActionResult(sendSucc, actionResult);
                    }
                }
                break;
        }
    }

    void handleActionResult(boolean sendSucc, AccountActionResult result) {
        // Failed sends return here, so the listener gets no onActionResult for them.
        if (result == null || null == result.item
                || !sendSucc) {
            return;
        }
        int actionType = SpipeData.getActionCode(result.action);
        if (actionType <= 0) {
            return;
        }

        SpipeItem item = result.item;
        boolean needUpdateUserInfo = false;
        // Platform feedback runs only when the result names platforms.
        if (result.platforms != null && !result.platforms.isEmpty()) {
            if (result.shareSync) {
                Set<String> errorPlatformSet = new HashSet<String>();
                if (!StringUtils.isEmpty(result.expiredPlatforms)) {
                    needUpdateUserInfo = true;
                    String[] platformNameArray = null;
                    try {
                        // expiredPlatforms is a comma-separated list of names; a limit of -1 keeps
                        // empty entries.
                        platformNameArray = result.expiredPlatforms.split(",", -1);
                        if (null != platformNameArray) {
                            errorPlatformSet.addAll(Arrays.asList(platformNameArray));
                        }
                    } catch (Exception e) {
                    }

                    // The dialog is shown only while the host activity is alive and reports itself
                    // active.
                    if (item != null && null != accountManager && null != hostActivityRef && null != hostActivityRef.get()
                            && hostActivityRef.get() instanceof ActiveActivity
                            && ((ActiveActivity) hostActivityRef.get()).isActive()) {
                        accountManager.showExpiredPlatformDialog(result.expiredPlatforms, hostActivityRef.get());
                    }
                }

                // Joins the names of platforms that did not expire; for example, with a, b and c
                // sent and b expired, the toast lists A and C with the delimiter between them.
                StringBuffer sbResultTip = new StringBuffer();
                boolean isFirst = true;
                for (PlatformInfo platform : result.platforms) { // 跳过同步失败的平台
                    if (errorPlatformSet.contains(platform.name)) {
                        continue;
                    }
                    if (!isFirst) {
                        sbResultTip.append(appContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_send_success_delimiter")));
                    } else {
                        isFirst = false;
                    }
                    sbResultTip.append(appContext.getString(platform.nameResId));
                }
                String hintMsg = String.format(appContext.getString(ResourcesId.inst().getId("string", "jrtt_ss_send_success_pattern")), sbResultTip);
                ViewUtils.showToast(appContext, hintMsg);
            } else if (result.errorCode == 105) {
                needUpdateUserInfo = true;
            } else if (result.errorCode == 108) {
                needUpdateUserInfo = true;
                if (item != null && null != accountManager && null != hostActivityRef && null != hostActivityRef.get()
                        && !StringUtils.isEmpty(result.expiredPlatforms)
                        && hostActivityRef.get() instanceof ActiveActivity
                        && ((ActiveActivity) hostActivityRef.get()).isActive()) {
                    accountManager.showExpiredPlatformDialog(result.expiredPlatforms, hostActivityRef.get());
                }
            }
            if (needUpdateUserInfo) {
                accountManager.fetchUserInfo(appContext);
            }
        }

        // A server-side failure reports dataChanged false and leaves the counts untouched.
        if (null != statListener && !result.success) {
            statListener.onActionResult(actionType, result.time, item, false);
            return;
        }

        // 负数表示不更新该项数据
        boolean dataChanged = false;
        if (result.diggCount >= 0) {
            dataChanged = true;
            // Digg, bury and like counts only ever rise, so an optimistic local count survives a
            // lower server value; for example, local 6 and server 5 keep 6.
            if (item.mDiggCount < result.diggCount) {
                item.mDiggCount = result.diggCount;
            }
        }
        if (result.buryCount >= 0) {
            dataChanged = true;
            if (item.mBuryCount < result.buryCount) {
                item.mBuryCount = result.buryCount;
            }
        }
        if (result.likeCount >= 0) {
            dataChanged = true;
            if (item.mLikeCount < result.likeCount) {
                item.mLikeCount = result.likeCount;
            }
        }
        if (result.repinCount >= 0) {
            dataChanged = true;
            // The repin count is overwritten, but it is kept at least 1 when the user has
            // repinned.
            item.mRepinCount = result.repinCount;
            if (item.mUserRepin && item.mRepinCount <= 0) {
                item.mRepinCount = 1;
            }
        }
        if (result.commentCount >= 0) {
            dataChanged = true;
            item.mCommentCount = result.commentCount;
        }
        // dataChanged is true whenever any count field was non-negative, even if no item value
        // actually changed.
        if (statListener != null) {
            statListener.onActionResult(actionType, result.time, item, dataChanged);
        }
    }
}
