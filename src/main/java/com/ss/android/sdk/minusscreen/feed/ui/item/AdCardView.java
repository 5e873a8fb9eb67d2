/*
 * Renders a location-based shop ad in the feed list. updateBackground takes the ad from the bound
 * feed item and runs the base card's binding steps. It then fills the address, price and tag views
 * and shows only the shop info block. The overridden hooks for the right image, image sizing,
 * colors, description, subtitle and ad mode all read the same cached ad field, so they produce
 * output only after updateBackground has set it. A click opens the ad's URL and records an event.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.common.data.CountFormatter;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.ShopItem;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shop ad card built on the article card layout; its data comes from feedItem.lbsAd, cached in
 * ad.
 */
public class AdCardView extends BaseAdViewHolder {

    /**
     * Written only by updateBackground. When feedItem is null it returns before reassigning, so
     * this keeps the value from the previous bind.
     */
    public ShopItem ad;

    public AdCardView(Context context, ItemContext networkMonitor, ItemListener itemListener,
            DiggBuryController diggBuryController, CellStyle cellStyle,
            final AvatarLoader avatarLoader, AvatarLoader imageLoader,
            int cellType, RelativeTimeFormatter timeFormatter,
            int imageWidth, int imageHeight,
            int rightImageHeight,
            int rightImageWidth, int adStyle, AtomicBoolean scrolling) {
        // All arguments go to the base holder unchanged; this class adds no state of its own
        // beyond ad.
        super(context, networkMonitor, itemListener, diggBuryController, cellStyle, avatarLoader,
                imageLoader, cellType, timeFormatter, imageWidth,
                imageHeight, rightImageHeight,
                rightImageWidth, adStyle, scrolling);
    }

    @Override
    protected void updateBackground() {
        if (feedItem == null) {
            return;
        }

        // The other overrides read this cached field. A null lbsAd returns before any binding,
        // and those overrides then return early.
        ad = feedItem.lbsAd;
        if (ad == null) {
            return;
        }

        super.updateBackground();
        ensureRightImageAd();
        ensureInfoLayout();
        // The ad's layoutType chooses both the inflated variant and the style applied to it, so
        // the two always match.
        inflateLbsAd(ad.layoutType);
        bindAdStyle(ad.layoutType);
        setLayoutVisibility(false);

        // The ad's image, description and layoutType feed the base binding helpers before the
        // shop-specific views are filled below.
        bindAdImage(ad.image);
        bindSubtitleText(ad.description, ad.layoutType);
        bindActionArea();
        bindSubtitle();

        bindPriceViews();

        updateAdViews();
        // After the views are filled, the shop info block is the only ad block left visible. The
        // app-ad block, action info and action button layout are hidden so that nothing shown by
        // an earlier bind remains.
        ViewUtils.setViewVisibility(lbsAdInfoLayout, View.VISIBLE);
        ViewUtils.setViewVisibility(appAdInfoLayout, View.GONE);
        ViewUtils.setViewVisibility(actionAdInfo, View.GONE);
        ViewUtils.setViewVisibility(actionAdBtnLayout, View.GONE);
    }

    @Override
    protected void bindRightImage(ImageInfo image) {
        // Returns before base binding when there is no ad, no tag icon view or no image, so the
        // right image is not touched in those cases.
        if (ad == null || rightImageAdImageTagIcon == null) {
            return;
        }

        if (image == null) {
            return;
        }

        super.bindRightImage(image);

        // The tag icon shows the ad's appointment text only when that text is non-empty; otherwise
        // it is hidden.
        if (StringUtils.isEmpty(ad.appointment)) {
            ViewUtils.setViewVisibility(rightImageAdImageTagIcon, View.GONE);
        } else {
            ViewUtils.setViewVisibility(rightImageAdImageTagIcon, View.VISIBLE);
            rightImageAdImageTagIcon.setText(ad.appointment);
        }
    }

    @Override
    protected void layoutByMode() {
        // Returns for a missing or invalid image before the size math divides by the image width.
        if (rightImageAdImageLayout == null || ad == null || ad.image == null || !ad.image.isValid()) {
            return;
        }

        ViewGroup.LayoutParams params = rightImageAdImageLayout.getLayoutParams();
        // Large screens size the image from the shared cached item width, while other screens use
        // this holder's imageWidth.
        if (CountFormatter.isLargeScreen(context)) {
            //大屏
            params.width = DimenCache.itemImageWidth;
            params.height = DimenCache.itemImageWidth * ad.image.mHeight / ad.image.mWidth;
        } else {
            params.width = imageWidth;
            // Height keeps the image's aspect ratio. The multiplication comes before the division,
            // so truncation happens once: a width of 300 with a 600x400 image gives 300 * 400 /
            // 600 = 200.
            params.height = imageWidth * ad.image.mHeight / ad.image.mWidth;
        }
    }

    @Override
    protected void resetLayout() {
        if (largeImage == null || ad == null || ad.image == null || !ad.image.isValid()) {
            return;
        }

        // Same aspect scaling against rightImageHeight, which holds the large image width: 720
        // and a 1000x500 image give 360.
        int height = rightImageHeight * ad.image.mHeight / ad.image.mWidth;
        updateLayoutSize(largeImage, 0, height);
    }

    @Override
    protected void applyRightImageAdColors() {
        // Base colors are applied first, then the tag icon gets its text color and background
        // drawable for the current nightMode.
        super.applyRightImageAdColors();

        if (rightImageAdImageTagIcon != null) {
            rightImageAdImageTagIcon.setTextColor(
                    NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi7"), nightMode));
            rightImageAdImageTagIcon.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_appointment_ad_textpage"), nightMode));
        }
    }

    /**
     * Puts the shop summary into the address view. An empty or null summary leaves that view's
     * text unchanged.
     */
    private void bindSubtitle() {
        String subtitle = getAdSummary();
        if (StringUtils.isEmpty(subtitle)) {
            return;
        }

        if (lbsAdAddressView != null) {
            lbsAdAddressView.setText(subtitle);
        }
    }

    /**
     * Fills the current price, the original price with a strike-through, and the sold count.
     */
    private void bindPriceViews() {
        if (ad == null) {
            return;
        }

        if (lbsAdInfoLayout != null) {
            lbsAdInfoLayout.setVisibility(View.VISIBLE);
        }

        if (lbsAdCurrentPrice != null) {
            lbsAdCurrentPrice.setText(ad.price);
        }

        if (lbsAdOriginPrice != null) {
            lbsAdOriginPrice.setText(ad.value);
            // Strike-through is added to the existing paint flags.
            lbsAdOriginPrice.getPaint().setFlags(lbsAdOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The sold count is set only when sales is non-empty; otherwise the view keeps its earlier
        // text.
        if (lbsAdSoldNumber != null && !StringUtils.isEmpty(ad.sales)) {
            lbsAdSoldNumber.setText(ad.sales);
        }
    }

    @Override
    protected void hideTextView(TextView desc) {
        if (ad == null || desc == null) {
            ViewUtils.setViewVisibility(desc, View.GONE);
            return;
        }

        String description = StringUtils.isEmpty(ad.source) ? ad.appName : ad.source;
        if (StringUtils.isEmpty(description)) {
            ViewUtils.setViewVisibility(desc, View.GONE);
        } else {
            desc.setText(description);
            ViewUtils.setViewVisibility(desc, View.VISIBLE);
        }
    }

    /**
     * Joins area, shop and distance into one line, such as area "A", shop "B" and distance "500m"
     * giving "A / B 500m". Returns null when there is no ad or hasShopInfo is false.
     */
    public String getAdSummary() {
        if (ad == null || !ad.hasShopInfo()) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ad.merchantArea);
        stringBuilder.append(" / ");
        stringBuilder.append(ad.shop);
        stringBuilder.append(" ").append(ad.distance);
        return stringBuilder.toString();
    }

    @Override
    protected String getSubtitle() {
        return ad == null ? null : ad.adLabel;
    }

    @Override
    protected int getClickMode() {
        // Returns the same fixed value for every shop ad, regardless of the ad's data.
        return 30;
    }

    @Override
    protected int getAdMode() {
        // Falls back to 0 when no ad has been cached.
        return (ad != null) ? ad.layoutType : 0;
    }

    @Override
    protected void onItemClick(View view) {
        // Does nothing without a context, an ad or a non-empty openUrl. The click event is logged
        // with the ad id and a value of 1 only after the URL has been launched.
        if (context != null && ad != null && !StringUtils.isEmpty(ad.openUrl)) {
            AppUtil.startActivityForUrl(context, ad.openUrl);
            EventLogger.onEvent(context, "embeded_ad", "click", ad.adId, 1L);
        }
    }
}
