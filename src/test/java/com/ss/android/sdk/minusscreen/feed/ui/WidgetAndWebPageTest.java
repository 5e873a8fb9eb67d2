/*
 * Covers two other surfaces under Robolectric after SsNewsApi.init. The first is the
 * WidgetActivity list: its rows are read through the adapter, and an item click must lead through
 * AdsAppActivity to a DetailActivity intent carrying that row's article group id. The second is
 * ArticleWebFragment: with JavaScript support and a web category, refreshViews must load a script
 * URL that tells the page the day mode.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.app.AdsAppActivity;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndWebPageTest extends StandInTest {

    @Before
    public void initSdk() {
        SsNewsApi.init(RuntimeEnvironment.getApplication(), "key1");
    }

    @Test
    public void widgetListsTheStandInsArticlesAndATapOpensThatArticle() throws Exception {
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        ListView list = widget.findViewById(ResourcesId.inst().getId("id", "jrtt_listview"));
        // More than one laid-out child shows that the article list has loaded.
        waitFor(() -> list.getChildCount() > 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each row from the adapter covers every item, including those not laid out
            // as children.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(ResourcesId.inst().getId("id", "jrtt_item_title"))).getText().toString());
        }
        assertTrue(titles.size() > 1);
        assertTrue(titles.toString(), titles.contains("New battery lasts a week"));
        assertEquals(View.VISIBLE, list.getVisibility());

        // A tap on each of two rows opens that row's article.
        for (int i = 0; i < 2; i++) {
            // performItemClick needs a laid-out child view, so only the first two rows are tapped.
            list.performItemClick(list.getChildAt(i), i, 0);
            follow(AdsAppActivity.class);
            // The detail screen is started from the application context, so its intent is read
            // from the application's shadow.
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            // group_id must equal the tapped row's Article mGroupId; if the extra is missing, the
            // default 0 fails the check.
            assertEquals(((Article) list.getItemAtPosition(i)).mGroupId, detail.getLongExtra("group_id", 0));
        }
    }

    @Test
    public void webCategoryPageTellsThePageTheDayMode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleWebFragment page = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putBoolean("support_js", true);
        args.putString("category", "web_page");
        page.setArguments(args);
        // commitNow attaches the fragment and creates its view at once, so refreshViews and find
        // have a WebView to work on.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.refreshViews();
        WebView web = find(page.getView(), WebView.class);
        assertEquals("javascript: TouTiao.setDayMode(1)", shadowOf(web).getLastLoadedUrl());
    }
}
