package com.ss.android.sdk.minusscreen.detail.helper;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.app.LargeImageLoader;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        SsNewsApi.init(app, "key1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ImageInfo image(String name) throws Exception {
        String url = "http://img.example/images/" + name;
        return new ImageInfo(url, new JSONArray().put(new JSONObject().put("url", url)).toString(), 64, 40);
    }

    /** The page of the pager that shows the image, or null. */
    private static View pageOf(ImageViewTouchViewPager pager, ImageInfo info) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageViewerDialog.PageHolder) pager.getChildAt(i).getTag()).info == info) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void viewerShowsTheChosenImagePagesOnFetchesAndCachesAndShowsAFailure() throws Exception {
        BaseImageManager imageManager = new BaseImageManager(app);
        ImageViewerDialog dialog = new ImageViewerDialog(activity, imageManager, false);
        dialog.setDownloader(new LargeImageLoader(activity, new DownloadSettings(), imageManager, dialog, dialog));
        List<ImageInfo> images = new ArrayList<>();
        images.add(image("green.png"));
        images.add(image("orange.png"));
        images.add(image("missing.png"));
        dialog.setImages(images, 1);
        dialog.show();
        ShadowLooper.idleMainLooper();

        ImageViewTouchViewPager pager = dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_image_pager"));
        TextView pageNumber = dialog.findViewById(ResourcesId.inst().getId("id", "jrtt_page_number"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", pageNumber.getText().toString());
        int fullImageId = ResourcesId.inst().getId("id", "jrtt_full_image");
        waitFor(() -> !server.received("/images/orange.png").isEmpty());
        View page = pageOf(pager, images.get(1));
        ImageView full = page.findViewById(fullImageId);
        waitFor(() -> full.getVisibility() == View.VISIBLE);
        assertTrue(full.getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(imageManager.getCacheFilePath(images.get(1).mKey)).isFile()
                || new File(imageManager.getInternalFilePath(images.get(1).mKey)).isFile());

        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", pageNumber.getText().toString());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(ResourcesId.inst().getId("string", "jrtt_image_loaded_failure")),
                ShadowToast.getTextOfLatestToast());
        View failed = pageOf(pager, images.get(2));
        assertEquals(View.GONE, failed.findViewById(fullImageId).getVisibility());
        assertEquals(View.GONE, failed.findViewById(ResourcesId.inst().getId("id", "jrtt_progress")).getVisibility());
    }

    @Test
    public void detailImageLoaderShowsAnEssaysPictureAndPlaysItsGif() throws Exception {
        DetailImageLoader loader = new DetailImageLoader(activity, new DownloadSettings(), 4, 8, 2,
                new BaseImageManager(app), 600, -1, ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"));
        ImageItemHolder holder = new ImageItemHolder(activity, new ItemContext(activity), null, null, loader, loader, 0);
        View header = LayoutInflater.from(activity).inflate(ResourcesId.inst().getId("layout", "jrtt_essay_detail_first_header"), null);
        holder.bindViews(header);
        FeedArticle essay = new FeedArticle(7000000001L);
        essay.extractFields(new JSONObject().put("group_id", 7000000001L).put("content", "A spinning square")
                .put("group_flags", 0x08)
                .put("large_image", new JSONObject().put("uri", "images/spin").put("width", 4).put("height", 4)
                        .put("url_list", new JSONArray().put(new JSONObject().put("url", "http://img.example/images/spin.gif"))))
                .put("middle_image", new JSONObject().put("uri", "images/blue").put("width", 64).put("height", 40)
                        .put("url_list", new JSONArray().put(new JSONObject().put("url", "http://img.example/images/blue.png")))));
        holder.onUserClick(essay);
        ImageView image = header.findViewById(ResourcesId.inst().getId("id", "jrtt_content_image"));
        // the placeholder shows first, then the 64x40 picture
        BooleanSupplier pictureShown = () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
        waitFor(pictureShown);
        assertTrue(pictureShown.getAsBoolean());

        image.performClick();
        waitFor(() -> image.getDrawable() instanceof GifDrawable);
        assertTrue(image.getDrawable() instanceof GifDrawable);
        assertEquals(600, image.getLayoutParams().width);
        assertEquals(600, image.getLayoutParams().height);
        assertNotNull(server.received("/images/spin.gif").get(0));
    }
}
