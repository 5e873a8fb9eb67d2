/*
 * Drives the SDK's comment and detail screens through Robolectric against the stub server. It
 * covers loading comment pages, posting and deleting one's own comments after signing in, digg and
 * bury on comments and items, and sharing through the host's callback. Each test starts from
 * SsNewsApi.init, opens screens from intents, and uses waitFor until background loads land on the
 * main looper. atServer reloads a group's comments straight from the server, and row finds a
 * comment's on-screen row by the holder tag its view carries, so the screen and the server can be
 * cross-checked.
 */
package com.ss.android.sdk.article.base.activity;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentDialog;
import com.ss.android.sdk.article.base.app.comment.CommentLoadRequest;
import com.ss.android.sdk.article.base.app.comment.CommentLoader;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.control.ShareCallBack;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.app.AdsAppActivity;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.essay.EssayDetailActivity;
import com.ss.android.sdk.minusscreen.user.activity.MobileActivity;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.minusscreen.MinusScreenSdk;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends StandInTest {
    private static final long GROUP = 6000000002L;
    private static final long ESSAY = 8000000001L;
    private Application app;

    @Before
    public void initSdk() {
        // Initialises the SDK with the key key1 before any screen is opened.
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    /**
     * Opens the comment list for the group, passing the id as both group and item id. It returns
     * once isLoadingMore is false, that is after the first page has loaded or about five seconds
     * have passed.
     */
    private CommentActivity open(long groupId) throws InterruptedException {
        Intent intent = new Intent(app, CommentActivity.class)
                .putExtra("intent_fake_groupid", groupId).putExtra("intent_fake_item_id", groupId)
                .putExtra("intent_fake_aggr_type", 1);
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentActivity activity = controller.get();
        waitFor(() -> !activity.isLoadingMore);
        return activity;
    }

    /**
     * Ids are looked up by name through ResourcesId, so the tests do not use generated R
     * constants.
     */
    private static int id(String name) {
        return ResourcesId.inst().getId("id", name);
    }

    /** Signs in with the stand-in's first account on the login screen the SDK opens for a host. */
    private static void signIn(Activity host) throws InterruptedException {
        // Attaching the host makes the SDK start its login screen from it. That intent is then
        // built into a running activity.
        MinusScreenSdk.getInstance().onActivityAttached(host);
        MobileActivity login = Robolectric.buildActivity(MobileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The input fields live in the fragment placed in jrtt_fragment_container, so the looper
        // is idled first to let the fragment attach.
        View screen = login.getSupportFragmentManager().findFragmentById(id("jrtt_fragment_container")).getView();
        ((EditText) screen.findViewById(id("jrtt_mobile_input"))).setText("13800000001");
        ((EditText) screen.findViewById(id("jrtt_password_input"))).setText("secret1");
        screen.findViewById(id("jrtt_login_btn")).performClick();
        // The wait ends when the login activity finishes. User id 5001 then confirms which account
        // signed in.
        waitFor(login::isFinishing);
        assertEquals(5001, SpipeData.getInstance().getUserId());
    }

    /** The essay's page as the host opens it, once its text is loaded. */
    private static EssayDetailActivity openEssay(Activity host) throws InterruptedException {
        // startWithId only records a started intent, so the activity is built from that intent
        // here.
        EssayDetailActivity.startWithId(host, ESSAY, false);
        EssayDetailActivity essay = Robolectric.buildActivity(EssayDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView content = essay.findViewById(id("jrtt_content"));
        // Waits for both the essay text and its first comments, because callers go straight on to
        // comment rows and counts.
        waitFor(() -> content.getText().length() > 0 && !essay.commentState.recentComments.items.isEmpty());
        return essay;
    }

    /** The row of the comment on the screen, scrolled into view, or null. */
    private static View row(ListView list, long commentId) {
        // Scans the adapter rather than the visible children, then selects the matching position
        // and idles the looper so its row is laid out. Recycled children are matched by their
        // holder's comment id, since their order need not follow adapter positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentItem && ((CommentItem) item).id == commentId) {
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                for (int c = 0; c < list.getChildCount(); c++) {
                    Object tag = list.getChildAt(c).getTag();
                    if (tag instanceof CommentAdapter.CommentHolder && ((CommentAdapter.CommentHolder) tag).mComment.id == commentId) {
                        return list.getChildAt(c);
                    }
                }
            }
        }
        // Also null when the item is in the adapter but no laid-out child carries its holder.
        return null;
    }

    @Test
    public void commentListShowsTheFirstPageAndLoadsTheNextOnDemand() throws Exception {
        CommentActivity activity = open(GROUP);
        // Worked numbers: the first page holds 20 comments with hasMore true, and one more load
        // adds the last 3, giving 23 and hasMore false.
        assertEquals(20, activity.commentState.recentComments.items.size());
        assertTrue(activity.commentSection.hasMore);
        assertTrue(activity.commentAdapter.getCount() >= 20);
        // The same isLoadingMore flag used in open marks the end of this second load.
        activity.loadMoreComments();
        waitFor(() -> !activity.isLoadingMore);
        assertEquals(23, activity.commentSection.items.size());
        assertFalse(activity.commentSection.hasMore);
    }

    /** The group's comments at the stand-in, newest first. */
    private List<CommentItem> atServer(long groupId) {
        // Loads the group's comments straight from the server through CommentLoader, without any
        // screen, so the result shows what the server stored.
        CommentLoadRequest request = new CommentLoadRequest(1, new Article(groupId, groupId, 1), 2, 0, 50, 0L, false);
        assertTrue(CommentLoader.loadComments(app, request));
        return request.recentComments.items;
    }

    /**
     * Searches the list for the id and returns null when the comment is absent, which is how the
     * delete is checked at the server.
     */
    private static CommentItem find(List<CommentItem> list, long id) {
        for (CommentItem c : list) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** Posts the text from the page's write button; one's own row shows Delete, which takes it away again. */
    private void postAndDelete(CommentActivity page, long groupId, String text) throws InterruptedException {
        // The write button opens a CommentDialog, and ShadowDialog returns the latest one shown.
        page.writeButton.performClick();
        CommentDialog poster = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) poster.findViewById(id("jrtt_ss_share_text"))).setText(text);
        poster.submit();
        // The wait ends once the first recent comment has the text. The server must also list it
        // first.
        waitFor(() -> text.equals(page.commentState.recentComments.items.get(0).text));
        CommentItem posted = page.commentState.recentComments.items.get(0);
        assertEquals(text, posted.text);
        assertEquals(text, atServer(groupId).get(0).text);
        // The total is read before the delete so that it can be checked afterwards as count - 1.
        int count = page.commentState.totalCount;

        ListView list = page.findViewById(id("jrtt_ss_list"));
        // Delete is expected to be visible on one's own row, which is asserted before it is
        // clicked.
        View delete = row(list, posted.id).findViewById(id("jrtt_delete"));
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // row returns null once the adapter no longer holds the comment, which ends the wait. The
        // server must then no longer return the comment either.
        waitFor(() -> row(list, posted.id) == null);
        assertNull(row(list, posted.id));
        assertEquals(count - 1, page.commentState.totalCount);
        assertNull(find(atServer(groupId), posted.id));
    }

    @Test
    public void ownCommentsPostedOnTheDetailPagesAreDeletedFromTheirRowsAndEmptyTextIsRefused() throws Exception {
        // A plain activity acts as host: it signs in, opens the essay, and then opens the article
        // detail through the SDK's own flow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(host);
        EssayDetailActivity essay = openEssay(host);
        essay.writeButton.performClick();
        CommentDialog poster = (CommentDialog) ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        // Submitting with no text must show the no-content toast and send nothing, so the post
        // endpoint's record stays empty.
        poster.submit();
        assertEquals(essay.getString(ResourcesId.inst().getId("string", "jrtt_ss_error_no_content_or_platform")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/2/data/post_message/").isEmpty());
        postAndDelete(essay, ESSAY, "First!");

        // The page opens AdsAppActivity first, and building it starts DetailActivity; follow
        // checks each intent's target before building it.
        SsNewsApi.openDetailPage(app, new Article(GROUP, GROUP, 1));
        follow(AdsAppActivity.class);
        DetailActivity article = follow(DetailActivity.class);
        waitFor(() -> !article.commentState.recentComments.items.isEmpty());
        postAndDelete(article, GROUP, "Second!");
    }

    @Test
    public void diggAndBuryChangeCountsOnceForItemsAndComments() throws Exception {
        // No other test in this class sends comment or item actions, so both endpoints' records
        // start empty here and the counts of 1 below hold.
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
        // The shown count rises at once, before the server answers. The two waits then confirm
        // that the action was sent and stored.
        holder.mDiggLayout.performClick();
        assertTrue(holder.mDiggCount.getText().toString().contains(String.valueOf(before + 1)));
        waitFor(() -> !server.received("/2/data/comment_action/").isEmpty());
        waitFor(() -> find(atServer(6000000003L), comment.id).diggCount == before + 1);
        assertEquals(before + 1, find(atServer(6000000003L), comment.id).diggCount);
        // A second digg on the same comment must change neither the count nor the server. After a
        // pause, comment_action has still been hit only once.
        holder.mDiggLayout.performClick();
        assertEquals(before + 1, comment.diggCount);
        Thread.sleep(100);
        assertEquals(1, server.received("/2/data/comment_action/").size());

        // The item: the essay page's digg shows the new count, reaches the stand-in, and bury after it is refused.
        EssayDetailActivity essay = openEssay(Robolectric.buildActivity(Activity.class).setup().get());
        TextView digg = essay.findViewById(id("jrtt_detail_digg_text"));
        TextView bury = essay.findViewById(id("jrtt_detail_bury_text"));
        // The essay starts with 12 diggs, and one click shows 13 at once.
        waitFor(() -> "12".equals(digg.getText().toString()));
        essay.findViewById(id("jrtt_detail_digg")).performClick();
        assertEquals("13", digg.getText().toString());
        waitFor(() -> !server.received("/2/data/item_action/").isEmpty());
        // The sent form names the action and gives the group id as decimal text.
        Map<String, String> sent = server.received("/2/data/item_action/").get(0).form();
        assertEquals("digg", sent.get("action"));
        assertEquals(String.valueOf(ESSAY), sent.get("group_id"));
        // After the digg, the bury click leaves the bury text at 1 and sends no second
        // item_action.
        essay.findViewById(id("jrtt_detail_bury")).performClick();
        assertEquals("1", bury.getText().toString());
        assertEquals(1, server.received("/2/data/item_action/").size());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareHandsTheArticleToTheHostsCallBack() throws Exception {
        final List<String> shared = new ArrayList<>();
        // With TYPE_SPECIAL the four-argument doShare receives the share, as the assertions show.
        // It records the title and jump URL, and the two-argument form is left empty.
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
            // The jump URL may carry more than the share URL, so only its start is checked.
            new ArticleShareHelper(activity, 200).shareArticle(article, 0L, true);
            assertEquals("Open chip design ships", shared.get(0));
            assertTrue(shared.get(1).startsWith("http://share.example/a/6000000002/"));
        } finally {
            // The callback is set through a static call, so it is cleared in finally to keep it
            // from reaching later tests.
            SsNewsApi.setShareCallBack(null);
        }
    }
}
