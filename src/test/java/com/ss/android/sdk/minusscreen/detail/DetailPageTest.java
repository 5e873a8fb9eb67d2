/*
 * Drives the detail pages end to end against the stub server. It opens articles through
 * openDetailPage and the activity hop that follows, and uses the title bar's popup menu for
 * favorite, dislike, share, font and night settings, copy link, open in browser and report. It
 * also shows an essay page with its comments and full-screen image, and checks what the report
 * screen sends. Every test starts from initSdk. openArticle, page and pick are the shared steps:
 * they wait for the info request and the loaded HTML, and drive menu items.
 */
package com.ss.android.sdk.minusscreen.detail;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.minusscreen.common.control.ShareCallBack;
import com.ss.android.sdk.minusscreen.detail.article.FavoriteCallBack;
import com.ss.android.sdk.minusscreen.detail.ui.essay.EssayDetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.essay.FullImageDialog;
import com.ss.android.sdk.minusscreen.detail.ui.report.ReportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.app.AdsAppActivity;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest extends StandInTest {
    private static final long GROUP = 6000000002L;
    private static final long ESSAY = 8000000001L;
    private Application app;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    /**
     * Uses groupId as both group and item id. openDetailPage leads first to AdsAppActivity and
     * then to DetailActivity, so both are followed in that order. The method returns only once the
     * article info request has reached the server.
     */
    private DetailActivity openArticle(long groupId) throws Exception {
        Article article = new Article(groupId, groupId, 1);
        SsNewsApi.openDetailPage(app, article);
        follow(AdsAppActivity.class);
        DetailActivity activity = follow(DetailActivity.class);
        waitFor(() -> !server.received("/2/article/information/v10/").isEmpty());
        return activity;
    }

    /**
     * Article HTML is loaded with loadDataWithBaseURL, so the shadow's last such call holds it.
     * Called again after a settings change, this returns the latest render.
     */
    private String page(DetailActivity activity) throws InterruptedException {
        WebView web = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_web_view"));
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks the title bar's menu button and picks the item of that id. */
    private static void pick(DetailActivity activity, String id) {
        activity.findViewById(ResourcesId.inst().getId("id", "jrtt_right_text")).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(ResourcesId.inst().getId("id", id));
        // Fails the test if the item exists but is hidden on this page.
        assertTrue(item.isVisible());
        // Calls the menu's listener directly instead of tapping the popup on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void openArticleShowsContentInfoAndRelatedArticles() throws Exception {
        DetailActivity activity = openArticle(GROUP);
        String page = page(activity);
        assertTrue(page.contains("<h1>Open chip design ships</h1>"));
        assertTrue(page.contains("<p>Open chip design ships.</p>"));
        ViewGroup related = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_related_news"));
        // Related news fill in after the page, so the test waits for children before counting
        // three.
        waitFor(() -> related.getChildCount() > 0);
        assertEquals(3, related.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(ResourcesId.inst().getId("id", "jrtt_related_news_layout")).getVisibility());
        // The SDK keeps the last article opened on a detail page.
        assertEquals(GROUP, SsNewsApi.getLastDetailPageArticle().mGroupId);
        // the article's app ad shows its download count
        TextView downloads = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_download_success_size"));
        assertEquals("12k", downloads.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ResourcesId.inst().getId("id", "jrtt_download_success")).getVisibility());
    }

    @Test
    public void menuFavoritesDislikesSharesAndSetsFontAndNight() throws Exception {
        List<String> calls = new ArrayList<>();
        // Each callback call is recorded as text, so the order can be checked: index 0 is the
        // favorite and index 1 the share.
        SsNewsApi.setFavoriteCallBack(new FavoriteCallBack() {
            public void favorite(Article article) {
                calls.add("favorite " + article.mGroupId);
            }

            public void unFavorite(Article article) {
                calls.add("unfavorite " + article.mGroupId);
            }

            public boolean hasFavorite(Article article) {
                return false;
            }
        });
        // With TYPE_SPECIAL, the test expects the four-argument doShare, which records the jump
        // url.
        SsNewsApi.setShareCallBack(new ShareCallBack() {
            public int getShareType() {
                return TYPE_SPECIAL;
            }

            public void doShare(String subject, String content) {
            }

            public void doShare(String title, String content, String photoUrl, String jumpUrl) {
                calls.add("share " + jumpUrl);
            }
        });
        // The finally block clears the static callbacks and night mode, so later tests start
        // without them.
        try {
            DetailActivity activity = openArticle(6000000004L);
            page(activity);
            pick(activity, "jrtt_menu_favor");
            assertEquals("favorite 6000000004", calls.get(0));
            waitFor(() -> !server.received("/2/data/item_action/").isEmpty());
            // Favoriting also posts an item action to the server, with action "repin".
            assertEquals("repin", server.received("/2/data/item_action/").get(0).form().get("action"));

            pick(activity, "jrtt_menu_dislike");
            // Dislike marks the current item and shows the notice view.
            assertTrue(activity.getCurrentItem().mUserDislike);
            assertEquals(View.VISIBLE, activity.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view")).getVisibility());

            pick(activity, "jrtt_menu_share");
            // The query is cut off so that only the share url's path is compared.
            assertEquals("share http://share.example/a/6000000004/", calls.get(1).replaceAll("\\?.*", ""));

            pick(activity, "jrtt_menu_setting");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View decor = dialog.getWindow().getDecorView();
            // Measures and lays the dialog out 720 px wide so its views have a size before they
            // are toggled.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, 720, decor.getMeasuredHeight());
            ((RadioButton) dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_rb_font_size_large"))).setChecked(true);
            // Choosing the large font re-renders the page with the font_xl class.
            assertTrue(page(activity).contains("font_xl"));
            ((CompoundButton) dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_night_mode_switch"))).setChecked(true);
            assertTrue(SsNewsApi.getNightMode());
            // The night switch sets the SDK's global night mode as well as the page's night class,
            // which is why the finally block resets it.
            assertTrue(page(activity).contains(" night\""));
        } finally {
            SsNewsApi.setFavoriteCallBack(null);
            SsNewsApi.setShareCallBack(null);
            SsNewsApi.setNightMode(false);
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void feedArticleWithoutBodyOpensItsPageWithCopyLinkAndBrowser() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosts the feed for the category news_world in a plain FragmentActivity on the tall
        // screen from the Config above.
        ArticleRecentFragment feed = openFeed(host, null, "news_world");
        ListView list = find(feed.getView(), ListView.class);
        waitFor(() -> rowOf(list, "Museum shows a lost painting") != null);
        assertTrue(rowOf(list, "Museum shows a lost painting").performClick());
        // Robolectric does not launch started activities, so the detail page is built by hand from
        // the captured intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_web_view"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // An article without a body loads its page url directly instead of HTML.
        assertEquals("http://page.example/a/6000000015/", shadowOf(web).getLastLoadedUrl());

        pick(activity, "jrtt_menu_copylink");
        // Copy link must place the same page url on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://page.example/a/6000000015/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The browser item starts an ACTION_VIEW intent for that url.
        pick(activity, "jrtt_menu_browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://page.example/a/6000000015/", browser.getDataString());
    }

    @Test
    public void essayShowsTextImageAndComments() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only starts an intent from the host; the essay activity is then built from it.
        EssayDetailActivity.startWithId(host, ESSAY, false);
        EssayDetailActivity essay = Robolectric.buildActivity(EssayDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView content = essay.findViewById(ResourcesId.inst().getId("id", "jrtt_content"));
        waitFor(() -> content.getText().toString().contains("cat"));
        assertEquals("A cat sat on the keyboard and wrote a better report than I did.", content.getText().toString());
        ListView list = essay.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_list"));
        // Comments load after the content, so the test waits for at least two before reading them.
        waitFor(() -> comments(list).size() >= 2);
        // The hot section (most dugg first), then the recent one (newest first).
        assertEquals(List.of("My cat does this too.", "Hired.", "Hired.", "My cat does this too."), comments(list));

        // Tapping the content image opens a FullImageDialog that is showing.
        essay.findViewById(ResourcesId.inst().getId("id", "jrtt_content_image")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Collects the text of each adapter item that is a CommentItem and skips every other row type;
     * an empty adapter gives an empty list.
     */
    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommentItem) {
                texts.add(((CommentItem) list.getAdapter().getItem(i)).text);
            }
        }
        return texts;
    }

    private ReportActivity report(Intent intent) {
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    @Test
    public void reportSendsTheChosenReasonAndRefusesNone() throws Exception {
        DetailActivity detail = openArticle(GROUP);
        pick(detail, "jrtt_menu_report");
        ReportActivity activity = report(shadowOf(detail).getNextStartedActivity());
        TextView commit = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_right_text"));
        // Committing with no reason chosen shows the no-type toast and sends nothing.
        commit.performClick();
        assertEquals(activity.getString(ResourcesId.inst().getId("string", "jrtt_toast_report_no_type")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/feedback/1/report_json/").isEmpty());

        ViewGroup options = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_report_options"));
        // The second option is chosen; its tag is an Integer that must be sent as report_type.
        View reason = options.getChildAt(1);
        reason.performClick();
        commit.performClick();
        // The screen finishes after the report is sent, so its finishing marks the request as
        // done.
        waitFor(activity::isFinishing);
        JSONObject sent = server.received("/feedback/1/report_json/").get(0).json();
        assertEquals(GROUP, sent.getLong("group_id"));
        assertEquals(((Integer) reason.getTag()).intValue(), sent.getInt("report_type"));

        // A user: the same screen sends the user's id and reason as a form.
        ReportActivity user = report(new Intent(app, ReportActivity.class).putExtra("report_type", 1).putExtra("user_id", 104L));
        ViewGroup userOptions = user.findViewById(ResourcesId.inst().getId("id", "jrtt_report_options"));
        userOptions.getChildAt(0).performClick();
        user.findViewById(ResourcesId.inst().getId("id", "jrtt_right_text")).performClick();
        waitFor(user::isFinishing);
        Map<String, String> form = server.received("/feedback/1/report_user/").get(0).form();
        assertEquals("104", form.get("user_id"));
        assertEquals(String.valueOf(userOptions.getChildAt(0).getTag()), form.get("report_type"));
    }
}
