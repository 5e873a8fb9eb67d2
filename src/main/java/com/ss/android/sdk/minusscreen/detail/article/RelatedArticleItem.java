/*
 * Binds one related-article row to an Article. It sets the title, chooses one image layout, sets
 * text size and padding, and applies the theme. bindViews must run first, because it looks up the
 * child views, sizes the small images and attaches the row click listener. bindArticle then runs
 * the steps in a fixed order. bindImages sets mMiddleImageShown, which bindPadding reads next.
 * computeImageLayout chooses among the large, three-image and right-side image layouts from
 * network state and the load-image preference. A click marks the article read and logs an event.
 * It then opens an app scheme, a page URL, an open URL or DetailActivity, trying each in that
 * order.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.time.TimeFormatter;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedArticleItem {
    public boolean nightMode = false;
    public final ItemContext mItemContext;
    public ImageView mDivider;
    public ViewGroup mLargeImageLayout;
    public ImageView mLargeImage;
    public View mMultiImageLayout;
    public ImageView mItemImage0;
    public ImageView mItemImage1;
    public ImageView mItemImage2;
    public ImageView mRightImage;
    public final Resources mRes;
    public final int mImageWidth;
    public View mRootView;
    public final int mAvailableWidth;
    public final int mMaxImageHeight;
    public final int mImageHeight;
    public TextView mTitle;
    public Article mInfo;
    public Context mContext;
    public SpipeData mAccountAdapter;
    public AppData mAdEventSettings;
    public CellStyle mImageLoader;
    public CellStyle mLargeImageLoader;
    /**
     * Set by bindImages when the right-side image is visible. bindPadding reads it to reserve
     * title space beside that image.
     */
    private boolean mMiddleImageShown = false;
    public TextView mRightVideoTime;
    public TextView mLargeVideoTime;
    public ImageView[] mItemImages;

    public RelatedArticleItem(Context context, ItemContext itemContext, CellStyle imageLoader,
                              CellStyle largeImageLoader, int imageWidth, int imageHeight,
                              int availableWidth, int maxImageHeight) {
        mContext = context;
        mItemContext = itemContext;
        mAccountAdapter = SpipeData.getInstance();
        mAdEventSettings = AppData.getInstance();
        mRes = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mAvailableWidth = availableWidth;
        mMaxImageHeight = maxImageHeight;
        mImageLoader = imageLoader;
        mLargeImageLoader = largeImageLoader;
    }

    /**
     * Must run before bindArticle, because every bind step dereferences the views found here. The
     * three grid images and the right image get the fixed constructor size; the large image is
     * sized per article in bindImages.
     */
    public void bindViews(View convertView) {
        mRootView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_root"));
        mDivider = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
        mTitle = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_title"));
        mLargeImageLayout = (ViewGroup) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_large_image_layout"));
        mLargeImage = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_large_image"));
        mRightImage = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_right_image"));
        mRightVideoTime = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_right_video_time"));
        mLargeVideoTime = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_large_video_time"));

        mMultiImageLayout = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_multi_image_layout"));
        mItemImage0 = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_0"));
        mItemImage1 = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_1"));
        mItemImage2 = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_2"));

        setImageSize(mItemImage0, mImageWidth, mImageHeight);
        setImageSize(mItemImage1, mImageWidth, mImageHeight);
        setImageSize(mItemImage2, mImageWidth, mImageHeight);
        setImageSize(mRightImage, mImageWidth, mImageHeight);

        // Fixed-length array in the same order as the layout's three grid slots. releaseImages
        // loops over exactly 3 entries of it.
        mItemImages = new ImageView[3];
        mItemImages[0] = mItemImage0;
        mItemImages[1] = mItemImage1;
        mItemImages[2] = mItemImage2;

        setClickListener();
    }

    /**
     * Articles that are null or have a non-positive group id are ignored, and the views keep
     * whatever they showed before.
     */
    public void bindArticle(Article info) {
        if (info == null || info.mGroupId <= 0) {
            return;
        }
        mInfo = info;
        bindTitle();
        bindImages();
        bindTextSize();
        // Must follow bindImages, because the padding depends on whether the right-side image
        // ended up shown.
        bindPadding();
        applyTheme();
    }

    private void bindTitle() {
        mTitle.setText(mInfo.mTitle);
        // The title stays enabled only while the article is unread (read timestamp 0 or less);
        // onItemClick sets the timestamp.
        mTitle.setEnabled(mInfo.mReadTimestamp <= 0);
    }

    private void bindImages() {
        // Every image layout and both video-time labels are hidden first, so a recycled row never
        // keeps the previous article's layout.
        ViewUtils.setViewVisibility(mLargeImageLayout, View.GONE);
        ViewUtils.setViewVisibility(mMultiImageLayout, View.GONE);
        ViewUtils.setViewVisibility(mRightImage, View.GONE);
        ViewUtils.setViewVisibility(mRightVideoTime, View.GONE);
        ViewUtils.setViewVisibility(mLargeVideoTime, View.GONE);

        // On this early return no middle image is shown.
        if (mInfo == null || !mInfo.showRelatedImage()) {
            mMiddleImageShown = false;
            return;
        }
        boolean isNight = mAdEventSettings.isNightMode();
        ImageInfo inf;
        boolean[] loadFlags = new boolean[3];
        // loadFlags is filled in as large, multi, middle, and the returned value is the large
        // image height.
        int newImageHeight = computeImageLayout(mInfo, false, loadFlags);
        boolean displayLargeImage = loadFlags[0];
        boolean displayMultiImage = loadFlags[1];
        boolean displayMiddleImage = loadFlags[2];
        if (displayLargeImage) {
            ViewUtils.setViewVisibility(mLargeImageLayout, View.VISIBLE);
            // A width of 0 leaves the layout width as it is, so only the computed height is
            // applied.
            setImageSize(mLargeImage, 0, newImageHeight);
            inf = mInfo.mLargeImage;
            mLargeImage.setImageResource(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), isNight));
            // The ImageInfo is kept in a keyed tag so releaseImages can pick it up once the
            // visibility is final.
            mLargeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), inf);

            Drawable bg = mLargeImage.getBackground();
            if (bg != null) {
                bg.setLevel(0);
            }
        }

        if (displayMultiImage && mInfo.mImageInfoList != null &&
                !mInfo.mImageInfoList.isEmpty()) {
            ViewUtils.setViewVisibility(mMultiImageLayout, View.VISIBLE);
            final int imageCount = mInfo.mImageInfoList.size();
            ImageInfo l = mInfo.mImageInfoList.get(0);
            ImageInfo m = null;
            ImageInfo r = null;
            // Each slot is filled only if the one before it was found. With two images, the right
            // slot gets null, and bindImage makes it INVISIBLE.
            if (l != null && imageCount > 1) {
                m = mInfo.mImageInfoList.get(1);
            }
            if (m != null && imageCount > 2) {
                r = mInfo.mImageInfoList.get(2);
            }

            bindImage(mItemImage0, l);
            bindImage(mItemImage1, m);
            bindImage(mItemImage2, r);
        }
        // If the article has no middle image, the first list image is used, so the mobile-network
        // case that turns a list into a right-side image still has something to show.
        inf = mInfo.mMiddleImage;
        if (inf == null && mInfo.mImageInfoList != null && !mInfo.mImageInfoList.isEmpty()) {
            inf = mInfo.mImageInfoList.get(0);
        }
        if (displayMiddleImage && inf != null) {
            ViewUtils.setViewVisibility(mRightImage, View.VISIBLE);
            if (mInfo.hasVideo()) {
                ViewUtils.setViewVisibility(mRightVideoTime, View.VISIBLE);
                // A duration of 0 or less gives an empty label instead of a formatted time.
                String videoTime = mInfo.mVideoDuration > 0 ? TimeFormatter.formatDuration(mInfo.mVideoDuration) : "";
                mRightVideoTime.setText(videoTime);
            }
            bindImage(mRightImage, inf);
            mMiddleImageShown = true;
        } else {
            // A video without a right-side image shows its duration on the large image instead,
            // but only when the large layout is displayed.
            if (mInfo.hasVideo() && displayLargeImage) {
                ViewUtils.setViewVisibility(mLargeVideoTime, View.VISIBLE);
                String videoTime = mInfo.mVideoDuration > 0 ? TimeFormatter.formatDuration(mInfo.mVideoDuration) : "";
                mLargeVideoTime.setText(videoTime);
            }
            mMiddleImageShown = false;
        }
        // Must come last, because getImageInfo only returns tags from views that are VISIBLE at
        // this point.
        releaseImages();
    }

    /**
     * Returns the keyed ImageInfo tag, or null when the view is missing, not VISIBLE, or tagged
     * with something else.
     */
    private ImageInfo getImageInfo(ImageView iv) {
        if (iv == null || iv.getVisibility() != View.VISIBLE) {
            return null;
        }
        Object tag = iv.getTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"));
        if (tag instanceof ImageInfo) {
            return (ImageInfo) tag;
        }
        return null;
    }

    /**
     * Passes each visible tagged image to its loader: the large one to mLargeImageLoader, the grid
     * and right images to mImageLoader. Grid images are handled only while their layout is
     * visible. After that, every keyed tag is cleared, so the next bind starts without stale
     * ImageInfo.
     */
    private void releaseImages() {
        ImageInfo inf = getImageInfo(mLargeImage);
        if (inf != null && mLargeImageLoader != null) {
            mLargeImageLoader.bindImage(mLargeImage, inf, false);
        }
        if (mImageLoader != null && mMultiImageLayout.getVisibility() == View.VISIBLE &&
                mItemImages != null) {
            ImageInfo itemInf;
            for (int i = 0; i < 3; i++) {
                itemInf = getImageInfo(mItemImages[i]);
                if (itemInf != null) {
                    mImageLoader.bindImage(mItemImages[i], itemInf, false);
                }
            }
        }
        if (mImageLoader != null) {
            inf = getImageInfo(mRightImage);
            if (inf != null) {
                mImageLoader.bindImage(mRightImage, inf, false);
            }
        }
        mItemImage0.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        mItemImage1.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        mItemImage2.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        mRightImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        mLargeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
    }


    /**
     * Preferences outside 0..3 fall back to level 0, so the array index stays in range.
     */
    private void bindTextSize() {
        int prefsSize = mAdEventSettings.getFontSizePref();
        if (prefsSize < 0 || prefsSize > 3) {
            prefsSize = 0;
        }
        mTitle.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_1[prefsSize]);
    }

    /**
     * Null layout params leave the view unchanged, and a dimension of 0 or less is skipped. For
     * example, (0, 480) sets only the height.
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null) {
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            imageView.setLayoutParams(lp);
        }
    }


    /**
     * The drawable is cleared first so a recycled view doesn't flash an old picture. A null info
     * or null key hides the slot with INVISIBLE, which keeps its space in the row.
     */
    private void bindImage(ImageView imageView, ImageInfo info) {
        imageView.setImageDrawable(null);
        if (info != null && info.mKey != null) {
            ViewUtils.setViewVisibility(imageView, View.VISIBLE);
            imageView.setEnabled(true);
            imageView.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), info);
            Drawable bg = imageView.getBackground();
            if (bg != null) {
                bg.setLevel(0);
            }
        } else {
            imageView.setTag(null);
            ViewUtils.setViewVisibility(imageView, View.INVISIBLE);
        }
    }


    private void setClickListener() {
        mRootView.setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    /**
     * Expects the clicked view's tag to hold a RelatedArticleItem with a positive group id;
     * otherwise it does nothing. Any exception thrown along the way is caught and printed, so a
     * failed launch doesn't crash the list.
     */
    private void onItemClick(View v) {
        if (v == null) {
            return;
        }
        try {
            RelatedArticleItem cacheInfo = null;
            Object tag = v.getTag();
            if (tag instanceof RelatedArticleItem) {
                cacheInfo = (RelatedArticleItem) tag;
            }
            if (cacheInfo == null || cacheInfo.mInfo == null || cacheInfo.mInfo.mGroupId <= 0) {
                return;
            }
            long groupId = cacheInfo.mInfo.mGroupId;
            long itemId = cacheInfo.mInfo.mItemId;
            int aggrType = cacheInfo.mInfo.mAggrType;
            // Marks the article read, so a later bindTitle shows its title disabled.
            cacheInfo.mInfo.mReadTimestamp = System.currentTimeMillis();
            cacheInfo.mTitle.setSelected(false);
            // from_gid goes both into the event extras and onto the detail intent. It is left out
            // when the id is 0 or less.
            long fromGroupId = (cacheInfo.mInfo != null ? cacheInfo.mInfo.mGroupId : 0);
            JSONObject extraJson = null;
            if (fromGroupId > 0) {
                try {
                    extraJson = new JSONObject();
                    extraJson.put("from_gid", fromGroupId);
                } catch (JSONException e) {
                }
            }
            // Video articles log an extra event before any navigation choice is made.
            if (cacheInfo.mInfo != null && cacheInfo.mInfo.hasVideo()) {
                logEvent("click_small_video", cacheInfo.mInfo, extraJson);
            }
            String appSchema = cacheInfo.mInfo.mAppSchema;
            // If the scheme can be opened by that specific installed package, the app is launched
            // and the click_related event is not logged.
            boolean canOpenApp = !StringUtils.isEmpty(appSchema) && AppUtil.canOpenUrl(mContext, "com.youku.phone", appSchema);
            if (canOpenApp) {
                AppUtil.startActivityForUrl(mContext, appSchema);
                EventLogger.onEventSimple(mContext, "detail", "enter_youku");
                return;
            }
            logEvent("click_related", cacheInfo.mInfo, extraJson);
            // Navigation targets are tried in order: page URL, then open URL, then the in-app
            // DetailActivity. The first one present wins, after its scheme is rewritten.
            if (!StringUtils.isEmpty(mInfo.mOpenPageUrl)) {
                final String url = ActivityHelper.replaceScheme(cacheInfo.mInfo.mOpenPageUrl);
                AppUtil.startActivityForUrl(mContext, url);
                return;
            }

            if (!StringUtils.isEmpty(mInfo.mOpenUrl)) {
                final String url = ActivityHelper.replaceScheme(
                        cacheInfo.mInfo.mOpenUrl);
                AppUtil.startActivityForUrl(
                        mContext, url);
                return;
            }
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", groupId);
            intent.putExtra("item_id", itemId);
            intent.putExtra("aggr_type", aggrType);
            intent.putExtra("detail_source", "click_related");
            if (fromGroupId > 0) {
                intent.putExtra("from_gid", fromGroupId);
            }
            // The slide transition casts mContext to Activity, so this branch needs an Activity
            // context. Otherwise the cast throws and the catch below handles it.
            ActivityHelper.startIntentSafely(mContext, intent);
            ((Activity) mContext).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"), ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void applyTheme() {
        // Re-themes only when the night setting differs from the last one applied. Because
        // nightMode starts false, the first day-mode bind keeps the layout's default colors.
        if (nightMode == mAdEventSettings.isNightMode()) {
            return;
        }
        nightMode = mAdEventSettings.isNightMode();
        boolean isNight = nightMode;
        mTitle.setTextColor(
                mRes.getColorStateList(NightModeManager.resolveColor(
                        ResourcesId.inst().getId("color", "jrtt_item_text"), isNight)));
        ViewUtils.setBackgroundResource(mRootView, NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), isNight));
        mDivider.setImageResource(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_divider"), isNight));
        ViewUtils.setBackgroundResource(mLargeImage, NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), isNight));
        int holderImgRes = NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), isNight);
        ViewUtils.setBackgroundResource(mItemImage0, holderImgRes);
        ViewUtils.setBackgroundResource(mItemImage1, holderImgRes);
        ViewUtils.setBackgroundResource(mItemImage2, holderImgRes);
        ViewUtils.setBackgroundResource(mRightImage, holderImgRes);
        mRightVideoTime.setTextColor(NightModeManager.getNightColor(mContext, ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), nightMode));
        mRightVideoTime.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"), nightMode), 0, 0, 0);
        mLargeVideoTime.setTextColor(NightModeManager.getNightColor(mContext, ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), nightMode));
        mLargeVideoTime.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"), nightMode), 0, 0, 0);

        // In night mode every image view gets the shared night color filter; in day mode the
        // filter is removed.
        ColorFilter filter = isNight ? AppData.getNightColorFilter() : null;
        mLargeImage.setColorFilter(filter);
        mRightImage.setColorFilter(filter);
        mItemImage0.setColorFilter(filter);
        mItemImage1.setColorFilter(filter);
        mItemImage2.setColorFilter(filter);
    }


    /**
     * Decides which image layouts to show and writes them into loadFlags as large, multi, middle.
     * The return value is the large image height scaled to mAvailableWidth. isDetail changes the
     * height cap and the preference check.
     */
    private int computeImageLayout(Article info, boolean isDetail, boolean[] loadFlags) {
        int imgW, imgH;
        int newImageHeight = 0;

        int imagePos = mAdEventSettings.getLoadImagePref();
        boolean moblieImageEnable = mItemContext.isWifi();
        boolean flowImageEnable = mItemContext.isMobile();
        boolean displayLargeImage = true;
        boolean displayMultiImage = true;
        boolean displayMiddleImage = true;
        if (info.mLargeImage != null) {
            imgW = info.mLargeImage.mWidth;
            imgH = info.mLargeImage.mHeight;
            // Keeps the aspect ratio at the available width. For example, width 720 and a 600x400
            // image give 720*400/600 = 480, which is cut to mMaxImageHeight (say 360) when not in
            // detail.
            newImageHeight = mAvailableWidth * imgH / imgW;
            if (!isDetail && newImageHeight > mMaxImageHeight) {
                newImageHeight = mMaxImageHeight;
            }
            if (isDetail && newImageHeight > 3000) {
                newImageHeight = 3000;
            }
        }
        displayLargeImage = newImageHeight > 0;
        displayMultiImage = info.mImageInfoList != null && !info.mImageInfoList.isEmpty();
        displayMiddleImage = info.mMiddleImage != null;

        // When mItemContext.isWifi() is true, or isMobile with preference 1, or detail with any
        // preference but 2, the priority is large, then multi, then middle. Only the first one
        // available stays.
        if (moblieImageEnable || (flowImageEnable && imagePos == 1) || (isDetail && imagePos != 2)) {
            if (displayLargeImage) {
                displayMultiImage = displayMiddleImage = false;
            } else if (displayMultiImage) {
                displayMiddleImage = false;
            }
        } else if (flowImageEnable) {
            if (displayMiddleImage) {
                displayLargeImage = displayMultiImage = false;
            } else if (displayMultiImage) {
                displayMiddleImage = true;
                displayLargeImage = displayMultiImage = false;
            } else {
                displayLargeImage = false;
            }
        } else {
            displayLargeImage = false;
            if (displayMultiImage) {
                displayMiddleImage = false;
            }
        }
        loadFlags[0] = displayLargeImage;
        loadFlags[1] = displayMultiImage;
        loadFlags[2] = displayMiddleImage;
        return newImageHeight;
    }

    protected void bindPadding() {
        int rightPadding = 0;
        if (mMiddleImageShown) {
            // The padding is added only when the right-side image was actually shown.
            rightPadding = (int)mRes.getDimension(ResourcesId.inst().getId("dimen", "jrtt_list_item_left_popicon_padding"));
        }
        mTitle.setPadding(0, 0,  rightPadding, 0);
    }

    /**
     * Skips articles that are null or have a non-positive group id. It adds item_id and aggr_type
     * only when params lacks them, and creates params when it is null.
     */
    void logEvent(String label, ArticleItem article, JSONObject params) {
        if (article == null || article.mGroupId <= 0) {
            return;
        }
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (!params.has("item_id")) {
                params.put("item_id", article.mItemId);
            }
            if (!params.has("aggr_type")) {
                params.put("aggr_type", article.mAggrType);
            }
        } catch (JSONException e) {
            // ignore
        }
        EventLogger.onEventWithExtras(mContext,
                "detail", label, article.mGroupId, 0L, params);
    }


}
