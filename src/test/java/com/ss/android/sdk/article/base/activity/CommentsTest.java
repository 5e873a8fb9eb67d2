package com.ss.android.sdk.article.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.task.AccountTask;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.minusscreen.SsNewsApi;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private static final long GROUP = 6000000002L;
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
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
}
