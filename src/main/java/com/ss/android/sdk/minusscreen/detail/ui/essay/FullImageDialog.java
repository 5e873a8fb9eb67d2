/*
 * Shows a full-screen, swipeable pager of zoomable images with per-page download progress, a retry
 * view on failure and a save button. A caller passes an image to showImage, optionally with an
 * already decoded bitmap that goes into bitmapCache. When the dialog is shown, refreshImages
 * copies the images list into the adapter and selects the pending page. Each page looks for its
 * bitmap in the cache first and otherwise asks the LargeImageLoader2 given to setLoader; results
 * return through onLoaded and are matched to attached pages by key. Progress from postProgress
 * goes through the handler as a message before it updates the matching page.
 */
package com.ss.android.sdk.minusscreen.detail.ui.essay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.loader.BitmapLruCache;
import com.ss.android.common.imagezoom.ImageViewTouch;
import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Supplier;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.detail.helper.LargeImageLoader2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FullImageDialog extends Dialog implements WeakHandler.HandlerCallback, Supplier<String>, LargeImageLoader2.LoadCallback {

    /**
     * Used by the page inflater, the image saver and event logging.
     */
    final Context context;

    /**
     * Saves the current image and maps an image key to the download key (getDatFileName) that
     * progress messages are matched against.
     */
    final BaseImageManager imageSaver;
    /**
     * Delivers messages from postProgress to handleMsg.
     */
    final WeakHandler handler = new WeakHandler(this);
    final boolean fitToWidth;
    /**
     * The dialog's own image list; the adapter copies it in refreshImages, and createPage reads
     * pages from it by position.
     */
    final List<ImageInfo> images = new ArrayList<>();
    ImageViewTouchViewPager pager;
    TextView pageNumber;
    View saveButton;
    ImagePagerAdapter adapter;
    /**
     * Page to select on the next refreshImages, or -1 for none; showImage sets it to 0 and
     * refreshImages resets it to -1.
     */
    int pendingPage = -1;
    /**
     * Last position passed to onPageChanged, -1 before any change, so the page being left can be
     * found.
     */
    int currentPage = -1;
    LargeImageLoader2 loader;
    /**
     * Bitmaps keyed by ImageInfo.mKey; bindHolder looks here before asking the loader.
     */
    BitmapLruCache<String, Bitmap> bitmapCache;

    public FullImageDialog(Context context, BaseImageManager imageSaver) {
        this(context, imageSaver, false);
    }

    public FullImageDialog(Context context, BaseImageManager imageSaver, final boolean fitToWidth) {
        super(context, 16973830);
        this.context = context;
        this.imageSaver = imageSaver;
        this.fitToWidth = fitToWidth;
        bitmapCache = new BitmapLruCache<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts and view ids are looked up by name at runtime through ResourcesId.
        setContentView(ResourcesId.inst().getId("layout", "jrtt_full_image_dlg"));
        setCancelable(true);

        saveButton = findViewById(ResourcesId.inst().getId("id", "jrtt_save_textview"));
        pageNumber = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_page_number"));
        pager = (ImageViewTouchViewPager) findViewById(ResourcesId.inst().getId("id", "jrtt_image_pager"));
        adapter = new ImagePagerAdapter(context);

        // Every page change goes to onPageChanged, which updates the counter and resets the zoom
        // of the page that was left.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                FullImageDialog.this.onPageChanged(position);
            }
        });
        pager.setAdapter(adapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCurrentImage();
                logEvent("download");
            }
        });

        // Pages are bound only once the dialog is showing, so images given to showImage before
        // show() reach the adapter here.
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                refreshImages();
            }
        });

    }

    public void setLoader(LargeImageLoader2 loader) {
        this.loader = loader;
    }

    /**
     * Replaces the list with this single image; a bitmap is cached only when both info and a
     * non-empty key exist. A null info leaves the list empty, so refreshImages will hide the save
     * button. Nothing is displayed until the next refreshImages.
     */
    public void showImage(ImageInfo info, Bitmap bitmap) {
        if (bitmap != null && info != null && !StringUtils.isEmpty(info.mKey)) {
            bitmapCache.put(info.mKey, bitmap);
        }
        images.clear();
        if (info != null) {
            images.add(info);
        }
        pendingPage = 0;
    }

    public void onLoadFinished() {
    }

    /**
     * For a swipe from page 0 to page 1, the counter becomes "2/N", currentPage becomes 1, and the
     * attached page whose holder has the ImageInfo of position 0 (compared by reference) is zoomed
     * back to scale 1.0.
     */
    void onPageChanged(int position) {
        if (pager == null) {
            return;
        }
        updatePageNumber(position);

        final int oldPosition = currentPage;
        currentPage = position;

        // On the first selection oldPosition is -1, so there is no page to reset.
        if (oldPosition < 0 || oldPosition >= adapter.getCount()) {
            return;
        }

        ImageInfo info = adapter.getImage(oldPosition);
        if (info == null) {
            return;
        }

        // reset the zoom of the page that was left
        final int N = pager.getChildCount();
        for (int i = 0; i < N; ++i) {
            final View child = pager.getChildAt(i);
            PageHolder holder = null;
            Object tag = child.getTag();
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            }
            if (holder != null && holder.info == info && holder.imageView.getDrawable() != null) {
                holder.imageView.zoomTo(1.0f, 300);
            }
        }
    }

    /**
     * Clearing the adapter and notifying first makes getItemPosition return POSITION_NONE, so the
     * pager destroys and recycles every existing page before the new list is bound. Otherwise
     * existing pages would be kept and could show images from the earlier list.
     */
    void refreshImages() {
        if (pager == null) {
            return;
        }
        adapter.setImages(null);
        adapter.notifyDataSetChanged();

        adapter.setImages(images);
        adapter.notifyDataSetChanged();

        final int count = adapter.getCount();

        // A pending page is applied only when it is in range: pendingPage 0 with one image selects
        // page 0, while an empty list selects nothing and leaves the counter blank.
        if (pendingPage >= 0 && pendingPage < count) {
            pager.setCurrentItem(pendingPage);
        }
        updatePageNumber(pager.getCurrentItem());
        pendingPage = -1;

        if (count > 0) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the 0-based page to 1-based text: page 0 of 3 gives "1/3". Out-of-range pages or an
     * empty adapter give empty text.
     */
    void updatePageNumber(int page) {
        if (adapter == null || pageNumber == null) {
            return;
        }
        final int count = adapter.getCount();
        String text = "";

        page++;
        if (page > 0 && page <= count && count > 0) {
            text = page + "/" + count;
        }
        pageNumber.setText(text);
    }

    /**
     * Saves the image on the current page, using its mKey as the file name and mUri as the source.
     * Nothing is saved when the page has no image or the key is empty.
     */
    void saveCurrentImage() {
        if (pager == null) {
            return;
        }
        int position = pager.getCurrentItem();
        ImageInfo info = adapter.getImage(position);

        if (info == null) {
            return;
        }
        String url = info.mUri;
        String fileName = info.mKey;
        if (StringUtils.isEmpty(fileName)) {
            return;
        }

        imageSaver.saveImage(context, fileName, url);
    }

    /**
     * Packs the percentage into arg1 and the key into obj. The key is compared with
     * PageHolder.downloadKey (the saver's dat file name), not with ImageInfo.mKey.
     */
    public void postProgress(int progress, String key) {
        Message msg = handler.obtainMessage(257);
        msg.arg1 = progress;
        msg.obj = key;
        handler.sendMessage(msg);
    }

    /**
     * Empties the adapter so its pages are removed, then clears the image of each child still
     * attached whose holder had a keyed image.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pager == null) {
            return;
        }

        images.clear();
        adapter.setImages(images);
        adapter.notifyDataSetChanged();

        final int N = pager.getChildCount();
        for (int i = 0; i < N; ++i) {
            final View child = pager.getChildAt(i);
            PageHolder holder = null;
            Object tag = child.getTag();
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            }

            if (holder != null && holder.info != null && holder.info.mKey != null) {
                holder.imageView.clear();
            }
        }
    }

    /**
     * Only progress messages (what 257, as posted by postProgress) are handled; any other code is
     * ignored.
     */
    public void handleMsg(Message msg) {

        switch (msg.what) {
            case 257:
                onDownloadProgress(msg);
                break;
        }
    }

    /**
     * Drops the update when the dialog is hidden or the message has no String key. Progress is
     * clamped to 0..99, so 100 shows "99%" and -5 shows "0%"; showBitmap hides the bar when
     * loading ends.
     */
    void onDownloadProgress(Message msg) {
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
        if (!isShowing()) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        }
        if (progress >= 100) {
            progress = 99;
        }

        final int N = pager.getChildCount();
        for (int i = 0; i < N; ++i) {
            final View child = pager.getChildAt(i);
            PageHolder holder = null;
            Object tag = child.getTag();
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            }

            // A page whose download key is null never matches.
            if (holder != null && key.equals(holder.downloadKey)) {
                holder.progressBar.setProgress(progress);
                holder.progressText.setText(progress + "%");
            }
        }
    }

    /**
     * Results that arrive after the dialog is hidden are dropped. When no loader is set,
     * bindHolder shows the failure on its page directly instead.
     */
    public void onLoaded(String key, Bitmap bitmap) {
        if (!isShowing()) {
            return;
        }
        // The adapter matches this key against ImageInfo.mKey, unlike progress messages, which use
        // downloadKey.
        if (adapter != null) {
            adapter.onBitmapLoaded(key, bitmap);
        }
    }

    /**
     * Logs under the "image" category; tags used here are "download" and "zoom_in".
     */
    public void logEvent(String tag) {
        EventLogger.onEventSimple(context, "image", tag);
    }

    /**
     * The retry button calls this to restart loading for its own page.
     */
    void bindHolder(PageHolder holder) {
        if (adapter != null) {
            adapter.bindHolder(holder);
        }
    }

    /**
     * Shared by each page's root view and its image view, so a tap on a page closes the dialog.
     */
    final View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View v) {
            FullImageDialog.this.dismiss();
        }
    };

    /**
     * Holds the views of one pager page and is stored as that view's tag, so attached children can
     * be matched back to their image. info and downloadKey are set for each new position in
     * createPage and cleared on recycle.
     */
    class PageHolder {

        boolean pendingLoad;
        ImageInfo info;
        String downloadKey;
        ProgressBar progressBar;
        TextView progressText;
        ImageViewTouch imageView;
        View retryView;

        public PageHolder() {
            pendingLoad = false;
        }

        /**
         * Runs once for each newly inflated page: finds the child views and wires up dismissal on
         * tap, double-tap logging and retry.
         */
        public void bind(View convertView, boolean fitToWidth) {
            convertView.setOnClickListener(dismissListener);
            progressBar = (ProgressBar) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_progress"));
            progressText = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_progress_text"));
            retryView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_retry"));
            imageView = (ImageViewTouch) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_full_image"));

            if (fitToWidth) {
                imageView.setFitToWidth(true);
            }
            ViewCompat.setLayerType(imageView, ViewCompat.LAYER_TYPE_SOFTWARE, null);

            // Progress stays hidden until bindHolder finds that the page has a keyed image to
            // load.
            progressBar.setVisibility(View.GONE);

            imageView.setMyOnClickListener(dismissListener);

            imageView.setDoubleTapListener(new ImageViewTouch.DoubleTapListener() {

                public void onDoubleTap() {
                    FullImageDialog.this.logEvent("zoom_in");
                }
            });

            retryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FullImageDialog.this.bindHolder(PageHolder.this);
                }
            });
        }

    }

    /**
     * Each page view is its own key object (see isViewFromObject). Destroyed views are detached,
     * cleared and kept for reuse by instantiateItem.
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * Detached page views waiting for reuse; addFirst and removeFirst hand back the most
         * recently destroyed view first.
         */
        final LinkedList<View> recycledViews = new LinkedList<>();
        final List<ImageInfo> images = new ArrayList<>();
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the adapter
         * until the next call; null leaves the adapter empty.
         */
        void setImages(List<ImageInfo> images) {
            this.images.clear();
            if (images != null) {
                this.images.addAll(images);
            }
        }

        public ImageInfo getImage(int position) {
            if (position >= 0 && position < images.size()) {
                return images.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * With an empty list every page reports POSITION_NONE and is removed on notify; otherwise
         * the default keeps existing pages where they are.
         */
        @Override
        public int getItemPosition(Object object) {
            if (images.isEmpty()) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reuses a recycled view when one is available; otherwise createPage inflates a new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View recycledView = null;
            if (recycledViews.size() > 0) {
                recycledView = recycledViews.removeFirst();
            }

            View inflatedView = createPage(position, recycledView, container);
            container.addView(inflatedView);

            return inflatedView;
        }

        /**
         * Detaches the page, keeps it for reuse, and drops its image and keys.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) {
                return;
            }
            View removedView = (View) object;

            container.removeView(removedView);
            recycledViews.addFirst(removedView);
            recycleView(removedView);
        }

        /**
         * A new view is inflated and bound once and gets a fresh holder as its tag; a recycled
         * view keeps the holder in its tag. The holder's image and download key are then reset for
         * this position, and bindHolder starts showing or loading the bitmap.
         */
        View createPage(int position, View recycledView, ViewGroup container) {

            PageHolder holder;
            if (recycledView == null) {
                holder = new PageHolder();
                recycledView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_full_image_page"), container, false);
                holder.bind(recycledView, fitToWidth);
                recycledView.setTag(holder);
            } else {
                holder = (PageHolder) recycledView.getTag();
            }
            ImageInfo imageInfo = FullImageDialog.this.images.get(position);

            holder.pendingLoad = false;
            holder.info = imageInfo;
            holder.downloadKey = null;
            if (imageInfo.mKey != null) {
                holder.downloadKey = imageSaver.getDatFileName(imageInfo.mKey);
            }

            bindHolder(holder);

            return recycledView;
        }

        /**
         * Views without a PageHolder tag are left untouched.
         */
        void recycleView(View view) {
            if (view == null) {
                return;
            }
            PageHolder holder = null;
            Object tag = view.getTag();
            if (tag instanceof PageHolder) {
                holder = (PageHolder) tag;
            }
            if (holder == null) {
                return;
            }

            holder.info = null;
            holder.downloadKey = null;
            holder.imageView.clear();
        }

        /**
         * Resets the page to a loading state with zero progress and empty text. A cached bitmap is
         * shown at once; with no loader the page goes straight to the retry view; otherwise
         * loader.load is called and the result comes back through onLoaded and onBitmapLoaded. A
         * page without a key only hides its progress, and its image stays hidden.
         */
        void bindHolder(PageHolder holder) {
            holder.imageView.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.GONE);
            if (holder.info != null && holder.info.mKey != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText("");
                Bitmap bitmap = null;
                if (bitmapCache != null) {
                    bitmap = bitmapCache.get(holder.info.mKey);
                }
                if (bitmap != null) {
                    showBitmap(holder, bitmap);
                } else if (loader == null) {
                    showBitmap(holder, null);
                } else {
                    loader.load(holder.info);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Every attached page whose image key equals the given key gets the bitmap, so repeated
         * images all update.
         */
        void onBitmapLoaded(String key, Bitmap bitmap) {
            if (pager == null) {
                return;
            }
            if (key == null) {
                return;
            }

            final int N = pager.getChildCount();
            for (int i = 0; i < N; ++i) {
                final View child = pager.getChildAt(i);
                PageHolder holder = null;
                Object tag = child.getTag();
                if (tag instanceof PageHolder) {
                    holder = (PageHolder) tag;
                }

                if (holder != null && holder.info != null && key.equals(holder.info.mKey)) {
                    showBitmap(holder, bitmap);
                }
            }
        }

        /**
         * A null bitmap means failure: the image is hidden, the retry view is shown and a "fail"
         * event is logged.
         */
        void showBitmap(PageHolder holder, Bitmap bitmap) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            if (bitmap == null) {
                holder.imageView.setVisibility(View.GONE);
                holder.retryView.setVisibility(View.VISIBLE);
                EventLogger.onEventSimple(context, "image", "fail");
            } else {
                holder.retryView.setVisibility(View.GONE);
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
