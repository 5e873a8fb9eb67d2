/*
 * Keeps a process-wide singleton that deletes comments through DeleteCommentThread and applies the
 * results on the main thread. Results arrive as messages on a WeakHandler bound to the main
 * looper; handleMsg routes them to handleDeleteMessage. When errorCode is positive,
 * handleDeleteMessage records a delete ItemAction in AppData; otherwise it marks the listed
 * entries deleted and strips removed replies from cached FeedItems. Entries are looked up in
 * entryCache by decimal string id, and changes reach CommentDeleteListener and EntryListener
 * callback lists.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.CacheMap;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemAction;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.post.Comment;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.post.ItemWrapper;
import com.ss.android.sdk.minusscreen.detail.task.DeleteCommentThread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CommentManager implements WeakHandler.HandlerCallback {
    private static CommentManager instance;
    private final Context appContext;
    private final SpipeData accountManager;
    public static CommentManager getInstance(final Context context) {
        // The first caller's context supplies the application context; later calls ignore their
        // argument.
        if (instance == null) {
            instance = new CommentManager(context);
        }
        return instance;
    }
    /**
     * Captured once at construction and used when saving entries in handleMsg; it stays 0 if no
     * one was logged in then.
     */
    private long userId = 0;
    public interface EntryListener {
        void onEntryRemoved(long entryId);
        void onCommentRemoved(long commentId);
    }
    private CallbackList<EntryListener> pageListeners = new CallbackList<>();

    public interface CommentDeleteListener {
        void collectCommentIds(long entryId, Set<Long> deleteIds);
        void onEntryDeleted(long entryId);
    }
    public final CallbackList<CommentDeleteListener> commentListeners = new CallbackList<>();

    protected CommentManager(final Context context) {
        // Uses the application context so that the singleton does not hold an activity.
        appContext = context.getApplicationContext();
        accountManager = SpipeData.getInstance();
        if (accountManager.isLoggedIn()) {
            userId = accountManager.getUserId();
        }
        // The main looper makes handleMsg run on the UI thread whichever thread posts to the
        // handler.
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }
    private ItemWrapper<FeedItem> pendingEntries = null;
    protected CacheMap<String, FeedItem> entryCache = new CacheMap<>();
    public FeedItem getEntry(long entryId) {
        if (entryId <= 0) {
            return null;
        }
        // Keys are decimal strings, for example 123 becomes "123"; ids of 0 or below return null
        // without a lookup.
        String cacheKey = String.valueOf(entryId);
        return entryCache.get(cacheKey);
    }
    public void onEntryUpdated(FeedItem entryItem) {

    }
    protected void sendDeleteEvent(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        EventLogger.onEventSimple(appContext, "delete", tag);
    }
    public void deleteComment(long entryId, long commentId) {
        // Ids of 0 or below are ignored; otherwise a delete event is logged and a thread is
        // started that reports back to handler.
        if (commentId > 0) {
            sendDeleteEvent("comment");
            new DeleteCommentThread(
                    appContext,
                    handler,
                    commentId,
                    4,
                    true).start();
        }
    }
    void notifyDeleted(long postId) {
        if (postId <= 0) {
            return;
        }
        // Marks a cached entry deleted, but listeners are told about the deletion even when the
        // entry is not cached.
        FeedItem item = getEntry(postId);
        if (item != null) {
            item.deleted = true;
            onEntryUpdated(item);
        }
        for (CommentDeleteListener listener : commentListeners) {
            if (listener != null) {
                listener.onEntryDeleted(postId);
            }
        }
    }
    public void removeEntries(long postId) {
        // With no listeners there is nothing to do, because the ids come only from them.
        if (postId <= 0 || commentListeners.isEmpty()) {
            return;
        }
        // The set merges duplicate ids reported by several listeners.
        Set<Long> recordIds = new HashSet<>();
        for (CommentDeleteListener listener : commentListeners) {
            if (listener != null) {
                listener.collectCommentIds(postId, recordIds);
            }
        }
        if (recordIds.isEmpty()) {
            return;
        }
        for (long recordId : recordIds) {
            FeedItem item = getEntry(recordId);
            if (item != null) {
                item.deleted = true;
                onEntryUpdated(item);
            }
        }
    }
    private void removeComment(FeedItem item, long commentId) {
        if (commentId <= 0 || item == null) {
            return;
        }
        boolean changed = false;
        // Every comment with the matching id is removed, but commentCount drops only once, so two
        // duplicates removed lower it by 1.
        Iterator<Comment> iterator = item.stats.comments.iterator();
        while (iterator.hasNext()) {
            Comment recentImage = iterator.next();
            if (recentImage.id == commentId) {
                iterator.remove();
                changed = true;
            }
        }
        // With no match, the count stays the same and no listener is called.
        if (!changed) {
            return;
        }
        item.commentCount--;
        onEntryUpdated(item);
        for (EntryListener listener : pageListeners) {
            if (listener != null) {
                listener.onCommentRemoved(commentId);
            }
        }
    }
    private Handler handler;
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof FeedItem) {
                    ArticleStatsStore.getInstance(appContext).saveEntry(userId, (FeedItem) msg.obj);
                }
                break;
            case 10001: {
                // Other objects sent under this what value are ignored.
                if (msg.obj instanceof DeleteCommentThread.Result) {
                    DeleteCommentThread.Result result = (DeleteCommentThread.Result) msg.obj;
                    handleDeleteMessage(result);
                }
            }
            break;
            default:
                break;
        }
    }
    void handleDeleteMessage(DeleteCommentThread.Result result) {
        // Results with a non-positive id or another type are ignored.
        if (result == null || result.id <= 0) {
            return;
        }
        if (result.type != 5
                && result.type != 6
                && result.type != 4) {
            return;
        }
        // A positive errorCode records a delete action stamped with the current time and skips all
        // local updates.
        if (result.errorCode > 0) {
            AppData manager = AppData.getInstance();
            long now = System.currentTimeMillis();
            ItemAction action = new ItemAction("delete", result.id, result.type, now, null);
            manager.addItemAction(action);
            return;
        }
        // Each positive id in dongtaiIds goes through notifyDeleted.
        for (Long dgttoId : result.dongtaiIds) {
            long entryId = dgttoId;
            if (entryId > 0) {
                notifyDeleted(entryId);
            }
        }
        // Each pair is entry id then comment id; only entries found in the cache are changed.
        for (Pair<Long, Long> replyId : result.replyPairs) {
            long entryId = replyId.first;
            long commentId = replyId.second;
            if (entryId <= 0 || commentId <= 0) {
                continue;
            }
            FeedItem item = getEntry(entryId);
            if (item != null) {
                removeComment(item, commentId);
            }
        }
    }
}
