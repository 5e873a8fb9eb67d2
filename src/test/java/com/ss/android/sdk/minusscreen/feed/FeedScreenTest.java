/*
 * Drives the feed fragment end to end under Robolectric against the StubServer `server` inherited
 * from StandInTest. Each test opens a one-category feed in a FragmentActivity host and waits until
 * the stream endpoint has served this feed twice. It then acts on list rows, dialogs and the
 * pull-to-refresh view, and checks both the text shown and the requests the server recorded. The
 * shared callback counts refresh completions, which the pull steps wait on. streamStart marks how
 * many stream requests existed before a feed opened, so later counts are taken relative to it. The
 * tall w400dp-h1600dp qualifier gives the list room to lay out more rows, which matters because
 * the row helpers walk only the ListView's laid-out children.
 */
package com.ss.android.sdk.minusscreen.feed;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;
import com.ss.android.sdk.minusscreen.feed.ui.item.AppAdViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.FeedItemViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.LastReadView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FeedScreenTest extends StandInTest {
    /**
     * Set in initSdk before each test and used to resolve string resources.
     */
    private Application app;
    /**
     * Path whose recorded requests count the feed's page loads and carry the behot_time query
     * values checked below.
     */
    private static final String STREAM = "/2/article/v27/stream/";
    /**
     * Bumped only by callback.onRefreshComplete; a pull snapshots it first and waits for it to
     * grow, so it marks the end of a refresh rather than the start of a request.
     */
    private int refreshes;
    /**
     * Stream requests already in the server log when open ran; loaded and the pull test index from
     * here.
     */
    private int streamStart;

    /** Lets the category lists this screen saved in the background be written before the next test. */
    @After
    public void drainSavedCategories() throws Exception {
        // AsyncTask.execute runs on the serial executor, so this countdown runs only after the
        // tasks queued before it. The wait is capped at ten seconds, and a timeout does not fail
        // the test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from an SDK initialised with the same key, so fragments and activities
        // built later find it ready.
        SsNewsApi.init(app, "key1");
    }

    /**
     * Passed to openFeed for every feed: search and brand display are off, pull-to-refresh is
     * permitted, and onRefreshComplete is the only hook with an effect.
     */
    private final ISsFeedCallback callback = new ISsFeedCallback() {
        public boolean isSearchEnable() { return false; }
        public boolean permitsPullToRefresh() { return true; }
        public void onRefreshComplete() { refreshes++; }
        public void onViewScroll(View view, int scrollState) { }
        public boolean permitShowBrand() { return false; }
    };

    /** Opens the one-category feed in a host activity, as a host does with getNewsFragment. */
    private ArticleRecentFragment open(String category) {
        // streamCount reaches server from static code, so the log outlives a single test; this
        // snapshot keeps earlier tests' requests out of later counts.
        streamStart = server.received(STREAM).size();
        return openFeed(Robolectric.buildActivity(FragmentActivity.class).setup().get(), callback, category);
    }

    @Test
    public void categoryFeedShowsTheCategorysArticles() throws Exception {
        ArticleRecentFragment fragment = open("news_tech");
        waitFor(() -> texts(fragment.getView()).contains("Open chip design ships"));
        List<String> shown = texts(fragment.getView());
        assertTrue(shown.contains("Open chip design ships"));
        assertTrue(shown.contains("Try the new reader app"));
        assertTrue(shown.contains("23 comments"));
        assertTrue(shown.contains("Tech Daily"));
        // The feed must be limited to its own category, so a title served for another category
        // must not appear.
        assertFalse("another category's article", shown.contains("Home side wins the derby"));
    }

    /** The feed's list view and its loaded state (the first page and, as its end shows, the next). */
    private ListView loaded(ArticleRecentFragment fragment) throws Exception {
        // Two new stream requests are needed: the first page, and the next page fetched once the
        // list end shows. With streamStart 4, for example, this waits until the log holds 6.
        waitFor(() -> server.received(STREAM).size() >= streamStart + 2);
        // The request may already be logged before its response is handled, so the sleep and
        // main-looper idle let that reply reach the list before rows are read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The list is the PullToRefreshBase's refreshable view, not a direct child found by type.
        return (ListView) find(fragment.getView(), PullToRefreshBase.class).getRefreshableView();
    }

    private static int streamCount() {
        return server.received(STREAM).size();
    }

    @Test
    public void pullRefreshesWithTheTipAndTheEndLoadsTheNextPage() throws Exception {
        ArticleRecentFragment fragment = open("news_tech");
        loaded(fragment);
        // Only this feed's stream requests: index 0 is the first page, index 1 the next page.
        List<StubServer.Request> sent = server.received(STREAM).subList(streamStart, streamCount());
        // The next-page request must carry this max_behot_time value.
        assertEquals("1765792800", sent.get(1).query.get("max_behot_time"));
        int before = refreshes;
        // setRefreshing starts a refresh in code, as a user's drag would.
        find(fragment.getView(), PullToRefreshBase.class).setRefreshing();
        waitFor(() -> refreshes > before);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The newest stream request is the pull's, and it asks with min_behot_time rather than
        // max_behot_time.
        StubServer.Request pull = server.received(STREAM).get(streamCount() - 1);
        assertEquals("1765800000", pull.query.get("min_behot_time"));
        // After this pull the list must show the jrtt_ss_have_a_rest string.
        assertTrue(texts(fragment.getView()).contains(
                app.getString(ResourcesId.inst().getId("string", "jrtt_ss_have_a_rest"))));
    }

    /** The body of the detail page that the screen's last started intent opens. */
    private static String openedPage(ArticleRecentFragment fragment) throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each click must
        // be followed by exactly one call; a second call for the same click finds nothing and
        // fails assertNotNull.
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Launching DetailActivity with the captured intent is what renders the article, so the
        // check covers the extras the feed put in it.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        WebView web = page.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_web_view"));
        // The page is rendered through loadDataWithBaseURL, so the HTML body is the data of that
        // last call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void itemClickOpensTheTappedArticleAndAnAdClickIsReportedAndOpensTheAdsArticle() throws Exception {
        ArticleRecentFragment fragment = open("news_tech");
        ListView list = loaded(fragment);
        // performClick returns true only when a click listener handled the row.
        assertTrue(rowOf(list, "New battery lasts a week").performClick());
        String page = openedPage(fragment);
        assertTrue(page.contains("<h1>New battery lasts a week</h1>"));
        assertTrue(page.contains("<p>New battery lasts a week.</p>"));
        assertTrue(rowOf(list, "Open chip design ships").performClick());
        assertTrue(openedPage(fragment).contains("<h1>Open chip design ships</h1>"));

        View ad = rowOf(list, "Try the new reader app");
        // Count before the click, so the request at this index is the one the click caused.
        int adEvents = server.received("/2/data/ad_event/").size();
        assertTrue(ad.performClick());
        waitFor(() -> server.received("/2/data/ad_event/").size() > adEvents);
        StubServer.Request click = server.received("/2/data/ad_event/").get(adEvents);
        // The click report is form-encoded and names this ad id and the event "click".
        assertEquals("7000000001", click.form().get("ad_id"));
        assertEquals("click", click.form().get("event"));
        assertTrue(openedPage(fragment).contains("<h1>Try the new reader app</h1>"));
    }

    @Test
    public void dislikeSendsTheChosenReasonsAndTheItemLeaves() throws Exception {
        ArticleRecentFragment fragment = open("news_tech");
        ListView list = loaded(fragment);
        View row = rowOf(list, "Phone makers agree on one charger");
        ((FeedItemViewHolder) row.getTag()).popIcon.performClick();
        // Idling lets the dialog be shown before ShadowDialog is asked for the latest one.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View reasons = dialog.getWindow().getDecorView();
        // Reasons are picked by their visible label; every TextView whose text matches is clicked,
        // so the two chosen labels end up selected.
        for (String reason : new String[]{"Chips", "Seen it before"}) {
            for (TextView t : all(reasons, TextView.class)) {
                if (reason.contentEquals(t.getText())) {
                    t.performClick();
                }
            }
        }
        // Snapshot, so the request read below is the one sent by this confirm.
        int actions = server.received("/user_data/batch_action/").size();
        reasons.findViewById(ResourcesId.inst().getId("id", "jrtt_title_ok_btn")).performClick();
        // Both conditions are needed: the request proves the report was sent, and the row check
        // proves the list dropped the item.
        waitFor(() -> server.received("/user_data/batch_action/").size() > actions
                && !texts(fragment.getView()).contains("Phone makers agree on one charger"));
        // The report holds an actions array whose first entry describes this dislike.
        JSONObject sent = server.received("/user_data/batch_action/").get(actions).json()
                .getJSONArray("actions").getJSONObject(0);
        assertEquals("dislike", sent.getString("action"));
        assertEquals(6000000004L, sent.getLong("id"));
        // The two chosen reasons must appear as "1:chips" and "2:repeat", while "3:source", which
        // was not chosen, must not.
        assertTrue(sent.toString(), sent.toString().contains("1:chips") && sent.toString().contains("2:repeat")
                && !sent.toString().contains("3:source"));
        assertFalse(texts(fragment.getView()).contains("Phone makers agree on one charger"));
        // the bar's cancel brings the item back
        View cancel = fragment.getView().findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view_cancel_layout"));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor(() -> texts(fragment.getView()).contains("Phone makers agree on one charger"));
    }

    /**
     * Depth-first, pre-order collection that includes the starting view itself. A view that is not
     * a ViewGroup yields one match or none, and no match gives an empty list.
     */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Does the same as the first pull test's steps: it waits for the refresh-complete callback,
     * then lets the results reach the list.
     */
    private void pull(ArticleRecentFragment fragment) throws Exception {
        int before = refreshes;
        find(fragment.getView(), PullToRefreshBase.class).setRefreshing();
        waitFor(() -> refreshes > before);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looks up a string by resource name through ResourcesId rather than by a compiled R constant.
     */
    private String string(String name) {
        return app.getString(ResourcesId.inst().getId("string", name));
    }

    @Test
    public void pullBringsAnArticlePublishedSinceWithTheRefreshTip() throws Exception {
        ArticleRecentFragment fragment = open("news_world");
        loaded(fragment);
        // publish adds an article to the category on the server and returns its title, so the pull
        // has exactly one new item to bring.
        String title = server.publish("news_world");
        pull(fragment);
        List<String> shown = texts(fragment.getView());
        assertTrue(shown.contains(title));
        // jrtt_pattern_update is a format string, filled here with 1 because one article was
        // published.
        assertTrue(shown.toString(), shown.contains(String.format(string("jrtt_pattern_update"), 1)));
    }

    @Test
    public void itemClickMarksTheItemReadAndTheLastReadBarShowsAfterNewerItems() throws Exception {
        // The last-read bar is on when the stored settings say so (last_read_refresh).
        app.getSharedPreferences("app_setting", 0).edit().putInt("last_read_refresh", 1).commit();
        // The preference is written first, so it is already stored when AppData is initialised
        // afterwards.
        AppData.getInstance().init(app);
        ArticleRecentFragment fragment = open("news_world");
        ListView list = loaded(fragment);
        View row = rowOf(list, "River cleanup reaches the sea");
        assertTrue(row.performClick());
        // The click stores a read time on the row's article, so mReadTimestamp turns positive.
        assertTrue(((FeedItemViewHolder) row.getTag()).feedItem.article.mReadTimestamp > 0);

        // The top title before the pull; the last-read bar must end up just above it.
        String top = articleTitles(list).get(0);
        List<String> published = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            published.add(server.publish("news_world"));
        }
        pull(fragment);
        // The bar sits between the newer items and the one on top before the pull.
        List<String> titles = articleTitles(list);
        int bar = titles.indexOf("|");
        // The bar is above at least one row, and every title above it is one of the five just
        // published.
        assertTrue(titles.toString(), bar > 0);
        assertTrue(titles.toString(), titles.subList(0, bar).containsAll(published));
        // The row right below the bar is the one that was on top before the pull.
        assertEquals(titles.toString(), top, titles.get(bar + 1));
    }

    /** The titles of the articles shown, "|" for the last-read bar. */
    private static List<String> articleTitles(ListView list) {
        // Only laid-out children are read. Rows with another tag, or with a holder whose article
        // is null, are skipped.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof LastReadView) {
                titles.add("|");
            } else if (tag instanceof FeedItemViewHolder && ((FeedItemViewHolder) tag).feedItem.article != null) {
                titles.add(((FeedItemViewHolder) tag).feedItem.article.mTitle);
            }
        }
        return titles;
    }

    @Test
    public void downloadAdCellShowsInItsHolderAndReportsShowAndClick() throws Exception {
        ArticleRecentFragment fragment = open("news_world");
        ListView list = loaded(fragment);
        View ad = null;
        // Keeps the last laid-out row whose tag is an AppAdViewHolder; no such row leaves ad null
        // and fails below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof AppAdViewHolder) {
                ad = list.getChildAt(i);
            }
        }
        assertNotNull(ad);
        assertTrue(texts(ad).toString(), texts(ad).contains("Download"));
        // Track requests for this ad id are sent to this path.
        String track = "/ad/track/7000000002/";
        waitFor(() -> !server.received(track).isEmpty());
        // The first track request, sent when the ad shows, keeps ts as the literal "__TS__", while
        // the click's request below must carry only digits.
        assertEquals("__TS__", server.received(track).get(0).query.get("ts"));
        int shows = server.received(track).size();
        assertTrue(ad.performClick());
        waitFor(() -> server.received(track).size() > shows);
        String clickTime = server.received(track).get(shows).query.get("ts");
        assertTrue(clickTime, clickTime.matches("[0-9]+"));
    }
}
