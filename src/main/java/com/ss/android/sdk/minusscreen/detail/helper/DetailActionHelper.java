/*
 * Connects a detail-screen Activity to the comment popup, login, favorite, dislike and report
 * actions. The constructor uses the Activity as item source and toast host only if it implements
 * ItemProvider or ArticleContextHost, and reads the dislike style from AppData by item type.
 * initViews must run before showCommentPopup, showPendingComments, dislike or applyTheme, because
 * it creates the comment popup and finds the notify views those methods use. When the user is
 * logged out, showCommentPopup stores the request as pending and asks the static login callback to
 * log in; handleMessage with what 1061 then starts the platform login and registers loginListener,
 * which on success shows the pending popup. The login and favorite callbacks are static, so every
 * helper instance shares them.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.account.LoginListener;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.LoginCallBack;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.comment.CommentDialog;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.detail.article.FavoriteCallBack;
import com.ss.android.sdk.minusscreen.detail.ui.report.ReportActivity;

import java.lang.ref.WeakReference;

/**
 * 打开评论弹窗；
 * <p/>
 * 管理登录状态的监听，和登录结果的提示；
 * <p/>
 * 发送点击，上报，收藏操作；
 */
public class DetailActionHelper {

    /**
     * Supplies the current item and its scroll offset. Without a provider, getCurrentItem returns
     * null and getCurrentOffset returns 0, so every item-based action here returns early.
     */
    public static abstract interface ItemProvider {
        SpipeItem getItem();

        long getOffset();
    }

    /**
     * Arguments of a comment request made while logged out; showPendingComments replays them once
     * login succeeds.
     */
    protected long pendingDuration = 0;
    protected long pendingOffset = 0;
    protected String pendingSource;
    private final ArticleContextHost notifyHost;
    private final ItemProvider itemProvider;
    private final Activity activity;
    private final Handler handler;
    /**
     * Static, so one callback serves every helper instance; setLoginCallBack also hands it to
     * SpipeData.
     */
    private static LoginCallBack loginCallBack;
    /**
     * Platform name passed to loginWithPlatform; while it is null or empty, startPlatformLogin
     * does nothing.
     */
    private static String loginSource;

    private static FavoriteCallBack favoriteCallBack;

    private String eventTag;
    private AppData settings;
    private SpipeData accountManager;
    DiggBuryController actionListener;
    private ItemType itemType;

    protected CommentDialog commentWindow;
    /**
     * -1 unless the constructor finds both a report type and a non-empty text key for the item
     * type.
     */
    int dislikeStyle = -1;
    String dislikeTextKey;

    /**
     * Weak references, so the helper does not keep the dialogs alive. dislikeDialog is dismissed
     * on report results 1034/1035, and loginDialog is dismissed by loginListener.
     */
    private WeakReference<ProgressDialog> dislikeDialog;
    private WeakReference<ProgressDialog> loginDialog;

    public DetailActionHelper(Activity activity, ItemType itemType, Handler handler, DiggBuryController listener, String eventTag) {
        this.activity = activity;
        this.itemType = itemType;
        this.handler = handler;
        this.actionListener = listener;
        settings = AppData.getInstance();
        accountManager = SpipeData.getInstance();
        this.eventTag = eventTag;
        if (activity instanceof ItemProvider) {
            this.itemProvider = (ItemProvider) activity;
        } else {
            this.itemProvider = null;
        }
        if (activity instanceof ArticleContextHost) {
            this.notifyHost = (ArticleContextHost) activity;
        } else {
            this.notifyHost = null;
        }
        // Only ARTICLE and ESSAY read report settings; any other type keeps style -1 and a null
        // text key.
        if (this.itemType == ItemType.ARTICLE) {
            dislikeStyle = settings.getDetailReportType();
            dislikeTextKey = settings.getDetailReportText();
        } else if (this.itemType == ItemType.ESSAY) {
            dislikeStyle = settings.getEssayReportType();
            dislikeTextKey = settings.getEssayReportText();
        }
        // An empty text key disables the style whatever type was configured, e.g. type 2 with text
        // "" ends as -1.
        if (StringUtils.isEmpty(dislikeTextKey)) {
            dislikeStyle = -1;
        }
    }

    public static void setLoginSource(String from) {
        loginSource = from;
    }

    /**
     * 设置登录回调监听
     *
     * @param callBack
     */
    public static void setLoginCallBack(LoginCallBack callBack) {
        loginCallBack = callBack;
        // Forwarding the callback keeps SpipeData and this helper using the same login callback.
        SpipeData.setLoginCallBack(callBack);
    }

    /**
     * 设置收藏回调监听
     *
     * @param cb
     */
    public static void setFavoriteCallBack(FavoriteCallBack cb) {
        favoriteCallBack = cb;
    }

    /**
     * 收藏操作，外部调用
     *
     * @param article
     */
    public void favorite(Article article) {
        // Favorite operations go only through the static callback; without one, favorite and
        // unFavorite do nothing and hasFavorite reports false.
        if (favoriteCallBack != null) {
            favoriteCallBack.favorite(article);
        }
    }

    /**
     * 取消收藏，外部调用
     *
     * @param article
     */
    public void unFavorite(Article article) {
        if (favoriteCallBack != null) {
            favoriteCallBack.unFavorite(article);
        }
    }

    /**
     * 是否已经收藏
     *
     * @param article
     * @return
     */
    public boolean hasFavorite(Article article) {
        if (favoriteCallBack != null) {
            return favoriteCallBack.hasFavorite(article);
        } else {
            return false;
        }
    }

    public void onCreate() {

    }


    public void initViews() {
        Activity activity = this.activity;
        // 评论弹窗
        commentWindow = new com.ss.android.sdk.minusscreen.detail.article.CommentDialog(activity, true);
        if (commentWindow != null && activity instanceof CommentDialog.CommentSuccessListener) {
            commentWindow.setSuccessListener((CommentDialog.CommentSuccessListener) activity);
        }

        // Views are looked up by resource name; any of them is null if the layout lacks it, which
        // is why applyTheme checks before styling.
        mNotifyView = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view"));
        mNotifyViewDivider = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view_divider"));
        mNotifyText = (TextView) activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view_text"));
        mNotifyCancelView = (TextView) activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view_cancel"));
        mNotifyCancelLayout = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view_cancel_layout"));
        if (mNotifyCancelView != null) {
            // Tapping cancel calls dislike again, which flips mUserDislike back, sends the undo
            // action 10 and hides the bar.
            mNotifyCancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dislike();
                }
            });
        }
    }


    public void setPopupShowing(boolean showing) {
        if (commentWindow != null) {
            commentWindow.setPopupShowing(showing);
        }
    }

    // 是否可以登录
    public boolean isLoginAvailable() {
        // An enabled account counts as available even without a callback, matching the
        // isAccountEnabled branch in showCommentPopup.
        return loginCallBack != null || AppData.isAccountEnabled();
    }
    // 是否可以使用收藏
    public boolean isFavoriteEnabled() {
        return favoriteCallBack != null;
    }

    /**
     * 显示评论弹窗
     *
     * @param source
     * @param duration
     * @param fromUser
     */
    public void showCommentPopup(String source, long duration, boolean fromUser) {
        // The pending values are cleared on every call and stored again below only when a login
        // is needed first, so a later showPendingComments can show the popup.
        pendingSource = null;
        pendingDuration = 0;
        pendingOffset = 0;

        // The offset is read before the login branch, so a pending request keeps the position from
        // the moment it was made.
        long offset = getCurrentOffset();
        if (accountManager.isLoggedIn()) {
            SpipeItem item = getCurrentItem();
            if (item == null) {
                return;
            }
            // Show type 1 marks a popup the user asked for; 2 marks any other request.
            commentWindow.setShowType(fromUser ? 1 : 2);
            // The popup is not shown over an Activity that is finishing.
            if (activity != null && !activity.isFinishing()) {
                commentWindow.show(item, offset, source, duration);
            }
        } else {
            pendingSource = source;
            pendingDuration = duration;
            pendingOffset = offset;
            if (loginCallBack != null) {
                // 1061 is the what value that handleMessage treats as the login event, reading
                // access_token, expires_in and uid from a Bundle in msg.obj.
                loginCallBack.doLogin(handler, 1061);
            }

            if (AppData.isAccountEnabled()) {
                AbstractSdk.getInstance().onActivityAttached(activity);
            }
        }
    }

    /**
     * Returns false only when there is no current item; otherwise true, even if nothing was shown
     * because the user is logged out or the popup is already open. The pending values are cleared
     * only after the popup is shown, and with nothing pending it shows with a null source and zero
     * offset and duration.
     */
    public boolean showPendingComments() {
        SpipeItem item = getCurrentItem();
        if (item == null) {
            return false;
        }
        if (accountManager.isLoggedIn() && !commentWindow.isShowing()) {
            commentWindow.show(item, pendingOffset, pendingSource, pendingDuration);
            pendingSource = null;
            pendingDuration = 0;
            pendingOffset = 0;
        }
        return true;
    }

    public void onCreateOptionsMenu(Menu menu) {

    }

    View mNotifyView;
    View mNotifyViewDivider;
    TextView mNotifyText;
    View mNotifyCancelLayout;
    TextView mNotifyCancelView;

    public void applyTheme() {
        final Resources res = activity.getResources();
        final boolean isNightMode = settings.isNightMode();

        if (mNotifyView == null || mNotifyCancelView == null) {
            return;
        }

        // resolveColor picks the night variant of each resource id when night mode is on.
        ViewUtils.setBackgroundResource(mNotifyView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_notify"), isNightMode));
        ViewUtils.setBackgroundResource(mNotifyViewDivider, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_notify_view_divider"), isNightMode));
        mNotifyText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_list_notify_text"), isNightMode)));
        mNotifyCancelView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_list_notify_text"), isNightMode)));
    }

    private SpipeItem getCurrentItem() {
        return itemProvider != null ? itemProvider.getItem() : null;
    }

    private long getCurrentOffset() {
        return itemProvider != null ? itemProvider.getOffset() : 0;
    }

    /**
     * 打点
     *
     * @param tag
     */
    private void logEvent(String tag) {
        EventLogger.onEventSimple(activity, eventTag, tag);
    }


    @TargetApi(17)
    private void showToast(int iconId, int textId) {
        // isDestroyed needs API 17, hence the TargetApi annotation; nothing is shown once the
        // Activity is destroyed.
        if (activity.isDestroyed()) {
            return;
        }

        // The host can show an icon with the text; the fallback toast shows the text only.
        if (notifyHost != null) {
            notifyHost.showToast(iconId, textId);
        } else {
            ViewUtils.showToast(activity, textId);
        }
    }


    /**
     * Returns true for 1034, 1035, 100 and 1061, and false for any other what, so the caller can
     * handle those itself.
     */
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        boolean success = false;
        boolean errored = false;
        final boolean isNightMode = settings.isNightMode();

        switch (msg.what) {
            case 1034:
                success = true;
                int iconId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_ok"), isNightMode);
                showToast(iconId, ResourcesId.inst().getId("string", "jrtt_toast_report_ok"));
                break;
            case 1035:
                errored = true;
                iconId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_fail"), isNightMode);
                showToast(iconId, ResourcesId.inst().getId("string", "jrtt_toast_report_fail"));
                break;
            // Posted by dislike 5000 ms after the notify bar appears, to hide it again.
            case 100:
                if (mNotifyView != null) {
                    mNotifyView.setVisibility(View.GONE);
                }
                break;
            case 1061://EVENT_LOGIN
                try {
                    // The listener is registered before the login starts, so the state change is
                    // not missed; it removes itself after its first callback.
                    SpipeData.getInstance().addLoginListener(loginListener);
                    Object obj = msg.obj;
                    // Without a Bundle in obj, registering the listener is the only effect of this
                    // message.
                    if (obj instanceof Bundle) {
                        Bundle data = (Bundle) obj;
                        String token = data.getString("access_token");
                        String exprires = data.getString("expires_in");
                        String id = data.getString("uid");
                        // The user can cancel the dialog with the back key but not by touching
                        // outside it.
                        ProgressDialog dialog = AppUtil.createProgressDialog(activity, settings.isNightMode());
                        dialog.setMessage(activity.getString(ResourcesId.inst().getId("string", "jrtt_info_is_logining")));
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);

                        loginDialog = new WeakReference<ProgressDialog>(dialog);

                        if (loginDialog != null) {
                            dialog = loginDialog.get();
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                        startPlatformLogin(token, exprires, id);
                    }
                    break;
                } catch (Throwable t) {
                    break;
                }
            default:
                handled = false;
                break;
        }
        // Only report results close the dislike progress dialog.
        if (errored || success) {
            if (dislikeDialog != null) {
                ProgressDialog busyDialog = dislikeDialog.get();
                if (busyDialog != null && busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
            }
        }
        return handled;
    }

    /**
     * Runs once per login attempt: on success it shows the pending comment popup, and in every
     * case it closes the login dialog and unregisters itself.
     */
    final LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoginStateChanged(boolean correct, int notifyType) {
            if (correct) {
                showPendingComments();
            }
            if (loginDialog != null) {
                ProgressDialog busyDialog = loginDialog.get();
                if (busyDialog != null && busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
            }
            SpipeData.getInstance().removeLoginListener(loginListener);
        }
    };

    private void startPlatformLogin(final String access_token, final String expires_in, final String id) {
        if (activity != null && !TextUtils.isEmpty(loginSource)) {
            accountManager.loginWithPlatform(activity, loginSource, access_token, expires_in, id);
        }
    }

    /**
     * 不感兴趣，点击消失
     */
    public void dislike() {
        SpipeItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        long offset = getCurrentOffset();
        // The action comes from the state before the toggle. With mUserDislike false, the code
        // sends 9, logs report_dislike, sets the flag, shows the bar and schedules a hide in 5000
        // ms; a second call sends 10, clears the flag and hides the bar.
        int action = item.mUserDislike ? 10 : 9;
        if (!item.mUserDislike) {
            logEvent("report_dislike");
        }
        item.mUserDislike = !item.mUserDislike;
        actionListener.sendAction(action, item, offset);

        // Drops any earlier hide message, so a quick second toggle does not cut the new bar short.
        handler.removeMessages(100);
        if (!item.mUserDislike) {
            mNotifyView.setVisibility(View.GONE);
        } else {
            // Logged-in and anonymous users get different confirmation texts.
            mNotifyText.setText(accountManager.isLoggedIn() ?
                    ResourcesId.inst().getId("string", "jrtt_toast_dislike_success") : ResourcesId.inst().getId("string", "jrtt_toast_dislike_success_anonymous"));
            mNotifyView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(100, 5000);
        }
    }

    /**
     * 点击举报，打开举报页面；
     */
    public void report() {
        SpipeItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        // Each report tap logs two events before the report screen opens.
        logEvent("report_button");
        logEvent("report");
        reportCurrent();
    }


    private void reportCurrent() {
        openReport(getCurrentItem(), null);
    }

    /**
     * itemId is stored in settings only when it is non-empty, and only essays get report_type 2.
     * The report screen slides in from the right, and the current screen gets no exit animation.
     */
    public void openReport(SpipeItem item, String itemId) {
        if (item == null) {
            return;
        }
        if (!StringUtils.isEmpty(itemId)) {
            settings.setReportItemId(itemId);
        }

        Intent intent = new Intent(this.activity, ReportActivity.class);
        intent.putExtra("group_id", item.mGroupId);
        intent.putExtra("item_id", item.mItemId);
        intent.putExtra("aggr_type", item.mAggrType);
        if (itemType == ItemType.ESSAY) {
            intent.putExtra("report_type", 2);
        }
        // The intent is built before this check, but nothing starts without an Activity.
        if (activity == null)
            return;
        ActivityHelper.startIntentSafely(activity, intent);
        activity.overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"), 0);
    }

    /**
     * Closes the popup only if it exists and is showing, so it can be called at any time.
     */
    public void dismissComments() {
        if (commentWindow != null && commentWindow.isShowing()) {
            commentWindow.dismiss();
        }
    }
}
