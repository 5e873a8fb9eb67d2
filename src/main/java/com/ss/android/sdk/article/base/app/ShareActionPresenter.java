/*
 * Sends repin, digg/bury and comment shares of an item to the user's enabled linked platforms and
 * reports the outcome. tryRepin checks settings and login state. shareOrQueue either shares at
 * once or parks the item in pendingItem and pendingGroupId for handleActionItem to share later.
 * shareToPlatforms collects platform names and starts a PostCommentThread that posts its result
 * back through messageHandler. handleMsg turns message 1009 into a success toast and 1010 into
 * failure handling. Every platform list built here leaves out qzone_sns.
 */
package com.ss.android.sdk.article.base.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.task.PostCommentThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareActionPresenter implements WeakHandler.HandlerCallback {

    final Context context;
    final ActiveActivity host;
    final boolean showResultToast;
    final ArticleSettings articleService;
    final SpipeData accountManager;
    /**
     * Result messages from PostCommentThread arrive at handleMsg through this handler.
     */
    final WeakHandler messageHandler = new WeakHandler(this);
    /**
     * A snapshot taken at construction without qzone_sns; it is read only for display names in the
     * success toast.
     */
    PlatformInfo[] platforms;

    /**
     * Set only by shareOrQueue when no platform is logged in. It stays set after handleActionItem
     * uses it.
     */
    SpipeItem pendingItem;
    long pendingGroupId;

    public ShareActionPresenter(final Context context, final ActiveActivity activity,
            final ArticleSettings articleService, final boolean showResultToast) {
        this.context = context;
        this.host = activity;
        this.articleService = articleService;
        this.showResultToast = showResultToast;
        this.accountManager = SpipeData.getInstance();
        setPlatforms(accountManager.getPlatforms());
    }

    private void setPlatforms(PlatformInfo[] platforms) {
        final ArrayList<PlatformInfo> list = new ArrayList<PlatformInfo>(
                Arrays.asList(platforms));
        // Scans from the end and stops at the first match, so only the last qzone_sns entry is
        // removed. For example, [a, qzone_sns, b] becomes [a, b].
        for (int i = list.size() - 1; i >= 0; --i) {
            PlatformInfo info = list.get(i);
            if ("qzone_sns".equals(info.name)) {
                list.remove(i);
                break;
            }
        }
        this.platforms = new PlatformInfo[list.size()];
        this.platforms = list.toArray(this.platforms);
    }

    public boolean repin(SpipeItem item, long adId) {
        return tryRepin(item, adId, false);
    }

    /**
     * Returns false unless the item exists and has mUserRepin set. When repin is enabled, it logs
     * an event, shares if a platform is logged in, and returns false. Otherwise it returns true
     * only when it shows a dialog. In noExceptionMode with no login, that is the login hint, shown
     * once per the stored hint flag. In other cases, it is the login prompt when login is not
     * required.
     */
    public boolean tryRepin(SpipeItem item, long adId, boolean noExceptionMode) {
        if (item == null || !item.mUserRepin) return false;

        if (articleService.isRepinEnabled()) {
            EventLogger.onEventSimple(context, "xiangping", "favorite_forward");
            if (accountManager.hasAnyPlatformLoggedIn()) {
                shareOrQueue(item, adId, true, false);
            }
        } else {
            if (noExceptionMode && !accountManager.isLoggedIn()) {
                if (!articleService.hasShownLoginHint()) {
                    articleService.setLoginHintShown(true);
                    showLoginHint(articleService, context);
                    return true;
                }
            } else {
                if (!articleService.isLoginRequired()) {
                    articleService.showLoginPrompt(context, true);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void share(SpipeItem item) {
        shareItem(item, 0);
    }

    public void shareItem(SpipeItem item, long adId) {
        if (item == null) {
            return;
        }

        if (!item.mUserDigg && !item.mUserBury) {
            return;
        }
    }

    /**
     * Action ids map to shares of the parked item: 1005 is a comment, 1004 a repin, and 1006 a
     * digg or bury. It returns false when nothing is parked or the id is unknown.
     */
    public boolean handleActionItem(int itemId) {
        if (pendingItem == null) {
            return false;
        }

        if (itemId == 1005) {
            shareToPlatforms(pendingItem, pendingGroupId, false, false);
            return true;
        } else if (itemId == 1004) {
            shareToPlatforms(pendingItem, pendingGroupId, true, false);
            return true;
        } else if(itemId == 1006) {
            shareToPlatforms(pendingItem, pendingGroupId, false, true);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Builds the dialog with the settings' builder. Both buttons only close it, because the
     * positive listener is empty.
     */
    public static void showLoginHint(ArticleSettings settings, Context context) {
        final AlertDialog.Builder builder = settings.createDialogBuilder(context);
        builder.setTitle(ResourcesId.inst().getId("string", "jrtt_tip"));
        builder.setMessage(ResourcesId.inst().getId("string", "jrtt_ss_hint_login_when_favor"));
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_ss_hint_login_when_favor_confirm"), new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_ss_hint_login_when_favor_cancel"), null);
        builder.show();
    }

    void shareOrQueue(SpipeItem item, long adId, boolean posting, boolean shareDiggOrBury) {
        if (accountManager.hasAnyPlatformLoggedIn()) {
            shareToPlatforms(item, adId, posting, shareDiggOrBury);
        } else {
            pendingItem = item;
            pendingGroupId = adId;
        }
    }

    void shareToPlatforms(SpipeItem item, long groupId,
                          boolean posting, boolean shareDiggOrBury) {
        if (item == null) {
            return;
        }

        // Requires a full account login; a linked platform alone is not enough.
        if (accountManager == null || !accountManager.isLoggedIn()) {
            return;
        }
        final List<String> platformList = new ArrayList<String>();
        // Built fresh from the account's current platforms on each call, unlike the
        // constructor-time platforms snapshot.
        for (final PlatformInfo platformInfo : accountManager.getPlatforms()) {
            if (platformInfo.enabled && !"qzone_sns".equals(platformInfo.name)) {
                platformList.add(platformInfo.name);
            }
        }
        if (platformList.isEmpty()) {
            return;
        }

        // posting gives "repin". Otherwise shareDiggOrBury picks "bury" when the item is buried,
        // else "digg", and a plain call gives "comment". For example, posting=false,
        // shareDiggOrBury=true and mUserBury=false gives "digg".
        String actionType = posting ? "repin" : shareDiggOrBury ? (item.mUserBury ? "bury" : "digg" ) : "comment";
        boolean share = posting || shareDiggOrBury;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // When offline, only comments get a failure toast; repin, digg and bury shares end
            // silently.
            if (!share) {
                showToast(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_fail"),
                        ResourcesId.inst().getId("string", "jrtt_ss_send_fail_no_connection"));
            }
            return;
        }

        PostCommentThread shareThread = new PostCommentThread(context,
                messageHandler,
                platformList,
                null, item, groupId,
                actionType,
                true,
                share ? 101 : 0,
                0L);
        shareThread.start();

        // Share events are logged per platform as soon as the thread starts, before any result is
        // known.
        for (String platform : platformList) {
            if (platform != null) {
                EventLogger.onEventSimple(context, "xiangping", platform + "_share");
            }
        }
    }

    /**
     * iconId is not used; only the message is shown.
     */
    void showToast(int iconId, int msgId) {
        ViewUtils.showToast(context, msgId);
    }

    /**
     * Drops every message once the host's view is invalid. A success also needs the host to be
     * active.
     */
    public void handleMsg(Message msg) {
        if (!host.isViewValid()) {
            return;
        }

        // arg2 is 101 for repin, digg and bury shares
        boolean sharing = (msg.arg2 == 101);

        switch (msg.what) {
        case 1009:
            if (!host.isActive()) {
                break;
            }
            showSendResult(sharing);

            CommentItem errorComment = null;
            if (msg.obj instanceof CommentItem) {
                errorComment = (CommentItem) msg.obj;
            }
            // A 1009 message can still carry an expired platform: with arg1 108 and a CommentItem
            // payload, that item's expiredPlatform is shown in the expiry dialog.
            if (errorComment != null && accountManager != null
                    && msg.arg1 == 108) {
                accountManager.showExpiredPlatformDialog(errorComment.expiredPlatform, context);
            }
            break;
        case 1010:
            handleSendFailure(msg, sharing);
            break;
        default:
            break;
        }
    }

    /**
     * Maps the error code in arg1 to a message, falling back to the unknown error. Code 105 logs
     * the account out, and 108 refetches user info and shows the expiry dialog for a String
     * payload. These side effects run even when the toast is suppressed because the host is
     * inactive or the action was a share.
     */
    void handleSendFailure(Message msg, boolean sharing) {
        int msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_unknown");
        switch (msg.arg1) {
        case 12:
            msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_no_connection");
            break;
        case 14:
            msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_network_timeout");
            break;
        case 15:
            msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_network_error");
            break;
        case 105:
            if (accountManager != null) {
                accountManager.handleLogoutSuccess();
            }
            msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_session_expire");
            break;
        case 108:
            if (accountManager != null) {
                accountManager.fetchUserInfo(context);
                if (msg.obj != null && msg.obj instanceof String) {
                    accountManager.showExpiredPlatformDialog((String) msg.obj, context);
                }
            }
            msgId = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_session_expire");
            break;
        default:
            break;
        }
        if (host.isActive() && !sharing) {
            showToast(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_fail"), msgId);
        }
    }

    /**
     * Localized names come from the constructor-time snapshot, so platforms enabled later are not
     * listed.
     */
    ArrayList<String> getSelectedPlatformNames() {
        final ArrayList<String> selected = new ArrayList<String>();
        for (final PlatformInfo info : platforms) {
            if (info.enabled && !"qzone_sns".equals(info.name)) {
                selected.add(context.getString(info.nameResId));
            }
        }

        return selected;
    }

    /**
     * Shares show nothing unless showResultToast is set. No names gives a generic success message.
     * For example, names A, B and C become "A", delimiter, "B", delimiter, "C", substituted into
     * the success pattern by String.format.
     */
    void showSendResult(boolean sharing) {
        if (!(host != null && host.isActive())) {
            return;
        }

        final ArrayList<String> selected = getSelectedPlatformNames();
        if (sharing && !showResultToast) {
            return;
        }
        if (selected.isEmpty()) {
            ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_ss_send_success"));
        } else {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(selected.get(0));

            for (int i = 1; i < selected.size(); ++i) {
                buffer.append(context.getString(ResourcesId.inst().getId("string", "jrtt_ss_send_success_delimiter")));
                buffer.append(selected.get(i));
            }

            final String format = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_send_success_pattern"));
            final String msg = String.format(format, buffer);

            ViewUtils.showToast(context, msg);
        }
    }
}
