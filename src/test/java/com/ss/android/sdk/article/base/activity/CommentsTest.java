package com.ss.android.sdk.article.base.activity;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentLoadRequest;
import com.ss.android.sdk.article.base.app.comment.CommentLoader;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.control.ShareCallBack;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.post.Comment;
import com.ss.android.sdk.minusscreen.detail.helper.CommentManager;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.task.AccountTask;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.minusscreen.SsNewsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends StandInTest {
    private static final long GROUP = 6000000002L;
    private Application app;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    private CommentActivity open(long groupId) throws InterruptedException {
        Intent intent = new Intent(app, CommentActivity.class)
                .putExtra("intent_fake_groupid", groupId).putExtra("intent_fake_item_id", groupId)
                .putExtra("intent_fake_aggr_type", 1);
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentActivity activity = controller.get();
        waitFor(() -> !activity.isLoadingMore);
        return activity;
    }

    /** The sign-in answer of user 1 (the stand-in's user) as the account task hands it over. */
    private static void signIn() {
        AccountTask.AccountResult result = new AccountTask.AccountResult();
        result.userId = 1L;
        result.userName = "me";
        Message message = Message.obtain(null, 1001, result);
        SpipeData.getInstance().handleMsg(message);
    }

    @Test
    public void commentListShowsTheFirstPageAndLoadsTheNextOnDemand() throws Exception {
        CommentActivity activity = open(GROUP);
        assertEquals(20, activity.commentState.shareList.items.size());
        assertTrue(activity.commentSection.enabled);
        assertTrue(activity.commentAdapter.getCount() >= 20);
        activity.loadMoreComments();
        waitFor(() -> !activity.isLoadingMore);
        assertEquals(23, activity.commentSection.items.size());
        assertFalse(activity.commentSection.enabled);
    }

    /** The group's comments at the stand-in, newest first. */
    private List<CommentItem> atServer(long groupId) {
        CommentLoadRequest request = new CommentLoadRequest(1, new Article(groupId, groupId, 1), 2, 0, 50, 0L, false);
        assertTrue(CommentLoader.loadComments(app, request));
        return request.recentComments.items;
    }

    private static CommentItem find(List<CommentItem> list, long id) {
        for (CommentItem c : list) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postedCommentShowsAndEmptyTextIsRefused() throws Exception {
        signIn();
        CommentActivity activity = open(GROUP);
        activity.writeButton.performClick();
        assertTrue(activity.commentPoster.isShowing());
        activity.commentPoster.submit();
        assertEquals(activity.getString(ResourcesId.inst().getId("string", "jrtt_ss_error_no_content_or_platform")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/2/data/post_message/").isEmpty());

        ((android.widget.EditText) activity.commentPoster.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_share_text"))).setText("First!");
        activity.commentPoster.submit();
        waitFor(() -> !activity.commentState.shareList.items.isEmpty()
                && "First!".equals(activity.commentState.shareList.items.get(0).text));
        CommentItem posted = activity.commentState.shareList.items.get(0);
        assertEquals("First!", posted.text);
        assertEquals("First!", atServer(GROUP).get(0).text);

        // Deleting one's own comment takes it from the cached entry's comments and the stand-in.
        CommentManager manager = CommentManager.getInstance(app);
        java.lang.reflect.Constructor<FeedItem> make = FeedItem.class.getDeclaredConstructor(long.class, int.class, String.class, long.class);
        make.setAccessible(true);
        FeedItem entry = make.newInstance(GROUP, 0, "", 0L);
        Comment shown = new Comment();
        shown.id = posted.id;
        entry.stats.comments.add(shown);
        entry.commentCount = 1;
        java.lang.reflect.Field cache = CommentManager.class.getDeclaredField("entryCache");
        cache.setAccessible(true);
        ((com.ss.android.common.util.CacheMap<String, FeedItem>) cache.get(manager)).put(String.valueOf(GROUP), entry);
        manager.deleteComment(GROUP, posted.id);
        waitFor(() -> entry.stats.comments.isEmpty());
        assertTrue(entry.stats.comments.isEmpty());
        assertEquals(0, entry.commentCount);
        assertNull(find(atServer(GROUP), posted.id));
    }

    @Test
    public void diggAndBuryChangeCountsOnceForItemsAndComments() throws Exception {
        CommentActivity activity = open(6000000003L);
        // A comment: the digg of its row counts once, a second is refused.
        ShadowLooper.idleMainLooper();
        CommentAdapter.CommentHolder holder = null;
        for (int i = 0; i < activity.listView.getChildCount() && holder == null; i++) {
            Object tag = activity.listView.getChildAt(i).getTag();
            if (tag instanceof CommentAdapter.CommentHolder) {
                holder = (CommentAdapter.CommentHolder) tag;
            }
        }
        assertNotNull(holder);
        CommentItem comment = holder.mComment;
        int before = comment.diggCount;
        holder.mDiggLayout.performClick();
        assertTrue(holder.mDiggCount.getText().toString().contains(String.valueOf(before + 1)));
        waitFor(() -> !server.received("/2/data/comment_action/").isEmpty());
        waitFor(() -> find(atServer(6000000003L), comment.id).diggCount == before + 1);
        assertEquals(before + 1, find(atServer(6000000003L), comment.id).diggCount);
        holder.mDiggLayout.performClick();
        assertEquals(before + 1, comment.diggCount);
        Thread.sleep(100);
        assertEquals(1, server.received("/2/data/comment_action/").size());

        // The item: digg shows the new count, reaches the stand-in, and bury after it is refused.
        TextView digg = new TextView(activity);
        TextView bury = new TextView(activity);
        Article article = new Article(6000000003L, 6000000003L, 1);
        article.mDiggCount = 6;
        DiggBuryController controller = new DiggBuryController(activity, null, true, digg, bury);
        controller.bind(article);
        digg.performClick();
        assertTrue(digg.getText().toString().contains("7"));
        waitFor(() -> !server.received("/2/data/item_action/").isEmpty());
        Map<String, String> sent = server.received("/2/data/item_action/").get(0).form();
        assertEquals("digg", sent.get("action"));
        assertEquals("6000000003", sent.get("group_id"));
        bury.performClick();
        assertEquals(0, article.mBuryCount);
        assertEquals(1, server.received("/2/data/item_action/").size());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareHandsTheArticleToTheHostsCallBack() throws Exception {
        final List<String> shared = new ArrayList<>();
        SsNewsApi.setShareCallBack(new ShareCallBack() {
            public int getShareType() {
                return TYPE_SPECIAL;
            }

            public void doShare(String subject, String content) {
            }

            public void doShare(String title, String content, String photoUrl, String jumpUrl) {
                shared.add(title);
                shared.add(jumpUrl);
            }
        });
        try {
            CommentActivity activity = open(GROUP);
            Article article = new Article(GROUP, GROUP, 1);
            article.mTitle = "Open chip design ships";
            article.mShareUrl = "http://share.example/a/6000000002/";
            new ArticleShareHelper(activity, 200).shareArticle(article, 0L, true);
            assertEquals("Open chip design ships", shared.get(0));
            assertTrue(shared.get(1).startsWith("http://share.example/a/6000000002/"));
        } finally {
            SsNewsApi.setShareCallBack(null);
        }
    }
}
