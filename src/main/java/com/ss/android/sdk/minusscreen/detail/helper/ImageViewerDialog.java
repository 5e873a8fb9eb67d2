/*
 * Shows a list of images full screen in a swipeable pager, one zoomable page per image, with a
 * page counter and a save button. setImages stores the list, and each time the dialog is shown
 * refreshAdapter copies it into ImagePagerAdapter, which inflates or reuses page views and tags
 * each one with a PageHolder. Binding a page shows a cached bitmap at once or asks the
 * LargeImageLoader for it. Results come back through onLoaded and progress through postProgress
 * and handleMsg, and both find the live page by scanning the pager's children. onStop empties the
 * list and clears the image of each attached page.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.loader.BitmapLruCache;
import com.ss.android.common.imagezoom.ImageViewTouch;
import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Supplier;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.LargeImageLoader;
import com.ss.android.sdk.article.base.model.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 大图查看
 */
public class ImageViewerDialog extends Dialog implements WeakHandler.HandlerCallback,
        Supplier<String>, LargeImageLoader.ImageLoadListener {

    // message carrying download progress for a cache key
    private static final int MSG_PROGRESS = 257;

    /**
     * Used for inflating, toasts, event logging and saving images.
     */
    final Context           context;
    /**
     * Delivers MSG_PROGRESS messages to handleMsg.
     */
    final WeakHandler handler = new WeakHandler(this);
    /**
     * Saves the current image and turns an image key into the cache key that progress messages are
     * matched against.
     */
    final BaseImageManager  imageManager;
    /**
     * Passed to each page's zoomable view when bindViews runs.
     */
    final boolean           fitToWidth;

    /**
     * The dialog's own copy of the images. setImages fills it, refreshAdapter pushes it into the
     * adapter, and createPageView reads items from it by position.
     */
    final List<ImageInfo>   images = new ArrayList<>();
    /**
     * Thumbnails matched to images by position; a page only gets one when this list has an entry
     * at its index.
     */
    final List<ImageInfo>   thumbInfos = new ArrayList<>();

    /**
     * Loads the thumbnail shown while the full image is pending; when it is null, or the page has
     * no thumbnail, the thumbnail view is hidden.
     */
    CellStyle   thumbnailLoader;
    /**
     * Source of full images; when null, each page that misses the bitmap cache is shown as failed.
     */
    LargeImageLoader   downloader;
    /**
     * Bitmaps keyed by image URI, checked before the downloader is asked.
     */
    BitmapLruCache<String, Bitmap> bitmapCache;
    // layout
    View                     saveButton;
    TextView                 pageNumber;
    ImageViewTouchViewPager pager;
    ImagePagerAdapter adapter;
    /**
     * Position to select on the next refresh; -1 means none, and refreshAdapter resets it to -1
     * after use.
     */
    int                         initialPosition = -1;
    /**
     * Last selected page, used by onPageChanged to find the page being left; -1 until the first
     * selection.
     */
    int                         currentPosition = -1;
    private boolean showPageNumber = true;

    /**
     * Shared by every page view and its image, so a tap anywhere on a page closes the dialog.
     */
    final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    /**
     * Only the bitmap cache is created here; the pager, adapter and buttons stay null until
     * onCreate runs.
     */
    public ImageViewerDialog(Context context, BaseImageManager imageManager,
                             boolean fitToWidth) {
        super(context, 16973830);
        this.context = context;
        this.imageManager = imageManager;
        this.fitToWidth = fitToWidth;
        this.bitmapCache = new BitmapLruCache<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesId.inst().getId("layout", "jrtt_full_image_dlg"));
        setCancelable(true);

        saveButton = findViewById(ResourcesId.inst().getId("id", "jrtt_save_textview"));
        pageNumber = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_page_number"));
        pager = (ImageViewTouchViewPager) findViewById(ResourcesId.inst().getId("id", "jrtt_image_pager"));

        // The adapter starts with no items and gets them only when the dialog is shown.
        adapter = new ImagePagerAdapter(context);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        pager.setAdapter(adapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                logEvent("download");
            }
        });
        // Each show reloads the pages from images, so the dialog starts fresh when it is shown
        // again after onStop with a new list set.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                refreshAdapter();
            }
        });
    }

    public void setDownloader(LargeImageLoader downloader){
        this.downloader = downloader;
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach the dialog; a null list
     * leaves it empty. The images appear on the next show, through refreshAdapter.
     */
    public void setImages(List<ImageInfo> images, int initialPosition) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        this.initialPosition = initialPosition;
    }

    public void onFinish() {
    }

    /**
     * Runs on each page selection: updates the counter, then resets the zoom on the page being
     * left and restarts a GIF on the new page.
     */
    void onPageChanged(int position) {
        if (pager == null) {
            return;
        }

        updatePageNumber(position);

        // The previous position is read before it is overwritten; on the first selection it is -1
        // and the method stops after updating the counter.
        final int index = currentPosition;
        currentPosition = position;

        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        final ImageInfo oldItem = adapter.getItem(index);
        final ImageInfo newItem = adapter.getItem(position);
        if (oldItem == null || newItem == null) {
            return;
        }
        PageHolder oldHolder = null;
        PageHolder newHolder = null;
        // Only pages the pager currently holds as children can be found, and holders are matched
        // by the identity of their ImageInfo object, not by equality.
        final int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = pager.getChildAt(i);
            final Object tag = child.getTag();
            final PageHolder holder;
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            } else {
                holder = null;
            }
            if (holder != null) {
                if (holder.info == oldItem) {
                    oldHolder = holder;
                }
                if (holder.info == newItem) {
                    newHolder = holder;
                }
            }
        }

        if (oldHolder != null && oldHolder.fullImage.getDrawable() != null) {
            // Zooms the page being left back to scale 1, animated over 300, so it is not still
            // zoomed when the user swipes back.
            oldHolder.fullImage.zoomTo(1.f, 300);
        }
        if (newHolder != null && newHolder.fullImage.getDrawable() != null) {
            // Restarting from the first frame makes a GIF play from the start each time its page
            // is selected; any error from the drawable is ignored.
            if (newHolder.fullImage.getDrawable() instanceof GifDrawable) {
                try {
                    ((GifDrawable) newHolder.fullImage.getDrawable()).reset();
                    ((GifDrawable) newHolder.fullImage.getDrawable()).start();
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
    }

    /**
     * Setting an empty list first makes getItemPosition return POSITION_NONE for every existing
     * page, so the pager drops and rebuilds all pages once the real list is set; without this
     * step, existing pages would keep their old bindings.
     */
    void refreshAdapter() {
        if (pager == null) {
            return;
        }

        adapter.setItems((List<ImageInfo>) null);
        adapter.notifyDataSetChanged();

        adapter.setItems(images);
        adapter.notifyDataSetChanged();
        int count = adapter.getCount();
        // set initial position
        if (initialPosition >= 0 && initialPosition < count) {
            pager.setCurrentItem(initialPosition, false);
        }
        updatePageNumber(pager.getCurrentItem());
        initialPosition = -1;

        // The save button is hidden when there is nothing to save.
        if (count > 0) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Example: position 2 with 5 items gives "3/5"; a position outside 0..count-1, or an empty
     * adapter, clears the text.
     */
    void updatePageNumber(int position) {
        if (adapter == null || pageNumber == null || !showPageNumber) {
            return;
        }
        final int count = adapter.getCount();
        String text = "";
        if (position + 1 > 0 && position + 1 <= count && count > 0) {
            text = "" + (position + 1) + "/" + count;
        }
        pageNumber.setText(text);
    }

    /**
     * Saves the image on the current page under the hashed URL as its key; does nothing when the
     * page has no item or the item's URI is empty.
     */
    void saveImage() {
        if (pager == null) {
            return;
        }

        final int position = pager.getCurrentItem();
        final ImageInfo item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        final String url = item.mUri;
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final String key = FileHashUtils.hashKey(url);
        imageManager.saveImage(context, key, url);
    }

    /**
     * Posts the progress as a message, so the views are changed in handleMsg on the handler's
     * thread rather than on the caller's.
     */
    public void postProgress(int progress, String cacheKey) {
        Message msg = handler.obtainMessage(MSG_PROGRESS);
        msg.arg1 = progress;
        // The key must equal a page's cacheKey, which createPageView builds from the image key
        // with getDatFileName; otherwise no page is updated.
        msg.obj = cacheKey;
        handler.sendMessage(msg);
    }

    @Override
    public void dismiss() {
        // Exceptions from the base dismiss are swallowed, so closing the dialog never throws to
        // the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pager == null) {
            return;
        }

        // Empties the list and the adapter, then clears the image of each page view still among
        // the pager's children.
        images.clear();
        adapter.setItems(images);
        adapter.notifyDataSetChanged();

        final int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = pager.getChildAt(i);
            final Object tag = child.getTag();
            final PageHolder holder;
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            } else {
                holder = null;
            }
            if (holder != null && holder.info != null && holder.info.mUri != null) {
                holder.fullImage.clear();
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                if (pager == null || adapter == null) {
                    return;
                }
                int progress = msg.arg1;
                String key = null;
                if (msg.obj instanceof String) {
                    key = (String) msg.obj;
                }
                if (key == null) {
                    return;
                }
                // Progress that arrives for a dialog no longer showing is dropped.
                if (!isShowing()) {
                    return;
                }
                // Clamped to 0..99: 120 becomes 99 and -5 becomes 0, so the bar never reads 100%
                // before the result arrives and showResult hides it.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress >= 100) {
                    progress = 99;
                }
                final int count = pager.getChildCount();
                // Every attached page with the same cacheKey is updated, not only the first one.
                for (int i = 0; i < count; i++) {
                    final View child = pager.getChildAt(i);
                    final Object tag = child.getTag();
                    final PageHolder holder;
                    if (tag instanceof PageHolder) {
                        holder = (PageHolder) tag;
                    } else {
                        holder = null;
                    }
                    if (holder != null && key.equals(holder.cacheKey)) {
                        holder.progressBar.setProgress(progress);
                        holder.progressText.setText("" + progress + "%");
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaded(String imageUri, Object result) {
        if (!isShowing() || adapter == null) {
            return;
        }
        adapter.notifyItemLoaded(imageUri, result);
    }

    public void logEvent(String event) {
        EventLogger.onEventSimple(context, "image", event);
    }

    /**
     * Changes the enabled state only when it differs from the current one; a null view is ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setViewEnabled(View v, boolean enabled) {
        if (v != null && v.isEnabled() != enabled) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Each page object is its view itself, and views removed by the pager are kept for reuse.
     */
    class ImagePagerAdapter extends PagerAdapter {
        final LayoutInflater inflater;
        /**
         * Views removed by destroyItem, reused last-in first-out by instantiateItem.
         */
        final LinkedList<View> recycledViews = new LinkedList<>();
        final List<ImageInfo> items = new ArrayList<>();

        public ImagePagerAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given list; null leaves the adapter empty.
         */
        void setItems(List<ImageInfo> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * Returns null for a position outside the list instead of throwing, so callers can pass -1
         * or query an empty pager.
         */
        public ImageInfo getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * With no items, every page is reported as gone so the pager removes it; otherwise the
         * default behaviour keeps pages where they are.
         */
        @Override
        public int getItemPosition(Object object) {
            if (items.isEmpty()) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View recycledView;
            if (recycledViews.size() > 0) {
                recycledView = recycledViews.removeFirst();
            } else {
                recycledView = null;
            }
            final View view = createPageView(position, recycledView, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) {
                return;
            }
            final View view = (View) object;
            container.removeView(view);
            // Queues the view for reuse and unbinds its holder, clearing the image, so a reused
            // view never shows a stale picture.
            recycledViews.addFirst(view);
            recyclePage(view);
        }

        /**
         * A new view gets a fresh PageHolder as its tag. A reused view keeps its holder, which is
         * reset here and rebound to the item at this position.
         */
        View createPageView(int position, View view, ViewGroup container) {
            final PageHolder holder;
            if (view == null) {
                holder = new PageHolder();
                view = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_full_image_page"), container, false);
                holder.bindViews(view, fitToWidth);
                view.setTag(holder);
            } else {
                holder = (PageHolder) view.getTag();
            }

            // Reads the dialog's images list, which holds the same items as the adapter once
            // refreshAdapter has run.
            final ImageInfo item = images.get(position);
            holder.loaded = false;
            holder.info = item;
            holder.cacheKey = null;
            // A thumbnail is used only when thumbInfos has an entry at this index; for example,
            // position 3 needs at least 4 entries.
            if (thumbInfos != null && thumbInfos.size() >= position + 1){
                holder.thumbInfo = thumbInfos.get(position);
            } else {
                holder.thumbInfo = null;
            }
            // The cache key stays null when the image has no key, and such a page then receives no
            // progress updates.
            if(item.mKey != null) {
                holder.cacheKey = imageManager.getDatFileName(item.mKey);
            }
            bindHolder(holder);
            return view;
        }

        void recyclePage(View view) {
            if (view == null) {
                return;
            }
            final Object tag = view.getTag();
            final PageHolder holder;
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            } else {
                holder = null;
            }
            if (holder == null) {
                return;
            }
            holder.info = null;
            holder.cacheKey = null;
            holder.fullImage.clear();
        }

        /**
         * Hides the full image and, for the page on screen, disables save until a result arrives.
         * A cache hit is shown at once. With no downloader, the page is reported as failed with a
         * null result. Otherwise the thumbnail is shown and the result comes back later through
         * onLoaded.
         */
        void bindHolder(PageHolder holder) {
            holder.fullImage.setVisibility(View.GONE);
            // A page with no image URI shows neither an image nor progress.
            if (holder.info == null || holder.info.mUri == null) {
                holder.progressBar.setVisibility(View.GONE);
                return;
            }

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("");

            // Only the page currently on screen disables save; a neighbouring page that loads in
            // the background leaves the button as it is.
            if (holder.info == getItem(pager.getCurrentItem())) {
                setViewEnabled(saveButton, false);
            }

            Bitmap bitmap = null;
            if(bitmapCache != null) {
                bitmap = bitmapCache.get(holder.info.mUri);
            }
            //缓存命中
            if (bitmap != null) {
                showResult(holder, bitmap);
            } else {
                if(downloader == null){
                    // Without a downloader the page is reported as failed at once.
                    showResult(holder, null);
                    return;
                } else {
                    if(thumbnailLoader != null && holder.thumbInfo != null) {
                        ViewUtils.setVisibility(holder.thumbImage, View.VISIBLE);
                        holder.thumbImage.setImageDrawable(null);
                        thumbnailLoader.bindImage(holder.thumbImage, holder.thumbInfo, false);
                    } else {
                        ViewUtils.setVisibility(holder.thumbImage, View.GONE);
                    }
                    // The result arrives later through the dialog's onLoaded, matched to the page
                    // by this URI.
                    downloader.requestImage(holder.info.mUri, holder.info.mUrlList);
                }
            }

        }

        /**
         * Scans the attached pages and returns the first one whose URI equals imageUri. A null or
         * empty URI, no pager, or no match gives null.
         */
        PageHolder findHolderByUrl(String imageUri) {
            if (pager == null || StringUtils.isEmpty(imageUri)) {
                return null;
            }
            PageHolder result = null;
            final int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = pager.getChildAt(i);
                final Object tag = child.getTag();
                final PageHolder holder;
                if (tag instanceof PageHolder) {
                    holder = (PageHolder) tag;
                } else {
                    holder = null;
                }
                if (holder != null && holder.info != null && imageUri.equals(holder.info.mUri)) {
                    result = holder;
                    break;
                }
            }
            return result;
        }

        void notifyItemLoaded(String originUrl, Object result) {
            // A result for a page that is no longer attached is discarded.
            PageHolder holder = findHolderByUrl(originUrl);
            if (holder == null) {
                return;
            }
            showResult(holder, result);
        }

        /**
         * A null result means failure: toast, a "fail" event, save disabled if the page is on
         * screen. A non-null result hides the thumbnail. A result that is neither a Bitmap nor a
         * GifDrawable makes the image view visible without setting an image.
         */
        void showResult(PageHolder holder, Object result) {
            if (holder == null) {
                return;
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            if (result == null) {
                holder.fullImage.setVisibility(View.GONE);
                // The failure toast and the fail event fire for every failed page, including
                // off-screen neighbours.
                if (holder.info == getItem(pager.getCurrentItem())) {
                    setViewEnabled(saveButton, false);
                }
                Toast.makeText(context, ResourcesId.inst().getId("string", "jrtt_image_loaded_failure"), Toast.LENGTH_SHORT).show();
                EventLogger.onEventSimple(context, "image", "fail");
            } else {
                holder.fullImage.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.GONE);
                // Save is enabled by any successful result, whichever page it belongs to.
                setViewEnabled(saveButton, true);
                if (result instanceof Bitmap) {
                    holder.fullImage.setImageBitmap((Bitmap) result);
                } else if (result instanceof GifDrawable) {
                    holder.fullImage.setImageDrawable((GifDrawable) result);
                }
            }
        }
    }

    /**
     * Views and binding state of one page, stored as the page view's tag; info and cacheKey are
     * cleared when the page is recycled.
     */
    class PageHolder {
        ImageViewTouch fullImage;
        ImageInfo info;
        String cacheKey;
        ProgressBar progressBar;
        TextView progressText;
        View retryView;
        ImageView thumbImage;
        ImageInfo thumbInfo;
        boolean loaded = false;

        /**
         * Looks up the page's views once, when the view is inflated; reused views keep them.
         */
        public void bindViews(View view, boolean fitToWidth) {
            view.setOnClickListener(dismissListener);
            progressBar = (ProgressBar) view.findViewById(ResourcesId.inst().getId("id", "jrtt_progress"));
            progressText = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_progress_text"));
            retryView = view.findViewById(ResourcesId.inst().getId("id", "jrtt_retry"));
            // The retry view is hidden here, and this class never shows it again.
            ViewUtils.setVisibility(retryView, View.GONE);
            fullImage = (ImageViewTouch) view.findViewById(ResourcesId.inst().getId("id", "jrtt_full_image"));
            thumbImage = (ImageView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_thumb_image"));
            if (fitToWidth) {
                fullImage.setFitToWidth(true);
            }
            // The zoomable image is drawn with a software layer.
            ViewCompat.setLayerType(fullImage, ViewCompat.LAYER_TYPE_SOFTWARE, null);
            progressBar.setVisibility(View.GONE);
            // A single tap on the image dismisses the dialog, as a tap on the page does; a double
            // tap logs a zoom_in event instead.
            fullImage.setMyOnClickListener(dismissListener);
            fullImage.setDoubleTapListener(new ImageViewTouch.DoubleTapListener() {
                @Override
                public void onDoubleTap() {
                    logEvent("zoom_in");
                }
            });
        }
    }
}
