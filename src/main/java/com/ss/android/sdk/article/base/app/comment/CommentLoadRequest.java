package com.ss.android.sdk.article.base.app.comment;

import com.ss.android.sdk.article.base.account.model.SpipeItem;

/**
 * One comment load: what CommentLoader asks for, and, once it has run, what it got (or errorCode).
 * sortType picks the list: -2 the summary of all sections, -1 top plus recent comments, 1 hot,
 * 2 recent, 3 friends.
 */
public class CommentLoadRequest {
    /** The caller's counter, so it can drop answers to requests it has since replaced. */
    public final int requestId;
    public final SpipeItem item;
    public final long groupId;
    public final int sortType;
    public final int offset;
    public final int count;
    /** A comment to put first on the first page; 0 for none. */
    public final long topCommentId;
    /** Use the list API that takes the numeric sort (needed for friend comments). */
    public final boolean useAlternateApi;

    public CommentList friendComments;
    public CommentList hotComments;
    public CommentList recentComments;
    /** The item's comment count, -1 when the server did not say. */
    public int totalNumber = -1;
    public boolean banComment;
    /** The item's page hides its comments. */
    public boolean detailNoComment;
    public boolean goTopicDetail;
    public int errorCode;

    public CommentLoadRequest(int requestId, SpipeItem item, int sortType, int offset, int count,
            long topCommentId, boolean useAlternateApi) {
        this.requestId = requestId;
        this.item = item;
        this.groupId = item != null ? item.mGroupId : 0L;
        this.sortType = sortType;
        this.offset = offset;
        this.count = count;
        this.topCommentId = topCommentId;
        this.useAlternateApi = useAlternateApi;
    }
}
