/*
 * Binds a feed article that has one picture to a list row: its text, a single image sized to the
 * list width and, for GIF articles, a play/stop control. Callers construct the holder, call
 * bindViews on the row view, then call bindArticle for each item and applyTheme for night mode;
 * recycle clears the row for reuse. updateImage picks the still picture, sizes the ImageView and
 * binds it through imageLoader, and starts the GIF at once on Wi-Fi. A tap on a still image asks
 * imageRequester for image info, and onImageInfoReady rebinds the large image if that info arrives
 * while the same item is still shown.
 */
package com.ss.android.sdk.minusscreen.common.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.ItemContext;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoCallback;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 带一张图的文章holder基类
 */
public class ImageItemHolder extends BaseCommentHolder implements ImageInfoCallback {

    protected final Context context;
    protected final AppData appSettings;
    /**
     * When false, updateImage removes the image's click listener and makes the image unclickable;
     * the constructor sets it to true.
     */
    protected boolean clickable;

    public View rootView;
    public TextView contentView;
    public View imageLayout;
    public ImageView imageView;
    public ImageView playButton;
    public ImageView gifProgress;
    public View cropMark;
    public FeedItem itemData;
    public FeedArticle newsItem;
    /**
     * shownImage is the still picture bound to imageView, and gifImage is the large GIF, set only
     * for GIF articles; onImageInfoReady checks against both.
     */
    public ImageInfo shownImage;
    public ImageInfo gifImage;
    /**
     * The theme last applied; it starts false, so applyTheme in day mode does nothing until night
     * mode has been applied once.
     */
    public boolean nightMode = false;

    final ImageInfoRequester imageRequester;
    protected final ArticleActionController actionController;
    final CellStyle imageLoader;
    final CellStyle gifLoader;
    final ItemContext itemContext;
    /**
     * Screen width minus the total padding resource, e.g. 1080 - 40 = 1040 px; a value of zero or
     * below stops updateImage from showing any image.
     */
    final int listWidth;
    /**
     * Height cap in pixels; zero or below turns the cap off.
     */
    final int maxHeight;
    /**
     * True while the GIF should be playing; togglePlay branches on it, and updateImage resets it
     * to false for each GIF row.
     */
    private boolean playing = false;

    private final View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            openArticle();
        }
    };

    private final View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            togglePlay();
        }
    };

    public ImageItemHolder(final Context context, final ItemContext itemContext,
                           final ImageInfoRequester imageRequester, final ArticleActionController actionController,
                           final CellStyle imageLoader, final CellStyle gifLoader, final int maxHeight) {
        this.context = context;
        this.appSettings = AppData.getInstance();
        this.imageRequester = imageRequester;
        this.actionController = actionController;
        this.imageLoader = imageLoader;
        this.gifLoader = gifLoader;
        this.itemContext = itemContext;
        this.clickable = true;

        final Resources resources = this.context.getResources();
        this.listWidth =
                resources.getDisplayMetrics().widthPixels
                        - resources
                        .getDimensionPixelOffset(ResourcesId.inst()
                                .getId("dimen", "jrtt_essay_image_item_total_padding"));
        this.maxHeight = maxHeight;
    }

    /**
     * Must run before bindArticle, applyTheme or recycle, because those methods use the views
     * found here without null checks. The image view starts with the clip-progress drawable as a
     * placeholder.
     */
    public void bindViews(final View convertView) {
        this.rootView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_root"));
        this.contentView = ((TextView) convertView
                .findViewById(ResourcesId.inst().getId("id", "jrtt_content")));
        this.imageLayout =
                convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_image_layout"));
        this.imageView = ((ImageView) convertView.findViewById(NightModeManager.resolveColor(
                ResourcesId.inst().getId("id", "jrtt_content_image"), appSettings.isNightMode())));
        this.imageView.setImageResource(ResourcesId.inst().getId("drawable",
                "jrtt_clip_progress_listpage"));

        this.playButton =
                ((ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_btn_play")));
        this.gifProgress =
                ((ImageView) convertView.findViewById(ResourcesId.inst().getId("id",
                        "jrtt_gif_progress_clip")));
        this.cropMark =
                convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_crop_mark"));
    }

    public void applyTheme() {
        boolean isNightMode = this.appSettings.isNightMode();
        // Returns early when the theme has not changed, so repeated calls don't reload every
        // resource.
        if (nightMode == isNightMode) {
            return;
        }
        nightMode = isNightMode;
        final Resources res = context.getResources();
        final ColorFilter colorFilter = AppData.getNightColorFilter();
        // Night mode tints the image with the shared night filter, and day mode clears any filter.
        imageView.setColorFilter(isNightMode ? colorFilter : null);
        ViewUtils
                .setBackgroundResource(rootView, NightModeManager.resolveColor(
                        ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"),
                        isNightMode));
        contentView.setTextColor(res.getColorStateList(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_essay_content"), isNightMode)));
        ViewUtils.setBackgroundResource(cropMark, NightModeManager.resolveColor(ResourcesId
                .inst().getId("drawable", "jrtt_crop_mark"), isNightMode));
        ViewUtils.setBackgroundResource(imageView, NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), isNightMode));
        playButton.setImageResource(NightModeManager.resolveColor(
        ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif"), nightMode));
    }

    /**
     * 绑定数据，展示相关view.
     */
    public void bindArticle(final FeedArticle articleItem) {
        this.newsItem = articleItem;

        // A null article is stored, but the views keep whatever they last showed.
        if (this.newsItem == null) {
            return;
        }

        // 标题
        updateTitle();

        // 图片
        updateImage();

        // 字体大小
        updateTextSize();
    }

    private void updateTitle() {
        // Hidden first so that a reused row without text doesn't keep showing the previous item's
        // content.
        this.contentView.setVisibility(View.GONE);
        final FeedArticle cellRef = this.newsItem;
        if (cellRef != null && !StringUtils.isEmpty(cellRef.content)) {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setText(cellRef.content);
            // Enabled only while mReadTimestamp is zero or below.
            this.contentView.setEnabled(cellRef.mReadTimestamp <= 0);

        }
    }

    public void updateImage() {
        // Hidden first so that a reused row shows no stale image when the article has none or the
        // width is unusable.
        this.imageLayout.setVisibility(View.GONE);
        final FeedArticle articleItem = this.newsItem;
        if (articleItem == null || this.listWidth <= 0) {
            return;
        }
        if (articleItem.largeImage != null || articleItem.middleImage != null) {
            this.shownImage = null;
            this.gifImage = null;
            // An article whose large image is a GIF counts as video: the middle image is shown
            // still, and the large image is kept as gifImage for playback.
            boolean hasVideo =
                    articleItem.largeImage != null && articleItem.largeImage.mIsGif;
            // GIFs start playing on their own only on Wi-Fi; otherwise they wait for a tap on the
            // play button.
            boolean autoPlayLoadPic = this.itemContext.isWifi();


            final ImageInfo picImage;
            if (hasVideo) {
                picImage = articleItem.middleImage;
            } else {
                picImage = articleItem.largeImage;
            }
            final ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
            if (params == null || picImage == null) {
                return;
            }
            final boolean isClipImage;
            // The height keeps the picture's aspect ratio at list width, with integer division
            // truncating the result: width 1040 and a 600x400 picture give 1040*400/600 = 693.
            // With maxHeight 500, the height is cut to 500 and the crop mark shows. mWidth must
            // not be zero.
            int imageHeight = this.listWidth * picImage.mHeight / picImage.mWidth;
            if (this.maxHeight > 0 && imageHeight > this.maxHeight) {
                imageHeight = this.maxHeight;
                isClipImage = true;
            } else {
                isClipImage = false;
            }
            params.width = listWidth;
            params.height = imageHeight;
            this.imageView.setLayoutParams(params);
            if (isClipImage) {
                this.cropMark.setVisibility(View.VISIBLE);
            } else {
                this.cropMark.setVisibility(View.INVISIBLE);
            }
            this.gifProgress.setVisibility(View.INVISIBLE);
            this.imageLayout.setVisibility(View.VISIBLE);
            if (hasVideo) {
                this.playing = false;
                this.playButton.setVisibility(View.VISIBLE);
                this.gifImage = articleItem.largeImage;
                // The holder is tagged on the view only for GIF rows, and the tag is cleared
                // otherwise, so a reused view never carries a stale holder.
                this.imageView.setTag(
                        ResourcesId.inst().getId("id", "jrtt_tag_image_holder"), ImageItemHolder.this);
            } else {
                this.playButton.setVisibility(View.GONE);
                this.imageView.setTag(
                        ResourcesId.inst().getId("id", "jrtt_tag_image_holder"), null);
            }
            this.shownImage = picImage;
            // Cleared before binding so the previous row's bitmap doesn't stay on screen while the
            // new one loads.
            this.imageView.setImageDrawable(null);
            this.imageLoader.bindImage(this.imageView, picImage, false);
            if (autoPlayLoadPic && hasVideo) {
                this.gifProgress.setVisibility(View.VISIBLE);
                // Level 0 resets the progress drawable before the GIF load starts; startPlaying
                // does the same.
                Drawable d = this.gifProgress.getDrawable();
                if (d != null) {
                    d.setLevel(0);
                }
                // Binds the GIF with false here, while startPlaying passes true for a tap-started
                // play.
                this.imageLoader.bindGif(this.imageView, this.gifImage, false);
            }
            if (this.clickable) {
                this.imageView.setClickable(true);
                // For GIF rows both the image and the button toggle playback; for still rows both
                // run openArticle.
                this.imageView.setOnClickListener(hasVideo ? this.playListener : this.openListener);
                this.playButton.setOnClickListener(hasVideo ? this.playListener : this.openListener);
            } else {
                this.imageView.setOnClickListener(null);
                this.imageView.setClickable(false);
            }
        }
    }

    /**
     * Hook for subclasses; it is called with the clamped level after the content text size has
     * been set.
     */
    protected void onTextSizeChanged(final int textSize) {
    }

    private void updateTextSize() {
        int textSize = appSettings.getFontSizePref();
        // A preference outside 0..3 falls back to 0, which keeps the index inside
        // TEXT_SIZE_LEVELS_5.
        if (textSize < 0 || textSize > 3) {
            textSize = 0;
        }
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ApiUrls.TEXT_SIZE_LEVELS_5[textSize]);
        this.onTextSizeChanged(textSize);
    }

    private void togglePlay() {
        if (playing) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    /**
     * Sets playing before the GIF bind, so a tap that arrives while the GIF loads goes to
     * stopPlaying; the button stays hidden while playing, and action 1 is logged when a controller
     * is present.
     */
    void startPlaying() {
        playButton.setImageResource(ResourcesId.inst().getId("drawable", "jrtt_btn_stop"));
        playing = true;
        Drawable d = gifProgress.getDrawable();
        if (d != null) {
            d.setLevel(0);
        }
        // 加载gif
        imageLoader.bindGif(imageView, gifImage, true);
        playButton.setVisibility(View.INVISIBLE);
        if (actionController != null) {
            actionController.logListAction(1);
        }
    }

    void stopPlaying() {
        try {
            Drawable d = imageView.getDrawable();
            // Pauses only when the view already holds a GifDrawable; otherwise playing stays true
            // and the button stays hidden, but action 0 is still logged. Any throwable raised here
            // is swallowed.
            if (d instanceof GifDrawable) {
                ((GifDrawable) d).pause();
                playing = false;
                playButton
                        .setImageResource(NightModeManager.resolveColor(ResourcesId
                                .inst().getId("drawable", "jrtt_btn_play_gif"), nightMode));
                playButton.setVisibility(View.VISIBLE);
            }

            if (actionController != null) {
                actionController.logListAction(0);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Drops the item and image references and unbinds the loader. After the keyed holder tag is
     * cleared, the plain tag is left holding the gif-key resource id as an Integer.
     */
    public void recycle() {
        this.newsItem = null;
        this.shownImage = null;
        this.gifImage = null;
        this.imageView.setImageDrawable(null);
        this.imageView.setTag(null);
        this.imageView.setTag(
                ResourcesId.inst().getId("id", "jrtt_tag_image_holder"), null);
        this.imageView.setTag(Integer.valueOf(ResourcesId.inst().getId("id",
                "jrtt_tag_gif_key")));
        this.imageLoader.unbindImage(this.imageView);
    }

    protected void openArticle() {
        // Needs both an item and a requester. It takes image first, then largeImage, then
        // middleImage, and asks the requester for that image's info with this holder as the
        // ImageInfoCallback.
        if (this.newsItem == null || this.imageRequester == null) {
            return;
        }
        ImageInfo imageInfo = null;
        if (this.newsItem.image != null) {
            imageInfo = this.newsItem.image;
        } else if (this.newsItem.largeImage != null) {
            imageInfo = this.newsItem.largeImage;
        }
        if (imageInfo == null) {
            imageInfo = this.newsItem.middleImage;
        }
        if (imageInfo != null) {
            this.imageRequester.requestImageInfo(imageInfo, this);
        }
    }

    @Override
    public void onImageInfoReady(final ImageInfo imageInfo) {
        // Acts only on downloaded, non-GIF info that is the current item's largeImage (the same
        // object), while the image row is visible, no GIF is bound and that picture isn't already
        // drawn. Anything else is ignored, including info for image or middleImage requested by
        // openArticle.
        if (imageInfo == null || !imageInfo.mDownloaded || imageInfo.mIsGif
                || this.newsItem == null || this.newsItem.largeImage != imageInfo
                || this.imageLayout.getVisibility() != View.VISIBLE
                || (this.shownImage == imageInfo && this.imageView.getDrawable() != null)
                || this.gifImage != null) {
            return;
        }
        final ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
        if (params == null) {
            return;
        }
        final boolean isClipImage;
        // Uses the same sizing as updateImage. Layout params are reset only when the size changes,
        // so an unchanged row triggers no new layout request.
        int imageHeight = this.listWidth * imageInfo.mHeight / imageInfo.mWidth;
        if (this.maxHeight > 0 && imageHeight > this.maxHeight) {
            imageHeight = this.maxHeight;
            isClipImage = true;
        } else {
            isClipImage = false;
        }
        if (params.width != listWidth || params.height != imageHeight) {
            params.width = listWidth;
            params.height = imageHeight;
            this.imageView.setLayoutParams(params);
        }
        if (isClipImage) {
            this.cropMark.setVisibility(View.VISIBLE);
        } else {
            this.cropMark.setVisibility(View.INVISIBLE);
        }
        this.imageLoader.bindImage(this.imageView, imageInfo, false);
    }

    public static boolean isValidMode(final int mode) {
        // True only for modes 1 and 3.
        return 1 == mode || 3 == mode;
    }
}
