package com.ss.android.sdk.minusscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.detail.ISsNewsSdkCallback;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SdkStartTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the category lists this screen saved in the background be written before the next test. */
    @After
    public void drainSavedCategories() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean queried(String category) {
        for (StubServer.Request r : server.received("/2/article/v27/stream/")) {
            if (category.equals(r.query.get("category"))) {
                return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initBuildsTheSdkOnceAndAsyncInitCompletesOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MinusScreenSdk.instance = null;
        SsNewsApi.init(app, "");
        assertNull("an empty client key leaves the SDK uninitialised", MinusScreenSdk.instance);

        final Boolean[] onMain = new Boolean[1];
        SsNewsApi.init(app, "key1", new ISsNewsSdkCallback() {
            public void sdkInitComplete() { onMain[0] = Looper.myLooper() == Looper.getMainLooper(); }
            public boolean needMultiCategory() { return true; }
            public Application getApplication() { return null; }
            public Map<String, CategoryItem> getCategoryMap() { return null; }
            public IResourceCallBack getResourceCallBack() { return null; }
        }, true);
        waitFor(() -> onMain[0] != null);
        assertEquals(Boolean.TRUE, onMain[0]);
        MinusScreenSdk first = MinusScreenSdk.getInstance();
        SsNewsApi.init(app, "key2", false);
        SsNewsApi.init(app, "key3", false, app);
        assertSame(first, MinusScreenSdk.getInstance());
    }

    @Test
    public void allCategoriesShowTabsAndEachTabsFeed() throws Exception {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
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
        assertTrue(texts(frame).contains("Tech"));
        assertTrue(texts(frame).contains("Sports"));

        ViewPager pager = find(frame, ViewPager.class);
        pager.setCurrentItem(texts(frame).indexOf("Sports"));
        waitFor(() -> queried("news_sports"));
        assertTrue("the swipe loads the tab's feed", queried("news_sports"));
    }
}
