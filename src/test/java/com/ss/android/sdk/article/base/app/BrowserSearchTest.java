/*
 * Tests, under Robolectric, the SDK's in-app browser and search screens against the stub server.
 * It covers BrowserActivity loading a URL with its title and handling back, and SearchActivity
 * showing hot words and suggestions and then opening a result page in a BrowserFragment tagged
 * "search_webview". It also covers the JS bridge round trip: the page signals, the app asks for
 * its queue, the page hands back a Base64 queue, and the app answers through evaluated JavaScript.
 * Every test runs after initSdk has initialised the SDK, and each reads a BrowserFragment's
 * webView field through Robolectric's WebView shadow.
 */
package com.ss.android.sdk.article.base.app;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;

import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.detail.ui.search.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowserSearchTest extends StandInTest {
    private Application app;

    /**
     * Runs before every test, so SsNewsApi has the application and a client key before any SDK
     * activity is built.
     */
    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    /**
     * A null url leaves the intent without data, which the first test uses to check that the
     * browser closes itself. setup() drives the activity through create, start and resume, so its
     * fragment and WebView exist when this returns.
     */
    private ActivityController<BrowserActivity> openBrowser(String url) {
        Intent intent = new Intent(app, BrowserActivity.class);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("title", "Stand-in page");
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    /**
     * Takes the first fragment and casts it to BrowserFragment; the cast throws if the browser's
     * first fragment is of another type.
     */
    private static WebView webViewOf(BrowserActivity activity) {
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return fragment.webView;
    }

    @Test
    public void browserLoadsTheUrlWithTitleAndBackAndFinishesOnAnEmptyUrl() {
        // Built from the server's base url so the loaded url can be compared as an exact string.
        String url = server.url() + "/pages/story.html";
        BrowserActivity activity = openBrowser(url).get();
        WebView webView = webViewOf(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        TextView title = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_title"));
        assertEquals("Stand-in page", title.getText().toString());

        // back walks the web history first, then closes the page
        shadowOf(webView).setCanGoBack(true);
        // With canGoBack set, one back press must call goBack exactly once and leave the activity
        // open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Once the history is empty, the same back press finishes the activity.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Opened without data, the browser has nothing to load and is already finishing after
        // setup.
        assertTrue(openBrowser(null).get().isFinishing());
    }

    @Test
    public void searchShowsHotWordsListsSuggestionsAndOpensTheResultPage() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ViewGroup hotWords = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_hot_words"));
        // Hot words arrive asynchronously, so the count is checked only after the first child
        // appears; index 2 is the third word.
        waitFor(() -> hotWords.getChildCount() > 0);
        assertEquals(5, hotWords.getChildCount());
        assertEquals("night trains", ((TextView) hotWords.getChildAt(2)).getText().toString());
        // Checks the container that holds the words, not just the word list, so a hidden parent
        // fails the test.
        assertTrue(((View) hotWords.getParent()).isShown());

        AutoCompleteTextView input = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_search_input"));
        // Typing starts a suggestion request, and the adapter fills only when the answer arrives,
        // so the test polls its count.
        input.setText("batt");
        ListAdapter adapter = input.getAdapter();
        waitFor(() -> adapter.getCount() > 0);
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(adapter.getItem(i));
        }
        assertEquals(Arrays.asList("battery", "battery life", "battery recycling", "New battery lasts a week"), words);
        // The first request on the suggestion path must carry the typed text as its keyword
        // parameter.
        assertEquals("batt", server.received("/2/article/search_sug/").get(0).query.get("keyword"));

        // The keyboard's search action adds a BrowserFragment tagged "search_webview". The wait
        // requires both the fragment and its webView field to be non-null before the loaded url is
        // read.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("search_webview") != null
                && ((BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("search_webview")).webView != null);
        WebView webView = ((BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("search_webview")).webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is compared, so parameters after the keyword do not affect the result.
        assertTrue(url, url.startsWith(server.url() + "/api/2/wap/search/?from=search_tab&keyword=batt"));
    }

    @Test
    public void aBridgeMessageFromThePageRunsItsHandlerAndAnswersTheCallback() throws Exception {
        BrowserActivity activity = openBrowser(server.url() + "/pages/bridge.html").get();
        WebView webView = webViewOf(activity);
        // The client is called directly, as the WebView would call it when the page navigates.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // the page signals its queue, the app fetches it, the page hands it back
        assertTrue(client.shouldOverrideUrlLoading(webView, "bytedance://dispatch_message/"));
        // A true return means the app handles the bridge scheme itself; its reply is to ask the
        // page for its queue.
        assertEquals("ToutiaoJSBridge._fetchQueue()", shadowOf(webView).getLastEvaluatedJavascript());
        // One call message whose callback id "cb1" must come back in the answer.
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"cb1\",\"func\":\"appInfo\",\"params\":{}}]";
        // The page hands the queue back in a setresult url: the scene name, "&", then the Base64
        // of the queue's UTF-8 bytes. NO_WRAP keeps the encoding free of line breaks.
        client.shouldOverrideUrlLoading(webView, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes("UTF-8"), Base64.NO_WRAP));
        // Runs the work queued on the main looper, so the handler's answer has been evaluated
        // before it is read.
        ShadowLooper.idleMainLooper();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "ToutiaoJSBridge._handleMessageFromToutiao(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the call prefix and the closing parenthesis to leave the JSON argument; for
        // example prefix + "{...}" + ")" yields "{...}".
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals("callback", answer.getString("__msg_type"));
        assertEquals("cb1", answer.getString("__callback_id"));
        // Only a non-empty supportList is required in appInfo's answer, not any particular
        // entries.
        assertTrue(answer.getJSONObject("__params").getJSONArray("supportList").length() > 0);
    }
}
