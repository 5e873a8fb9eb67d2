/*
 * Holds the request and outcome of one comment action: the action name and comment id, a weak
 * reference to the comment, and the server's success flag, result code and counts.
 */
package com.ss.android.sdk.article.base.app.comment;

import com.ss.android.sdk.article.base.model.CommentItem;

import java.lang.ref.WeakReference;

public class CommentActionData {

    CommentActionData(String action, long commentId, WeakReference<CommentItem> articleRef) {
        this.action = action;
        this.commentId = commentId;
        this.articleRef = articleRef;
    }

    public boolean success;
    public int resultCode;

    public final String action;
    public final long commentId;

    public final WeakReference<CommentItem> articleRef;

    public String actionExist;
    /**
     * Each count stays -1 when the server reply leaves it out.
     */
    public int diggCount = -1;
    public int buryCount = -1;

    public int userDigg = -1;
    public int userBury = -1;
}
