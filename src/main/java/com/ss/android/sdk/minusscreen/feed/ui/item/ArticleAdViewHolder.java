/*
 * Renders a feed row for an article item that carries ad info. The row is rebuilt on every
 * updateBackground: it reads adInfo from the feed item, decideAdStyle picks the layout and
 * prepares its image view, then layoutByMode fills the title and the info row for that layout. The
 * image either shows at once or waits, depending on the scrolling flag passed in at construction;
 * when it waits, imageLoadPending stays set until reloadImages binds the image info stored on the
 * view. release undoes the layout-specific changes and unbinds images, keyed on the adStyle chosen
 * at the last bind.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.data.CountFormatter;
import com.ss.android.sdk.minusscreen.common.model.AdInfo;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feed row for an article item that carries ad info. adStyle picks one of three layouts: 0 is text
 * only, 1 is the right-side image and 2 is the large image. While scrolling is set, image display
 * is deferred and reloadImages finishes it later.
 */
public class ArticleAdViewHolder extends FeedItemViewHolder
                implements ArticleListAdapter.ScrollAwareHolder {
    /**
     * Stays as chosen by the last decideAdStyle so that release and reloadImages act on the views
     * that layout actually used.
     */
    private int adStyle;
    /**
     * cellStyle binds the right-side image (style 1) and cardStyle binds the large image (style
     * 2); either may be null, and then that image is simply not bound.
     */
    private CellStyle cellStyle;
    private CellStyle cardStyle;
    private AvatarLoader imageLoader;
    /**
     * Only read in this class; its value at the moment a row is bound decides whether the image is
     * shown then or left for reloadImages.
     */
    private AtomicBoolean scrolling;
    private AdInfo adInfo;
    /**
     * Set when a bind was made while scrolling and the image still waits; cleared on immediate
     * display and on release.
     */
    private boolean imageLoadPending;

    public ArticleAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener, DiggBuryController diggBuryController,
                CellStyle cellStyle, CellStyle cardStyle, AvatarLoader imageLoader,
                int cellType, RelativeTimeFormatter timeFormatter, int imageWidth, int imageHeight, int rightImageHeight,
                int rightImageWidth, AtomicBoolean scrolling) {
        // The shorter form passes a layoutMode of 0.
        this(context, networkMonitor, itemListener, diggBuryController, cellStyle, cardStyle, imageLoader, cellType,
                        timeFormatter, imageWidth, imageHeight, rightImageHeight, rightImageWidth, 0, scrolling);
    }

    public ArticleAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener, DiggBuryController diggBuryController,
                CellStyle cellStyle, CellStyle cardStyle,
                AvatarLoader imageLoader, int cellType, RelativeTimeFormatter timeFormatter, int imageWidth,
                int imageHeight, int rightImageHeight, int rightImageWidth, int layoutMode, AtomicBoolean scrolling) {
        // The parent receives the image dimensions; rightImageWidth and rightImageHeight are used
        // again here for sizing the style 1 image and scaling the style 2 image.
        super(context, networkMonitor, itemListener, diggBuryController, cellType, timeFormatter, imageWidth, imageHeight,
                        rightImageHeight, rightImageWidth, layoutMode);
        this.cellStyle = cellStyle;
        this.cardStyle = cardStyle;
        this.imageLoader = imageLoader;
        this.scrolling = scrolling;
    }

    @Override
    protected void updateBackground() {
        super.updateBackground();
        this.adInfo = this.feedItem.adInfo;
        // Without ad info nothing ad-specific is bound: no item click listener is attached and
        // adStyle keeps its value from the previous bind.
        if (this.adInfo == null)
            return;
        this.feedRoot.setOnClickListener(this.itemClickListener);
        // decideAdStyle must run first, because layoutByMode branches on adStyle and style 1
        // relies on the right-title views it makes visible.
        decideAdStyle();
        layoutByMode();
    }

    /**
     * Style 1 fills the right-title block and hides the main title; styles 0 and 2 share the
     * normal title and info row. Comment counts are always hidden in both branches.
     */
    private void layoutByMode() {
        if (this.adStyle == 1) {
            this.title.setVisibility(View.GONE);
            bindTitle(this.rightTitle);
            ensureRightInfo();
            this.rightInfoLayout.setVisibility(View.VISIBLE);
            this.rightPopIcon.setOnClickListener(this.commentClickListener);
            setVisibilityByMode(this.rightPopIcon);
            bindImageOrText(this.rightSourceIcon, this.rightLabel);
            ViewUtils.setViewVisibility(this.rightCommentCount, View.GONE);
            bindExtraText(this.rightSource);
            // Removing before adding keeps a rebound holder from registering the same pre-draw
            // listener twice.
            this.rightTitle.getViewTreeObserver().removeOnPreDrawListener(this.titleLineListener);
            this.rightTitle.getViewTreeObserver().addOnPreDrawListener(this.titleLineListener);
        } else {
            bindTitle(this.title);
            ensureInfoLayout();
            this.infoLayout.setVisibility(View.VISIBLE);
            this.popIcon.setOnClickListener(this.commentClickListener);
            setVisibilityByMode(this.popIcon);
            // publishTime is treated as seconds; multiplying by 1000L gives milliseconds as a
            // long, so the product cannot overflow an int.
            bindText(this.time, this.timeFormatter.formatRelativeTime(this.feedItem.publishTime * 1000L));
            bindImageOrText(this.sourceIcon, this.label);
            ViewUtils.setViewVisibility(this.commentCount, View.GONE);
            bindExtraText(this.source);
            // Text-only rows tighten the info row's top margin to 5dp; resetLayout puts it back to
            // 6dp. The cast requires the info layout's parent to give it MarginLayoutParams,
            // otherwise ClassCastException is thrown.
            if (this.adStyle == 0) {
                Logger.e("BaseItemViewHolder", "article ad view holder 151:" + this.adInfo.title);
                ViewGroup.LayoutParams lp = this.infoLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
                mlp.topMargin = (int)ViewUtils.dip2Px(this.context, 5.0F);
            }
        }
    }

    @Override
    protected void bindImage(ImageInfo imageInfo, ImageView v) {
        // Any missing piece skips both the parent's binding and the loader call.
        if (imageInfo == null || v == null || this.imageLoader == null)
            return;
        super.bindImage(imageInfo, v);
        this.imageLoader.loadAvatar(v, imageInfo);
    }

    @Override
    protected void bindSource(TextView tv) {
        // The source slot shows the ad label, not the article source; a missing or empty label
        // hides the view.
        if (this.adInfo == null || StringUtils.isEmpty(this.adInfo.label)) {
            ViewUtils.setViewVisibility(tv, View.GONE);
            return;
        }
        ViewUtils.setViewVisibility(tv, View.VISIBLE);
        LabelStyler.bindLabel(this.context, tv, feedItem.labelStyle, this.adInfo.label);
    }

    @Override
    public void release() {
        // Listener removal comes before resetLayout and releaseImages, and both of those read
        // adStyle, which is still the value from the last bind.
        super.release();
        this.feedRoot.setOnClickListener(null);
        this.imageLoadPending = false;
        resetLayout();
        releaseImages();
    }

    /**
     * Reverses what decideAdStyle and layoutByMode changed for the current style, so a recycled
     * holder starts from the default layout.
     */
    private void resetLayout() {
        if (this.adStyle == 0) {
            this.infoLayout.setVisibility(View.GONE);
            this.popIcon.setOnClickListener(null);
            Logger.e("BaseItemViewHolder", "article ad view holder 191:");
            ViewGroup.LayoutParams lp = this.infoLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            mlp.topMargin = (int)ViewUtils.dip2Px(this.context, 6.0F);
        } else if (this.adStyle == 1) {
            this.title.setVisibility(View.VISIBLE);
            this.rightTitleLayout.setVisibility(View.GONE);
            this.rightInfoLayout.setVisibility(View.GONE);
            this.rightTitle.getViewTreeObserver().removeOnPreDrawListener(this.titleLineListener);
            this.rightPopIcon.setOnClickListener(null);
            // A title longer than two lines means the pre-draw listener moved the info row into
            // infoLayout and zeroed the title block's bottom margin; this hides that row and
            // restores the margin from the jrtt_feed_item_vertical_margin dimension.
            if (this.rightTitle.getLineCount() > 2 &&
                this.infoLayout != null) {
                this.infoLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = this.rightTitleLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
                mlp.bottomMargin =
                        this.context.getResources().getDimensionPixelSize(
                        ResourcesId.inst().getId("dimen", "jrtt_feed_item_vertical_margin"));
                this.popIcon.setOnClickListener(null);
            }
        } else if (this.adStyle == 2) {
            this.largeImageLayout.setVisibility(View.GONE);
            this.infoLayout.setVisibility(View.GONE);
            this.popIcon.setOnClickListener(null);
        }
    }

    private void releaseImages() {
        // The placeholder is applied before unbinding, and the image-info tag is cleared so a
        // later reloadImages has nothing to bind.
        if (this.adStyle == 1) {
            if (this.cellStyle == null || this.rightPic == null)
                return;
            this.cellStyle.applyPlaceholder(this.rightPic);
            this.cellStyle.unbindImage(this.rightPic);
            this.rightPic.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        } else if (this.adStyle == 2 &&
                this.cardStyle != null) {
            this.cardStyle.applyPlaceholder(this.largeImage);
            this.cardStyle.unbindImage(this.largeImage);
            this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        }
    }

    /**
     * Together with setPendingImages, lets the list adapter find rows whose image display was
     * deferred during scrolling.
     */
    public boolean hasPendingImages() {
        return this.imageLoadPending;
    }

    public void setPendingImages(boolean pending) {
        this.imageLoadPending = pending;
    }

    /**
     * Binds the image info stored on the view for the current style without the extra flag passed
     * to bindImage, then clears the view's image-info tag. Style 0 has no image, so nothing
     * happens.
     */
    public void reloadImages() {
        if (this.adStyle == 1) {
            if (this.cellStyle == null)
                return;
            ImageInfo img = getImageInfo(this.rightPic);
            if (img != null) {
                this.cellStyle.bindImage(this.rightPic, img, false);
                this.rightPic.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            }
        } else if (this.adStyle == 2) {
            ImageInfo img = getImageInfo(this.largeImage);
            if (img != null &&
                this.cardStyle != null) {
                this.cardStyle.bindImage(this.largeImage, img, false);
                this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            }
        }
    }

    private void decideAdStyle() {
        // Style 0 is the fallback whenever neither image layout qualifies.
        this.adStyle = 0;
        boolean[] flags = new boolean[2];
        // fillItemFlags writes two flags into the array: the first gates the large-image style for
        // call ads, the second gates the right-image style for download ads.
        this.settings.fillItemFlags(networkMonitor, flags);
        boolean showFlag = flags[0];
        boolean rightImageAdFlag = flags[1];
        if (rightImageAdFlag && this.adInfo.displayType == AdInfo.TYPE_DOWNLOAD &&
            !StringUtils.isEmpty(this.adInfo.imageUrl)) {
            this.adStyle = 1;
            ensureRightTitle();
            this.rightTitleLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = this.rightPic.getLayoutParams();
            // On large screens the shared DimenCache size replaces the size given to the
            // constructor.
            if (CountFormatter.isLargeScreen(this.context)) {
                lp.width = DimenCache.itemImageWidth;
                lp.height = DimenCache.itemImageHeight;
            } else {
                lp.width = this.rightImageWidth;
                lp.height = this.rightImageHeight;
            }
            this.rightPic.setLayoutParams(lp);
            ImageInfo imageInfo = new ImageInfo(this.adInfo.imageUrl, null);
            setImageInfo(this.rightPic, imageInfo);
            // When scrolling is set, the image waits: imageLoadPending makes hasPendingImages
            // report true so reloadImages can run later. Otherwise the image is shown now.
            if (!this.scrolling.get()) {
                reloadImages();
                this.imageLoadPending = false;
            }
            else
                this.imageLoadPending = true;
        } else if (showFlag && this.adInfo.displayType == AdInfo.TYPE_CALL) {
            // The large image needs a positive rightImageHeight, an image URL and positive image
            // dimensions, so the scaling below never divides by zero.
            boolean largeImageAdFlag = (this.rightImageHeight > 0) && (!StringUtils.isEmpty(this.adInfo.imageUrl)) && (this.adInfo.imageWidth > 0) && (this.adInfo.imageHeight > 0);
            int largeImageHeight = 0;
            int largeImageWidthSuitable = 1;
            if (largeImageAdFlag) {
                // Scale the height to the available width, capped at 3000px
                largeImageHeight = this.rightImageHeight * this.adInfo.imageHeight / this.adInfo.imageWidth;
                if(largeImageHeight > 3000) {
                    largeImageHeight = 3000;
                }
            }

            // A rightImageHeight below 40 rules out the large layout even for a valid image; the
            // row then stays text-only.
            if (this.rightImageHeight >= 40)
                largeImageWidthSuitable = 1;
            else
                largeImageWidthSuitable = 0;
            if(largeImageAdFlag && largeImageWidthSuitable == 1) {
                this.adStyle = 2;
                ensureLargeImageLayout();
                this.largeImageLayout.setVisibility(View.VISIBLE);
                // Only the height changes; ViewUtils.KEEP leaves the width as laid out.
                ViewUtils.updateLayout(this.largeImage, ViewUtils.KEEP, largeImageHeight);
                ImageInfo imageInfo = new ImageInfo(this.adInfo.imageUrl, null);
                // A progress drawable, picked for day or night mode, fills the view until the real
                // image is bound.
                this.largeImage.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), this.settings.isNightMode()));
                // reloadImages reads this tag back to find which image to bind.
                this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), imageInfo);

                Drawable background = this.largeImage.getBackground();
                // Resetting the background level to 0 starts any level-driven background from its
                // initial state on every rebind.
                if (background != null)
                    background.setLevel(0);
                if (!this.scrolling.get()) {
                    reloadImages();
                    this.imageLoadPending = false;
                }
                else
                    this.imageLoadPending = true;
            }
        }
    }

    private void bindTitle(TextView tv) {
        // Text is enabled only while the item is unread (readTimestamp at most 0), so read items
        // render in the disabled text state.
        tv.setText(this.adInfo.title);
        tv.setEnabled(this.feedItem.readTimestamp <= 0L);
    }

    private void bindExtraText(TextView tv) {
        // When extra text is enabled but blank after trimming, the view's visibility is left as it
        // was.
        if (!this.feedItem.isExtraTextEnabled()) {
            ViewUtils.setViewVisibility(tv, View.GONE);
            return;
        }

        String text = this.adInfo.extraText;
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(text.trim())) {
            return;
        } else {
            ViewUtils.setViewVisibility(tv, View.VISIBLE);
            tv.setText(text.trim());
        }
    }

    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Reports the holder's position at click time, not the position at bind time.
            ArticleAdViewHolder.this.itemListener.onItemClick(ArticleAdViewHolder.this.position, v);
        }
    };

    final View.OnClickListener commentClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Reports a pop-icon click with a kind value of 9; the other ad holders take this
            // value from getClickMode instead.
            ArticleAdViewHolder.this.itemListener.onPopIconClick(ArticleAdViewHolder.this.position, v, 9);
        }
    };

    // When the right-image title wraps past two lines, move the info row below the image.
    private ViewTreeObserver.OnPreDrawListener titleLineListener = new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
            // Removing itself first makes the check run once per registration; layoutByMode
            // registers it again on each bind.
            ArticleAdViewHolder.this.rightTitle.getViewTreeObserver().removeOnPreDrawListener(this);
            int mTitleLines = ArticleAdViewHolder.this.rightTitle.getLineCount();
            if (mTitleLines > 2) {
                Logger.d("BaseItemViewHolder", "onPreDraw(); title:" + ArticleAdViewHolder.this.adInfo.title);
                ArticleAdViewHolder.this.rightInfoLayout.setVisibility(View.GONE);
                ArticleAdViewHolder.this.ensureInfoLayout();
                ArticleAdViewHolder.this.infoLayout.setVisibility(View.VISIBLE);
                ArticleAdViewHolder.this.popIcon.setOnClickListener(ArticleAdViewHolder.this.commentClickListener);
                ArticleAdViewHolder.this.setVisibilityByMode(ArticleAdViewHolder.this.popIcon);
                ArticleAdViewHolder.this.bindText(ArticleAdViewHolder.this.time, ArticleAdViewHolder.this.timeFormatter.formatRelativeTime(ArticleAdViewHolder.this.feedItem.publishTime * 1000L));
                ArticleAdViewHolder.this.bindImageOrText(ArticleAdViewHolder.this.sourceIcon, ArticleAdViewHolder.this.label);
                ViewUtils.setViewVisibility(ArticleAdViewHolder.this.commentCount, View.GONE);
                ArticleAdViewHolder.this.bindExtraText(ArticleAdViewHolder.this.source);
                ViewGroup.LayoutParams lp = ArticleAdViewHolder.this.rightTitleLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
                mlp.bottomMargin = 0;
                // Returning false cancels this draw pass so the row is drawn with the new layout
                // on the next frame; true lets drawing go on unchanged.
                return false;
            }
            return true;
        }
    };
}
