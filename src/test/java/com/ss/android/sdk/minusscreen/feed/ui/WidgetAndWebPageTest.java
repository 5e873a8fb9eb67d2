package com.ss.android.sdk.minusscreen.feed.ui;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.SsNewsApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndWebPageTest extends StandInTest {

    @Before
    public void initSdk() {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1");
    }

    @Test
    public void widgetListsTheStandInsArticles() throws Exception {
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        ListView list = widget.findViewById(ResourcesId.inst().getId("id", "jrtt_listview"));
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(ResourcesId.inst().getId("id", "jrtt_item_title"))).getText().toString());
        }
        assertTrue(titles.size() > 1);
        assertTrue(titles.toString(), titles.contains("New battery lasts a week"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void webCategoryPageTellsThePageTheDayMode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleWebFragment page = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putBoolean("support_js", true);
        args.putString("category", "web_page");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.onRefresh();
        WebView web = find(page.getView(), WebView.class);
        assertEquals("javascript: TouTiao.setDayMode(1)", shadowOf(web).getLastLoadedUrl());
    }
}
