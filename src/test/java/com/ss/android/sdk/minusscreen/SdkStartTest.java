/*
 * Starts the SDK and its feed screen under Robolectric on a tall 400 by 1600 dp screen. It checks
 * init and async init, category editing with its saved order, night mode, the article list query
 * and per-tab feed loading. Feed tests host MultiCategoryFragment in a plain FragmentActivity kept
 * in screen. closeScreen tears that activity down after each test and waits for queued background
 * work. queried reads the stub server's stream requests to tell which category feeds were fetched.
 */
package com.ss.android.sdk.minusscreen;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.app.PrefsManager;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.minusscreen.detail.DetailSdk;
import com.ss.android.sdk.minusscreen.detail.ISsNewsSdkCallback;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.DragGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SdkStartTest extends StandInTest {

    /** The host screen a test opens; closed after the test, as a host closes its screen. */
    private ActivityController<FragmentActivity> screen;

    /**
     * Keeps the controller so closeScreen can destroy the activity even when a test fails midway.
     */
    private FragmentActivity openScreen() {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        return screen.get();
    }

    /**
     * Closes the test's screen, and lets the category lists it saved in the background be written
     * before the next test.
     */
    @After
    public void closeScreen() throws Exception {
        // Tests that never open a screen leave this null, and only the background wait runs.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // AsyncTask.execute uses the serial executor by default, so this task runs after work
        // queued before it on that executor. Waiting on the latch, for at most ten seconds, lets
        // earlier saves finish before the next test starts.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * Scans every request the server received on the stream path and returns true at the first one
     * with that category query; with no such request it returns false. For example, it answers
     * true for "news_sports" only after the Sports tab has loaded.
     */
    private static boolean queried(String category) {
        for (StubServer.Request r : server.received("/2/article/v27/stream/")) {
            if (category.equals(r.query.get("category"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initBuildsTheSdkOnceAndAsyncInitCompletesOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the singleton so this test sees initialisation from scratch, whatever earlier
        // tests did.
        MinusScreenSdk.instance = null;
        SsNewsApi.init(app, "");
        assertNull("an empty client key leaves the SDK uninitialised", MinusScreenSdk.instance);

        // A one-element array lets the anonymous callback record its result; the element stays
        // null until the callback runs, which is what the wait polls for.
        final Boolean[] onMain = new Boolean[1];
        SsNewsApi.init(app, "key1", new ISsNewsSdkCallback() {
            // Records whether completion is reported on the main looper.
            public void sdkInitComplete() { onMain[0] = Looper.myLooper() == Looper.getMainLooper(); }
            public boolean needMultiCategory() { return true; }
            public Application getApplication() { return null; }
            public Map<String, CategoryItem> getCategoryMap() { return null; }
            public IResourceCallBack getResourceCallBack() { return null; }
        }, true);
        waitFor(() -> onMain[0] != null);
        assertEquals(Boolean.TRUE, onMain[0]);
        assertTrue(DetailSdk.isSdkInitialized());
        MinusScreenSdk first = MinusScreenSdk.getInstance();
        // Later init calls, with other keys, flags and arguments, must keep the first instance.
        SsNewsApi.init(app, "key2", false);
        SsNewsApi.init(app, "key3", false, app);
        assertSame(first, MinusScreenSdk.getInstance());
    }

    /**
     * Sets the frame, with an id, as the content view so the fragment can be added into it.
     * commitNow attaches the fragment at once. The wait then holds until an article title is on
     * screen, that is, until the first feed has loaded.
     */
    private static MultiCategoryFragment openAllCategories(FragmentActivity activity, FrameLayout frame) throws InterruptedException {
        frame.setId(4243);
        activity.setContentView(frame);
        MultiCategoryFragment fragment = SsNewsApi.getNewsFragment(new ISsFeedCallback() {
            public boolean isSearchEnable() { return false; }
            public boolean permitsPullToRefresh() { return true; }
            public void onRefreshComplete() { }
            public void onViewScroll(View view, int scrollState) { }
            public boolean permitShowBrand() { return false; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(4243, fragment).commitNow();
        waitFor(() -> texts(frame).contains("New battery lasts a week"));
        return fragment;
    }

    /**
     * Dispatches one MotionEvent at the centre of the view at, in the coordinates of view. For
     * example, with the grid at screen (0, 100) and a 100 by 80 cell at (200, 300), the event
     * lands at (250, 240). The event is recycled after dispatch.
     */
    private static void touch(View view, int action, View at) {
        int[] grid = new int[2];
        int[] cell = new int[2];
        view.getLocationOnScreen(grid);
        at.getLocationOnScreen(cell);
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell[0] - grid[0] + at.getWidth() / 2f, cell[1] - grid[1] + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void categoryEditReordersAddsAndRemovesAndTheTabsFollow() throws Exception {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1", true);
        FragmentActivity activity = openScreen();
        FrameLayout frame = new FrameLayout(activity);
        MultiCategoryFragment fragment = openAllCategories(activity, frame);
        // The pages up to Entertainment's are shown before it is removed.
        ViewPager pager = find(frame, ViewPager.class);
        // Uses the label's index among the frame's texts as the page index, which holds because
        // the tab labels lead that list, as the later subList(0, 7) check also relies on.
        pager.setCurrentItem(texts(frame).indexOf("Entertainment"));
        // Its stream request shows the Entertainment page was created before the edit removes it.
        waitFor(() -> queried("news_entertainment"));
        // Opens the category editor, a dialog fragment found under the tag "category_expand".
        frame.findViewById(ResourcesId.inst().getId("id", "jrtt_icon_category")).performClick();
        // Advances the main looper by 200 ms so the dialog's opening work runs before the grid is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("category_expand");
        DragGridView grid = find(dialog.getDialog().getWindow().getDecorView(), DragGridView.class);
        View sports = rowOf(grid, "Sports");
        // Presses Sports and holds for 600 ms of looper time before moving, so the grid treats the
        // gesture as a drag.
        touch(grid, MotionEvent.ACTION_DOWN, sports);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Moving onto Hot and releasing there drops Sports in Hot's place, which is why Sports
        // comes before Hot in the expected order.
        touch(grid, MotionEvent.ACTION_MOVE, rowOf(grid, "Hot"));
        touch(grid, MotionEvent.ACTION_UP, rowOf(grid, "Hot"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View world = rowOf(grid, "World");
        // Clicking World adds it to the subscribed list, where it appears last; clicking
        // Entertainment below removes it.
        grid.performItemClick(world, grid.getPositionForView(world), 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View entertainment = rowOf(grid, "Entertainment");
        grid.performItemClick(entertainment, grid.getPositionForView(entertainment), 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The subscribed order after all edits; the grid's first three texts come before these
        // labels and are skipped.
        List<String> edited = Arrays.asList("Recommended", "Sports", "Hot", "Society", "Tech", "Cars", "World");
        assertEquals(edited, texts(grid).subList(3, 10));
        // Collapsing the editor applies the new order to the tabs.
        dialog.getDialog().findViewById(ResourcesId.inst().getId("id", "jrtt_icon_collapse")).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("the tabs follow", edited, texts(frame).subList(0, 7));
        // The order is written in the background, to what the next start reads.
        String saved = "[\"__all__\",\"news_sports\",\"news_hot\",\"news_society\",\"news_tech\",\"news_car\",\"news_world\"]";
        // The write happens in the background, so the test polls the preference before its final
        // check.
        waitFor(() -> saved.equals(PrefsManager.getInstance().getString("category", "subscribe_list", "")));
        assertEquals(saved, PrefsManager.getInstance().getString("category", "subscribe_list", ""));
    }

    @Test
    public void nightModeRecoloursTheOpenScreenAndTellsAddedClients() throws Exception {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1", true);
        FragmentActivity activity = openScreen();
        MultiCategoryFragment fragment = openAllCategories(activity, new FrameLayout(activity));
        // The background colour in day mode, kept to compare with the colour after the switch.
        int day = ((ColorDrawable) fragment.getView().getBackground()).getColor();
        final List<Boolean> added = new ArrayList<>();
        final List<Boolean> removed = new ArrayList<>();
        // Each client appends every value it is told, so the lists show both how many calls
        // arrived and their values.
        INightChange addedClient = added::add;
        INightChange removedClient = removed::add;
        SsNewsApi.addNightChangeClient(addedClient);
        SsNewsApi.addNightChangeClient(removedClient);
        // The removed client must hear nothing, and the added one exactly one true.
        SsNewsApi.removeNightChangeClient(removedClient);
        SsNewsApi.setNightMode(true);
        // The finally block restores day mode and removes the client even on failure, since both
        // are shared SDK state that later tests would see.
        try {
            assertTrue(SsNewsApi.getNightMode());
            assertEquals(Arrays.asList(true), added);
            assertTrue(removed.isEmpty());
            assertNotEquals(day, ((ColorDrawable) fragment.getView().getBackground()).getColor());
        } finally {
            SsNewsApi.removeNightChangeClient(addedClient);
            SsNewsApi.setNightMode(false);
        }
    }

    @Test
    public void queryArticleListAndAppendSdkParams() throws Exception {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1", true);
        // The existing query is kept, and the SDK parameters follow it after "&", including the
        // key given to init.
        String url = SsNewsApi.appendSdkParams("http://example.com/page?a=1");
        assertTrue(url, url.startsWith("http://example.com/page?a=1&"));
        assertTrue(url, url.contains("client_key=key1"));

        final List<List<Article>> got = new ArrayList<>();
        // Failure is stored as null so the wait ends either way and the assertion reports it. The
        // 3 is the requested count, which the size check below matches.
        SsNewsApi.queryArticleList(RuntimeEnvironment.getApplication(),
                (success, articles) -> got.add(success ? articles : null), 3);
        waitFor(() -> !got.isEmpty());
        assertNotNull("the query succeeds", got.get(0));
        assertEquals(3, got.get(0).size());
        assertEquals("New battery lasts a week", got.get(0).get(0).mTitle);
    }

    @Test
    public void allCategoriesShowTabsAndEachTabsFeed() throws Exception {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1", true);
        FragmentActivity activity = openScreen();
        FrameLayout frame = new FrameLayout(activity);
        MultiCategoryFragment fragment = openAllCategories(activity, frame);
        assertTrue(texts(frame).contains("Tech"));
        assertTrue(texts(frame).contains("Sports"));

        ViewPager pager = find(frame, ViewPager.class);
        // Selecting the Sports page must trigger that category's own stream request.
        pager.setCurrentItem(texts(frame).indexOf("Sports"));
        waitFor(() -> queried("news_sports"));
        assertTrue("the swipe loads the tab's feed", queried("news_sports"));
    }
}
