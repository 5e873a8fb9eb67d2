/*
 * Comment state for one group: ban and pending flags, a count, a timestamp, three comment lists
 * and a three-slot flag array.
 */
package com.ss.android.sdk.article.base.app.comment;

public class CommentStatus {
    public boolean commentBanned = false;
    public boolean pending = false;
    public int totalCount = -1;
    public long timestamp;
    public final long groupId;
    public final CommentList friendComments = new CommentList();
    public final CommentList hotComments = new CommentList();
    public final CommentList recentComments = new CommentList();
    public final boolean[] flags = new boolean[] {false, false, false};

    public CommentStatus(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Removes rather than only finds: it tries the friend, hot and recent lists in that order and
     * stops at the first removal. An id of 0 or less returns false.
     */
    public boolean containsId(long commentID) {
        if (commentID <= 0) {
            return false;
        }
        return friendComments.removeById(commentID) || hotComments.removeById(commentID)
                || recentComments.removeById(commentID);
    }

}
