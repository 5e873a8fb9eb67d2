/*
 * Robolectric tests for the feed's data layer: the public article-list query, paged category feeds
 * and their cache, article detail fetching and keeping, category subscriptions, and the last-read
 * position. Network failures are staged with withServerDown, which points the ssnews.server
 * property at a local address for one block and restores it afterwards. The paging test drives
 * ArticleQueryThread through query, which runs a ControlCell either on the test thread or from the
 * cache. query returns the cell once the main looper has run, and pages are compared by their
 * group ids in order.
 */
package com.ss.android.sdk.minusscreen.feed;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.app.PrefsManager;
import com.ss.android.sdk.minusscreen.common.control.LastReadDataManager;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.cell.ArticleCell;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedDataTest extends StandInTest {
    private Application app;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    private static void withServerDown(Runnable run) {
        // The old value is kept so that finally can put it back even when run throws, and later
        // code sees the setting it had before.
        String saved = System.getProperty("ssnews.server");
        // The server address is replaced by a local one that the fetches are expected to fail
        // against.
        System.setProperty("ssnews.server", "http://127.0.0.1:9");
        try {
            run.run();
        } finally {
            System.setProperty("ssnews.server", saved);
        }
    }

    @Test
    public void queryArticleListHandsArticlesToTheCallbackAndAFailureItsErrorPath() throws Exception {
        // A null entry means the callback hasn't run yet; once it runs, the entry holds the
        // success flag.
        final Boolean[] failed = new Boolean[1];
        withServerDown(() -> {
            SsNewsApi.queryArticleList(app, (success, articles) -> failed[0] = success, 4);
            try {
                // waitFor throws the checked InterruptedException, which a Runnable can't, so it
                // is rethrown as an AssertionError.
                waitFor(() -> failed[0] != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // With no server and nothing kept from earlier, the callback must report failure.
        assertFalse("nothing fetched and nothing kept", failed[0]);

        final List<Article> got = new ArrayList<>();
        final Boolean[] result = new Boolean[1];
        // The articles may be null, so only a non-null list is added.
        SsNewsApi.queryArticleList(app, (success, articles) -> {
            result[0] = success;
            if (articles != null) {
                got.addAll(articles);
            }
        }, 4);
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        // The 4 passed to the query is the number of articles expected back.
        assertEquals(4, got.size());
        assertFalse(got.get(0).mTitle.isEmpty());
    }

    /** Runs the query as the feed screen does and returns the filled-in params. */
    private ControlCell query(String category, long after, long before, int count, boolean fromCache) {
        // The cell carries the category, cache flag, after and before times and count; the other
        // flags and nulls are passed as they stand.
        ControlCell cell = new ControlCell(1, category, fromCache, after, before, count, false, false, null, null);
        final ControlCell[] answer = new ControlCell[1];
        // The result comes back as a message to this main-looper handler.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (ControlCell) msg.obj;
            }
        };
        ArticleQueryThread task = new ArticleQueryThread(app, handler, cell);
        // The cache path must report success from executeAndNotify; the network path runs
        // synchronously on the test thread.
        if (fromCache) {
            assertTrue(task.executeAndNotify());
        } else {
            task.run();
        }
        // Idling the main looper delivers any posted message before the cell is read.
        ShadowLooper.idleMainLooper();
        // The cell itself is returned, with its items filled in by the query.
        return cell;
    }

    private static List<Long> groupIds(List<FeedItem> items) {
        List<Long> ids = new ArrayList<>();
        for (FeedItem item : items) {
            // Group ids in list order, so two lists are equal only when they hold the same
            // articles in the same order.
            ids.add(item.article.mGroupId);
        }
        return ids;
    }

    @Test
    public void feedPagesComeInOrderWithoutRepeatsAndAreCached() {
        // The first five items, with no time bounds, are the reference order for the pages below.
        List<FeedItem> all = query("news_sports", 0, 0, 5, false).items;
        assertEquals(5, all.size());
        final ControlCell[] cached = new ControlCell[1];
        // With the server down and fromCache set, two items come from what the first load stored.
        withServerDown(() -> cached[0] = query("news_sports", 0, 0, 2, true));
        assertEquals("the first load is kept for the next start", groupIds(all.subList(0, 2)), groupIds(cached[0].items));

        // Setting before to item 1's behotTime asks for what follows it: of the five items 0 to 4,
        // that page is items 2 and 3.
        ControlCell page = query("news_sports", 0, all.get(1).behotTime, 2, false);
        assertEquals(groupIds(all.subList(2, 4)), groupIds(page.items));
        ControlCell next = query("news_sports", 0, page.items.get(1).behotTime, 2, false);
        // Paging on from item 3 leaves only item 4, and a refresh after item 2's time gives items
        // 0 and 1.
        ControlCell refresh = query("news_sports", page.items.get(0).behotTime, 0, 2, false);
        assertEquals(groupIds(all.subList(4, 5)), groupIds(next.items));
        assertEquals(groupIds(all.subList(0, 2)), groupIds(refresh.items));
        // Every group id across the three pages must be new to the set.
        Set<Long> seen = new HashSet<>();
        for (List<FeedItem> items : Arrays.asList(page.items, next.items, refresh.items)) {
            for (long id : groupIds(items)) {
                assertTrue("no repeats across pages", seen.add(id));
            }
        }
    }

    @Test
    public void articleContentIsFetchedAndKeptForTheDetailPage() {
        ArticleStatsStore store = ArticleStatsStore.getInstance(app);
        long gid = 6000000006L;
        // The fetch returns the detail and also writes it to the store; the id is passed as both
        // group and item id, as in the Article built below.
        ArticleCell detail = ArticleQueryThread.fetchArticleDetail(store, gid, gid, 1, false, null);
        assertNotNull(detail);
        assertTrue(detail.title.contains("Home side wins the derby"));
        // Reading back from the store by the same ids must give the same title.
        ArticleCell kept = store.getArticleDetail(new Article(gid, gid, 1), false);
        assertNotNull(kept);
        assertEquals(detail.title, kept.title);
    }

    @Test
    public void categoriesKeepTheUsersOrderAndSubscriptions() throws Exception {
        Map<String, CategoryItem> hostMap = new LinkedHashMap<>();
        hostMap.put("news_tech", new CategoryItem("news_tech", "Tech"));
        hostMap.put("news_sports", new CategoryItem("news_sports", "Sports"));
        hostMap.put("news_world", new CategoryItem("news_world", "World"));
        // The singleton is cleared by reflection, so init builds a new manager from this host map
        // rather than returning one made by an earlier test.
        Field instance = CategoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CategoryManager manager = CategoryManager.init(app, hostMap, true);
        final boolean[] loaded = new boolean[1];
        // Loading runs in the background, and the listener marks when it is done.
        manager.addListener(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);

        // Subscribing to world and then tech keeps that order, with the fixed __all__ entry ahead
        // of them.
        manager.saveSubscribed(Arrays.asList("news_world", "news_tech"), false);
        assertEquals(Arrays.asList("__all__", "news_world", "news_tech"), new ArrayList<>(manager.selectedItems.keySet()));
        // Sports, which is not subscribed, stays in the full list, at its end and unselected.
        List<CategoryItem> all = manager.getAllItems();
        assertEquals("an unsubscribed category stays known", "news_sports", all.get(all.size() - 1).category);
        assertFalse(all.get(all.size() - 1).selected);
        // The order is written in the background, to what the next start reads.
        final String saved = "[\"__all__\",\"news_world\",\"news_tech\"]";
        // The saved value is the JSON array of the selected keys, with __all__ first.
        waitFor(() -> saved.equals(PrefsManager.getInstance().getString("category", "subscribe_list", "")));
        assertEquals(saved, PrefsManager.getInstance().getString("category", "subscribe_list", ""));
    }

    @Test
    public void lastReadPositionIsRemembered() {
        // A separate preferences file keeps this test's data apart.
        LastReadDataManager manager = LastReadDataManager.getInstance(app.getSharedPreferences("last_read_test", Context.MODE_PRIVATE));
        manager.setLastRead("news_tech", 1765800000L, "6000000001");
        assertEquals(1765800000L, manager.getLastRead("news_tech").readTime);
        assertEquals("6000000001", manager.getLastRead("news_tech").cellKey);
        manager.clearLastRead("news_tech");
        // After clearing, either no entry or an entry with a zero read time counts as forgotten.
        assertTrue(manager.getLastRead("news_tech") == null || manager.getLastRead("news_tech").readTime == 0);
    }
}
