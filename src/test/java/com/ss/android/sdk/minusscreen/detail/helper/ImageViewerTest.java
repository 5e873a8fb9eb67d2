/*
 * Robolectric tests for the article image viewer and the inline image loader. The first test opens
 * an article's detail page and reads the HTML its web view was given. From that HTML, imageTapCall
 * builds the image-tap URL the page script would send, and the test hands it to the web view
 * client. The dialog that opens is then checked page by page through pageOf, which finds a pager
 * child by its holder's image URL. The second test binds an essay to an ImageItemHolder backed by
 * a DetailImageLoader and checks that a static picture shows first and that a click swaps in a
 * GIF. Both tests wait on background loads with waitFor and check the stub server's requests.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.app.AdsAppActivity;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends StandInTest {
    private Application app;
    private Activity activity;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1", false, app);
        // A plain activity set up to the resumed state serves as the context for the loader and
        // the holder in the second test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The call android.js sends for a tap on image index of the page's article: the list
     * [{"url": src}, ...] as a zlib stream of one stored block, in url-safe base64.
     */
    private static String imageTapCall(String page, int index) throws Exception {
        JSONArray list = new JSONArray();
        // Only img tags after the first "<article>" count, so images outside the article body
        // don't shift the indexes. The page must contain that tag, because indexOf would return -1
        // and substring would throw. Each src becomes one {"url": ...} entry, in page order.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page.substring(page.indexOf("<article>")));
        while (img.find()) {
            list.put(new JSONObject().put("url", img.group(1)));
        }
        // The UTF-8 byte count n, not the string length, goes into the block header.
        byte[] bytes = list.toString().getBytes(StandardCharsets.UTF_8);
        int n = bytes.length;
        Adler32 adler = new Adler32();
        adler.update(bytes);
        long sum = adler.getValue();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // After three fixed header bytes come the block length n and its one's complement, each as
        // two little-endian bytes; for n = 300 (0x012C) they are 2C 01 D3 FE. Two bytes hold at
        // most 65535, so the JSON must stay below that size to fit in one block.
        zlib.write(new byte[] {0x78, 0x01, 0x01, (byte) n, (byte) (n >> 8), (byte) ~n, (byte) (~n >> 8)});
        // In a stored block the JSON bytes follow unchanged.
        zlib.write(bytes);
        // The trailer is the Adler-32 of the uncompressed bytes, most significant byte first, the
        // reverse of the length's byte order.
        zlib.write(new byte[] {(byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum});
        // URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the string on one line. Uri.encode
        // then escapes what is left, such as '=' padding, before the string joins the query.
        String data = Base64.encodeToString(zlib.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        // The index is a zero-based position in that list, so index 1 picks the second article
        // image.
        return "bytedance://view_image_list?index=" + index + "&data=" + Uri.encode(data);
    }

    /** The page of the pager that shows the image of that URL, or null. */
    private static View pageOf(ImageViewTouchViewPager pager, String url) {
        // Only the pager's current children are searched, so a URL whose page isn't among them
        // gives null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each child's tag is expected to be its PageHolder; a page whose holder has no info
            // is skipped.
            ImageViewerDialog.PageHolder holder = (ImageViewerDialog.PageHolder) pager.getChildAt(i).getTag();
            if (holder.info != null && url.equals(holder.info.mUri)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void tappedArticleImageOpensTheViewerThatPagesToTheOthersAndShowsAFailure() throws Exception {
        // Opening the detail page goes through AdsAppActivity first, so the test follows that
        // start before it reaches DetailActivity.
        SsNewsApi.openDetailPage(app, new Article(6000000012L, 6000000012L, 1));
        follow(AdsAppActivity.class);
        DetailActivity detail = follow(DetailActivity.class);
        WebView web = detail.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_web_view"));
        // The page arrives through loadDataWithBaseURL after background work, so the test waits
        // until the shadow has recorded it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // the page loads its style and script from the folder init copied them to
        File pageDir = new File(Uri.parse(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl).getPath());
        assertTrue(new File(pageDir, "android.css").isFile());
        assertTrue(new File(pageDir, "android.js").isFile());

        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, imageTapCall(page, 1)));
        // Running the posted main-thread work lets the client's handling show the dialog.
        ShadowLooper.idleMainLooper();
        ImageViewerDialog dialog = (ImageViewerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageViewTouchViewPager pager = dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_image_pager"));
        TextView pageNumber = dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_page_number"));
        // The counter is one-based over the three article images, so index 1 reads 2/3. The later
        // page checks show the order: green, orange, then missing.
        assertEquals("2/3", pageNumber.getText().toString());
        int fullImageId = ResourcesId.inst().getId("id", "jrtt_full_image");
        View orangePage = pageOf(pager, "http://img.example/images/orange.png");
        ImageView orange = orangePage.findViewById(fullImageId);
        // The full image turns visible only after the download has been decoded, so the test waits
        // for it.
        waitFor(() -> orange.getVisibility() == View.VISIBLE);
        assertTrue(orange.getDrawable() instanceof BitmapDrawable);
        // The holder's key leads to the stored file, which may sit in either the cache folder or
        // the internal folder, so either check passing is enough.
        String key = ((ImageViewerDialog.PageHolder) orangePage.getTag()).info.mKey;
        BaseImageManager images = new BaseImageManager(app);
        assertTrue(new File(images.getCacheFilePath(key)).isFile() || new File(images.getInternalFilePath(key)).isFile());

        // an image the server lacks: the failure shows and the page keeps neither image nor progress
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", pageNumber.getText().toString());
        // The failed download reports through a toast, so the test waits for one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(ResourcesId.inst().getId("string", "jrtt_image_loaded_failure")),
                ShadowToast.getTextOfLatestToast());
        View failed = pageOf(pager, "http://img.example/images/missing.png");
        assertEquals(View.GONE, failed.findViewById(fullImageId).getVisibility());
        assertEquals(View.GONE, failed.findViewById(ResourcesId.inst().getId("id", "jrtt_progress")).getVisibility());

        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertEquals("1/3", pageNumber.getText().toString());
        ImageView green = pageOf(pager, "http://img.example/images/green.png").findViewById(fullImageId);
        waitFor(() -> green.getVisibility() == View.VISIBLE);
        assertTrue(green.getDrawable() instanceof BitmapDrawable);
        // Item 0 is the green image, and the stub server must have received its request.
        assertNotNull(server.received("/images/green.png").get(0));

        // back on the loaded image, the failed neighbour loads again off screen and save stays on
        ShadowToast.reset();
        // The toast was reset first, so a new one here comes from the missing page loading again
        // as a neighbour, not from the earlier failure.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Save follows the current, loaded image, so the neighbour's failure leaves it enabled.
        assertTrue(dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_save_textview")).isEnabled());
    }

    @Test
    public void detailImageLoaderShowsAnEssaysPictureAndPlaysItsGif() throws Exception {
        // The constructor's numbers are passed as they stand; the 600 shows up again below as the
        // GIF view's size.
        DetailImageLoader loader = new DetailImageLoader(activity, new DownloadSettings(), 4, 8, 2,
                new BaseImageManager(app), 600, -1, ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"));
        // The same loader fills both loader slots of the holder.
        ImageItemHolder holder = new ImageItemHolder(activity, new ItemContext(activity), null, null, loader, loader, 0);
        View header = LayoutInflater.from(activity).inflate(ResourcesId.inst().getId("layout", "jrtt_essay_detail_first_header"), null);
        // bindViews finds the holder's views in the inflated header, so it runs before
        // bindArticle.
        holder.bindViews(header);
        FeedArticle essay = new FeedArticle(7000000001L);
        // The essay carries two images: a 4x4 large_image whose URL is a GIF, and a 64x40
        // middle_image PNG.
        essay.extractFields(new JSONObject().put("group_id", 7000000001L).put("content", "A spinning square")
                .put("group_flags", 0x08)
                .put("large_image", new JSONObject().put("uri", "images/spin").put("width", 4).put("height", 4)
                        .put("url_list", new JSONArray().put(new JSONObject().put("url", "http://img.example/images/spin.gif"))))
                .put("middle_image", new JSONObject().put("uri", "images/blue").put("width", 64).put("height", 40)
                        .put("url_list", new JSONArray().put(new JSONObject().put("url", "http://img.example/images/blue.png")))));
        holder.bindArticle(essay);
        ImageView image = header.findViewById(ResourcesId.inst().getId("id", "jrtt_content_image"));
        // the placeholder shows first, then the 64x40 picture
        BooleanSupplier pictureShown = () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
        // A width of 64 separates the fetched middle image from the placeholder drawable shown
        // before it.
        waitFor(pictureShown);
        assertTrue(pictureShown.getAsBoolean());

        // A click on the shown picture fetches the large image, spin.gif, and plays it as a
        // GifDrawable.
        image.performClick();
        waitFor(() -> image.getDrawable() instanceof GifDrawable);
        assertTrue(image.getDrawable() instanceof GifDrawable);
        // Both sides come out at 600, the value given to the loader, for the square 4x4 large
        // image.
        assertEquals(600, image.getLayoutParams().width);
        assertEquals(600, image.getLayoutParams().height);
        assertNotNull(server.received("/images/spin.gif").get(0));
    }
}
