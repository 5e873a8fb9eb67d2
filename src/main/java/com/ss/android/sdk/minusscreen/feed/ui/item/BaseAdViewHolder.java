/*
 * Provides the shared base for ad rows that show either a right-side image (mode 1) or a large
 * image (mode 2), with subclasses supplying the mode, subtitle, click kind, item-click action and
 * the two layout hooks. bindAdImage decides whether the image is bound now or deferred: while the
 * shared scrolling flag is set, the image info is parked in the view's image-info tag with a
 * placeholder background and imageLoadPending is raised, and reloadImages later binds from that
 * tag. Right images load through avatarLoader and large images through cellStyle. bindAdStyle
 * points the shared action, app and location view fields at one of two view sets, so later binding
 * writes into whichever layout is active. release removes listeners, clears images and restores
 * default visibilities.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdViewHolder extends FeedItemViewHolder
                implements ArticleListAdapter.ScrollAwareHolder {
    protected int adStyle;
    protected CellStyle cellStyle;
    /**
     * avatarLoader loads the mode 1 right image; imageLoader is used by the bindImage override for
     * other image views.
     */
    protected AvatarLoader avatarLoader;
    protected AvatarLoader imageLoader;
    /**
     * May be null, which bindAdImage treats the same as not scrolling.
     */
    AtomicBoolean scrolling;
    boolean imageLoadPending;

    public BaseAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener, DiggBuryController diggBuryController,
                    CellStyle cellStyle, AvatarLoader avatarLoader, AvatarLoader imageLoader,
                    int cellType, RelativeTimeFormatter timeFormatter, int imageWidth, int imageHeight, int rightImageHeight,
                    int rightImageWidth, int adStyle, AtomicBoolean scrolling) {
        // The shorter form passes a layoutMode of 0.
        this(context, networkMonitor, itemListener, diggBuryController, cellStyle, avatarLoader, imageLoader, cellType,
                        timeFormatter, imageWidth, imageHeight, rightImageHeight, rightImageWidth, adStyle, scrolling, 0);
    }

    public BaseAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener, DiggBuryController diggBuryController,
                CellStyle cellStyle, AvatarLoader avatarLoader, AvatarLoader imageLoader, int cellType, RelativeTimeFormatter timeFormatter, int imageWidth,
                int imageHeight, int rightImageHeight, int rightImageWidth, int adStyle, AtomicBoolean scrolling, int layoutMode) {
        super(context, networkMonitor, itemListener, diggBuryController, cellType, timeFormatter, imageWidth, imageHeight,
                        rightImageHeight, rightImageWidth, layoutMode);
        // Stored as given; the binding code in this class reads the mode from getAdMode instead.
        this.adStyle = adStyle;
        this.cellStyle = cellStyle;
        this.avatarLoader = avatarLoader;
        this.imageLoader = imageLoader;
        this.scrolling = scrolling;
    }

    abstract protected void layoutByMode();

    @Override
    protected void updateBackground() {
        super.updateBackground();
        // Every bind shows the info layout; release hides it again.
        ViewUtils.setViewVisibility(this.infoLayout, View.VISIBLE);
    }

    /**
     * Only modes 1 and 2 bind anything. A null scrolling counts as unset, so the image loads at
     * once. While deferred, the info is kept in the view's image-info tag and a placeholder
     * background is shown until reloadImages runs.
     */
    protected void bindAdImage(ImageInfo imageInfo) {
        if (imageInfo == null)
            return;
        boolean preloaded = false;
        if (this.scrolling != null)
            preloaded = this.scrolling.get();
        switch (getAdMode()) {
            case 1:
                if (this.rightImageAdImage == null)
                    return;
                // Mode 1 lays the row out before any image decision, while mode 2 resets the
                // layout first; modes other than 1 and 2 leave everything unchanged.
                layoutByMode();
                if (!preloaded) {
                    this.imageLoadPending = false;
                    bindRightImage(imageInfo);
                } else {
                    this.imageLoadPending = true;
                    this.rightImageAdImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), imageInfo);
                    this.rightImageAdImage.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), this.nightMode));
                }
                break;
            case 2:
                if (this.largeImage == null)
                    return;
                resetLayout();
                if (!preloaded) {
                    this.imageLoadPending = false;
                    bindLargeImage(imageInfo);
                } else {
                    this.imageLoadPending = true;
                    this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), imageInfo);
                    this.largeImage.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), this.nightMode));
                }
                break;
        }
    }

    protected void bindLargeImage(ImageInfo imageInfo) {
        // Invalid or missing info returns without touching the tag, so deferred info survives for
        // a later reload.
        if ((imageInfo == null) || (!imageInfo.isValid()) || (this.largeImage == null))
            return;
        // The tag is cleared only after a successful hand-off to cellStyle; without cellStyle the
        // info stays on the view.
        if (this.cellStyle != null) {
            this.cellStyle.bindImage(this.largeImage, imageInfo, false);
            this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        }
    }

    protected void bindRightImage(ImageInfo imageInfo) {
        if ((imageInfo == null) || (!imageInfo.isValid()) || (this.rightImageAdImage == null))
            return;
        // The tag icon is hidden even when no avatarLoader is available to load the image.
        ViewUtils.setViewVisibility(this.rightImageAdImageTagIcon, View.GONE);
        if (this.avatarLoader != null) {
            this.avatarLoader.loadAvatar(this.rightImageAdImage, imageInfo);
            this.rightImageAdImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        }
    }

    /**
     * Mode 1 writes into the right-image title and hides the main title; mode 2 writes into the
     * main title; any other mode, or an empty subtitle, leaves all views untouched.
     */
    protected void bindSubtitleText(String subtitle, int mode) {
        if (StringUtils.isEmpty(subtitle))
            return;
        TextView tv = null;
        switch (mode) {
            case 1:
                tv = this.rightImageAdTitle;
                ViewUtils.setViewVisibility(this.title, View.GONE);
                break;
            case 2:
                tv = this.title;
        }
        if (tv == null)
            return;
        ViewUtils.setViewVisibility(tv, View.VISIBLE);
        tv.setText(subtitle);
        // Enabled only while unread, matching how titles mark read items elsewhere.
        if (this.feedItem != null)
            tv.setEnabled(this.feedItem.readTimestamp <= 0L);
    }

    @Override
    protected void bindSource(TextView tv) {
        String subtitle = getSubtitle();
        if ((StringUtils.isEmpty(subtitle)) || (tv == null)) {
            ViewUtils.setViewVisibility(tv, View.GONE);
            return;
        }
        ViewUtils.setViewVisibility(tv, View.VISIBLE);
        // Label style 3 is used when no feed item is bound.
        int label = this.feedItem == null ? 3 : this.feedItem.labelStyle;
        LabelStyler.bindLabel(this.context, tv, label, subtitle);
    }

    abstract protected String getSubtitle();

    abstract protected int getClickMode();

    /**
     * Applies the right-image margin first and overrides it for mode 2, so every other mode gets
     * the right-image value. The cast requires MarginLayoutParams.
     */
    protected void adjustRightMargin(View layout, int mode) {
        if (layout == null)
            return;
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
        mlp.rightMargin = this.resources.getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_right_image_ad_info_layout_right_margin"));
        if (mode == 2)
            mlp.rightMargin = this.resources.getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_large_image_ad_info_layout_right_margin"));
    }

    protected void hideTextView(TextView tv) {
        ViewUtils.setViewVisibility(tv, View.GONE);
    }

    /**
     * Hides the commentCount view.
     */
    protected void hideRightPopIcon() {
        ViewUtils.setViewVisibility(this.commentCount, View.GONE);
    }

    protected void hideAltMark() {
        ViewUtils.setViewVisibility(this.altMark, View.GONE);
    }

    /**
     * true shows both large-image layouts and hides the right-image layout; false does the
     * reverse. The right info layout and the container are shown in both cases.
     */
    protected void setLayoutVisibility(boolean largeImageVisibility) {
        ViewUtils.setViewVisibility(this.largeImageAdInfoLayout, largeImageVisibility ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(this.largeImageLayout, largeImageVisibility ? View.VISIBLE : View.GONE);

        ViewUtils.setViewVisibility(this.rightImageAdLayout, largeImageVisibility ? View.GONE : View.VISIBLE);
        ViewUtils.setViewVisibility(this.rightAdInfoLayout, View.VISIBLE);
        ViewUtils.setViewVisibility(this.adInfoLayoutContainer, View.VISIBLE);
    }

    protected void updateAdViews() {
        setClickListener(this.feedRoot, this.actionClickListener);
        setClickListener(this.popIcon, this.mainClickListener);
    }

    /**
     * Needs a bound feed item, since it reads publishTime (seconds, scaled to milliseconds)
     * without a null check.
     */
    protected void bindActionArea() {
        bindImageOrText(this.sourceIcon, this.label);
        hideTextView(this.source);
        hideRightPopIcon();
        bindText(this.time, this.timeFormatter.formatRelativeTime(this.feedItem.publishTime * 1000L));
        setVisibilityByMode(this.popIcon);
        hideAltMark();
    }

    abstract protected void resetLayout();

    @Override
    protected void bindImage(ImageInfo imageInfo, ImageView v)
    {
        if (imageInfo == null || v == null || this.imageLoader == null)
            return;
        super.bindImage(imageInfo, v);
        this.imageLoader.loadAvatar(v, imageInfo);
    }

    final View.OnClickListener mainClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The third argument comes from getClickMode, so each subclass reports its own click
            // kind.
            BaseAdViewHolder.this.itemListener.onPopIconClick(BaseAdViewHolder.this.position, v, BaseAdViewHolder.this.getClickMode());
        }
    };

    final View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The item is marked read before the subclass handles the click.
            FeedItemViewHolder.markRead(BaseAdViewHolder.this.context, BaseAdViewHolder.this.feedItem);
            BaseAdViewHolder.this.onItemClick(v);
        }
    };

    abstract protected void onItemClick(View v);

    /**
     * Only modes 1 and 2 repoint the fields; any other mode keeps the references from the previous
     * call.
     */
    protected void bindAdStyle(int mode) {
        AdHolder ad = null;
        switch (mode) {
            case 1:
                ad = this.rightAdHolder;
                break;
            case 2:
                ad = this.largeAdHolder;
        }

        if(ad == null) {
            return;
        }
        this.actionAdBtnLayout = ad.actionBtnLayout;
        this.actionAdIcon = ad.actionIcon;
        this.actionAdText = ad.actionText;
        this.actionAdInfo = ad.actionInfo;
        this.appAdInfoLayout = ad.appInfoLayout;
        this.adNameView = ad.appName;
        this.adDetailView = ad.appDetail;
        this.adDownloadLayout = ad.downloadLayout;
        this.adDownloadSize = ad.downloadSize;
        this.adDownloadStatus = ad.downloadStatus;
        this.adDownloadProgress = ad.downloadProgress;
        this.lbsAdInfoLayout = ad.lbsInfoLayout;
        this.lbsAdAddressView = ad.lbsAddress;
        this.lbsAdCurrentPrice = ad.lbsCurrentPrice;
        this.lbsAdOriginPrice = ad.lbsOriginPrice;
        this.lbsAdSoldNumber = ad.lbsSoldNumber;
    }

    public boolean hasPendingImages() {
        return this.imageLoadPending;
    }

    public void setPendingImages(boolean pending) {
        this.imageLoadPending = pending;
    }

    abstract protected int getAdMode();

    /**
     * Clearing the tag means a reloadImages after this finds no info, and both bind methods return
     * early on null.
     */
    protected void clearImages() {
        switch (getAdMode()) {
            case 1:
                if (this.rightImageAdImage == null)
                    return;
                this.avatarLoader.clearAvatar(this.rightImageAdImage);
                this.rightImageAdImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
                break;
            case 2:
                if ((this.cellStyle == null) || (this.largeImage == null))
                    return;
                this.cellStyle.applyPlaceholder(this.largeImage);
                this.cellStyle.unbindImage(this.largeImage);
                this.largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        }
    }

    @Override
    public void release() {
        super.release();
        // Listeners are detached first, then images cleared, then views returned to defaults: main
        // title visible and all ad layouts hidden.
        setClickListener(this.feedRoot, null);
        setClickListener(this.popIcon, null);
        setClickListener(this.largeImageLayout, null);
        clearImages();
        ViewUtils.setViewVisibility(this.title, View.VISIBLE);
        ViewUtils.setViewVisibility(this.infoLayout, View.GONE);
        ViewUtils.setViewVisibility(this.largeImageLayout, View.GONE);
        ViewUtils.setViewVisibility(this.largeImageAdInfoLayout, View.GONE);
        ViewUtils.setViewVisibility(this.rightImageAdLayout, View.GONE);
    }

    /**
     * Safe to call when nothing is pending: with no stored info the bind methods receive null and
     * return.
     */
    public void reloadImages() {
        switch (getAdMode()) {
            case 1:
                bindRightImage(getImageInfo(this.rightImageAdImage));
                break;
            case 2:
                bindLargeImage(getImageInfo(this.largeImage));
        }
    }
}
