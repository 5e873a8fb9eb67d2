/*
 * Gives DiggBuryController a separate path for actions 9 and 10 on articles whose mGroupType is 1.
 * Every other action and message goes to the superclass. For such an article, statListener is
 * notified at once, with a repeat notice for a distinct subject group. When the network is
 * available, an ArticleActionThread is also queued, and its replies come back through handleMsg. A
 * 1005 reply for these actions is reported to statListener with false; a 1006 reply is ignored.
 */
package com.ss.android.sdk.minusscreen.feed.task2;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.feed.task.ArticleActionThread;

/**
 * 封装文章反馈逻辑
 */
public class DislikeHandler extends DiggBuryController {

    public DislikeHandler(Context context, AppData appData, TextView digImage, TextView buryImage) {
        super(context, appData, digImage, buryImage);
    }

    @Override
    protected void onToggleAnimate(TextView view, boolean active) {
    }

    @Override
    public void sendAction(int actionType, SpipeItem itemData, long extraId) {
        // Type 9 or 10 on any other group type, or on a non-Article item, follows the superclass
        // path.
        final boolean isActionReport = actionType == 9 || actionType == 10;
        final Article itemDataArticle = isActionReport && (itemData instanceof Article)
                && ((Article) itemData).mGroupType == 1 ? (Article) itemData : null;

        if (itemDataArticle != null) {
            actionReport(actionType, itemDataArticle, extraId);
        } else {
            super.sendAction(actionType, itemData, extraId);
        }
    }

    private void actionReport(int actionType, Article article, long extraId) {
        long currentTime = System.currentTimeMillis();
        statListener.onActionSent(actionType, currentTime, article);
        // A subject group id that is positive and differs from the article's own group id gets a
        // second notice, using a new Article built from that id. mUserDislike on that Article is
        // true only for type 9.
        if (article.mSubjectGroupId > 0 && article.mSubjectGroupId != article.mGroupId) {
            Article subjectArticle = new Article(article.mSubjectGroupId, 0, 0);
            subjectArticle.mUserDislike = (actionType == 9);
            statListener.onActionSent(actionType, currentTime, subjectArticle);
        }

        // 无网络时不发起请求
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }

        // The thread posts its replies to handler, and they arrive in handleMsg below.
        final ArticleActionThread actionThread = new ArticleActionThread(appContext, handler, actionType, currentTime,
                article, extraId, 2);
        actionThread.enqueue();
    }

    @Override
    public void handleMsg(Message msg) {
        final Object msgObj = msg.obj;
        // Only 1005 and 1006 messages carrying ActionParams are handled here; any other message
        // goes to the superclass.
        final ArticleActionThread.ActionParams actionParams = (msg.what == 1006
                || msg.what == 1005) && (msgObj instanceof ArticleActionThread.ActionParams)
                ? (ArticleActionThread.ActionParams) msgObj
                : null;
        if (actionParams == null) {
            super.handleMsg(msg);
            return;
        }

        switch (msg.what) {
        case 1005:
            if (actionParams.actionType != 9 && actionParams.actionType != 10) return;
            final int actionType = actionParams.actionType;
            final Article article = actionParams.article;
            if (article == null) return;
            statListener.onActionResult(actionType, actionParams.extraId, article, false);
            // Applies the same subject-group rule as actionReport, using the group id carried in
            // the params.
            if (actionParams.subjectGroupId > 0 && actionParams.subjectGroupId != article.mGroupId) {
                Article subjectArticle = new Article(actionParams.subjectGroupId, 0, 0);
                subjectArticle.mUserDislike = (actionType == 9);
                statListener.onActionResult(actionType, actionParams.extraId, subjectArticle, false);
            }
            break;
        case 1006:
        default:
            // do nothing
            break;
        }
    }

}
