/*
 * Binds a call-style ad from a feed item's callAd onto the shared ad cell views and handles its
 * action button. updateBackground stores the model, chooses the right-image or large-image layout
 * from displayType, then runs the base binding steps plus this holder's own text bindings. The
 * button listener logs a click event and, for actionType 1 with a phone number, logs a call event
 * and opens the dialer; whole-cell clicks go to the ItemListener instead. The layout, subtitle and
 * mode overrides read adModel.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.PhoneUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.CallAdItem;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class EmbeddedAdViewHolder extends BaseAdViewHolder {

    /**
     * Replaced from feedItem.callAd on each bind; only a null feedItem leaves the previous value
     * in place.
     */
    public CallAdItem adModel;

    public EmbeddedAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener,
                                DiggBuryController diggBuryController, CellStyle cellStyle,
                                AvatarLoader avatarLoader, AvatarLoader imageLoader,
                                int cellType, RelativeTimeFormatter timeFormatter,
                                int imageWidth, int imageHeight, int rightImageHeight, int rightImageWidth, int adStyle, AtomicBoolean scrolling
                                ) {
        super(context, networkMonitor, itemListener, diggBuryController, cellStyle, avatarLoader,
                imageLoader, cellType, timeFormatter, imageWidth, imageHeight, rightImageHeight, rightImageWidth, adStyle, scrolling
        );
    }

    @Override
    protected void updateBackground() {
        super.updateBackground();
        if (feedItem == null) {
            return;
        }

        adModel = feedItem.callAd;

        if (adModel == null) {
            return;
        }

        super.updateBackground();
        // displayType 1 picks the right-image layout and 2 the large-image one; other values keep
        // the holder's current layout.
        switch (adModel.displayType) {
            case 1:
                ensureRightImageAd();
                setLayoutVisibility(false);
                break;
            case 2:
                ensureLargeAdInfo();
                setLayoutVisibility(true);
                break;
            default:
        }
        // bind ad images
        bindAdImage(adModel.image);

        inflateActionInfo(adModel.displayType);
        ensureInfoLayout();
        bindActionButton(adModel.displayType);
        bindAdStyle(adModel.displayType);
        // The description fills the subtitle slot here, while alertText later fills actionAdInfo
        // in bindSubtitle.
        bindSubtitleText(adModel.description, adModel.displayType);
        bindActionArea();
        updateAdViews();
        bindSubtitle();
        bindActionText();
        adjustRightMargin(actionAdInfo, adModel.displayType);

        // Only the action info block and the button stay visible; the location and app blocks used
        // by other ad types are hidden.
        ViewUtils.setVisibility(lbsAdInfoLayout, View.GONE);
        ViewUtils.setVisibility(appAdInfoLayout, View.GONE);
        ViewUtils.setVisibility(actionAdInfo, View.VISIBLE);
        ViewUtils.setVisibility(actionAdBtnLayout, View.VISIBLE);
    }

    private void bindActionText() {
        if (actionAdBtnLayout == null && adModel == null) {
            return;
        }
        // Unlike the app ad, the action icon is shown; buttonText wins, actionType 1 falls back to
        // the call string resource, and other types keep the existing text.
        ViewUtils.setVisibility(actionAdIcon, View.VISIBLE);
        if (!StringUtils.isEmpty(adModel.buttonText)) {
            actionAdText.setText(adModel.buttonText);
        } else if (adModel.actionType == 1) {
            actionAdText.setText(resources.getString(ResourcesId.inst().getId("string", "jrtt_actionad_action_text")));
        }
    }

    private void bindSubtitle() {
        if (adModel != null && actionAdInfo != null && !StringUtils.isEmpty(adModel.alertText)) {
            actionAdInfo.setText(adModel.alertText);
        }
    }

    @Override
    protected void layoutByMode() {
        if (rightImageAdImageLayout == null || adModel == null || adModel.image == null  || !adModel.image.isValid()) {
            return;
        }
        ViewGroup.LayoutParams params = rightImageAdImageLayout.getLayoutParams();
        params.width = DimenCache.adImageWidth;
        // Example: adImageWidth 300 with a 600x400 image gives a 300x200 slot, truncated by
        // integer division.
        params.height = DimenCache.adImageWidth * adModel.image.mHeight / adModel.image.mWidth;
    }

    @Override
    protected void resetLayout() {
        if (largeImage == null || adModel == null || adModel.image == null  || !adModel.image.isValid()) {
            return;
        }
        // Example: rightImageHeight 180 with a 600x400 image gives a height of 120.
        int height = rightImageHeight * adModel.image.mHeight / adModel.image.mWidth;
        updateLayoutSize(largeImage, 0, height);
    }

    @Override
    public void onItemClick(View view) {
        if (itemListener != null) {
            // Cell clicks go to the list listener with this holder's position, not to the ad model
            // as in AppAdViewHolder.
            itemListener.onItemClick(position, view);
        }
    }

    final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (adModel == null || context == null) {
                return;
            }

            // The generic click is logged before the action type is checked, so it is recorded
            // even when no call is placed.
            EventLogger.onEvent(EmbeddedAdViewHolder.this.context,
                    "embeded_ad",
                    "click",
                    adModel.id,
                    2L);

            switch (adModel.actionType) {
                case 1:
                    // Without a phone number nothing more happens; any exception from the call
                    // logging or dialing is swallowed.
                    if (StringUtils.isEmpty(adModel.phoneNumber)) {
                        return;
                    }
                    try {

                        EventLogger.onEvent(EmbeddedAdViewHolder.this.context,
                                "feed_call",
                                "click_call",
                                adModel.id,
                                adModel.actionType);

                        PhoneUtils.dial(context, adModel.phoneNumber);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void hideTextView(TextView textView) {
        if (adModel == null || textView == null) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }
        // title is shown first and appName is the fallback; the view is hidden when both are
        // empty.
        String subTitle = StringUtils.isEmpty(adModel.title) ? adModel.appName : adModel.title;
        if (!StringUtils.isEmpty(subTitle)) {
            textView.setText(subTitle);
            ViewUtils.setVisibility(textView, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(textView, View.GONE);
        }
    }

    @Override
    protected void updateAdViews() {
        super.updateAdViews();
        // After the base wiring, the button layout gets this holder's clickListener.
        setClickListener(actionAdBtnLayout, clickListener);
    }

    @Override
    protected int getAdMode() {
        return adModel != null ? adModel.displayType : 0;
    }

    @Override
    protected String getSubtitle() {
        return adModel != null ? adModel.label : null;
    }

    @Override
    protected int getClickMode() {
        // Fixed value reported to the base class; AppAdViewHolder reports 10.
        return 16;
    }
}
