/*
 * Binds an app-download ad from a feed item onto the shared ad cell views of BaseAdViewHolder.
 * updateBackground is the entry point: it stores the item's appAd in adModel, picks the
 * right-image or large-image layout from displayType, then runs the base binding steps and this
 * holder's own ones in a fixed order. The layout, subtitle, mode and click overrides all read
 * adModel, so they only do real work once updateBackground has stored a model. Whole-cell clicks
 * and action-button clicks both end in adModel.handleClick and differ only in the click type
 * passed.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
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
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppAdViewHolder extends BaseAdViewHolder {

    /**
     * Replaced from feedItem.appAd on each bind; only a null feedItem leaves the previous value in
     * place, because that check returns before the assignment.
     */
    public RatedAdItem adModel;

    public AppAdViewHolder(Context context, ItemContext networkMonitor, ItemListener itemListener,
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
        // Both checks come before super.updateBackground, so a cell with no app ad gets none of
        // the base binding either.
        if (feedItem == null) {
            return;
        }

        adModel = feedItem.appAd;

        if (adModel == null) {
            return;
        }

        super.updateBackground();
        // displayType 1 uses the right-image layout and hides the large one, and 2 does the
        // reverse; any other value keeps whatever layout the holder already has.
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

        inflateAppAd(true, adModel.displayType);
        ensureInfoLayout();
        bindActionButton(adModel.displayType);
        bindAdStyle(adModel.displayType);
        // The ad's title goes into the subtitle slot for the chosen displayType.
        bindSubtitleText(adModel.title, adModel.displayType);
        bindActionArea();
        updateAdViews();
        bindDescription();
        bindActionText();
        adjustRightMargin(appAdInfoLayout, adModel.displayType);

        // Only the app info block and the action button stay shown; the location and action info
        // blocks that other ad types use in the same cell are hidden.
        ViewUtils.setVisibility(lbsAdInfoLayout, View.GONE);
        ViewUtils.setVisibility(actionAdInfo, View.GONE);
        ViewUtils.setVisibility(appAdInfoLayout, View.VISIBLE);
        ViewUtils.setVisibility(actionAdBtnLayout, View.VISIBLE);

        bindExtraText();

        // ad download
        ViewUtils.setVisibility(adDownloadLayout, View.GONE);
        // The button background is resolved for the current nightMode on every bind.
        ViewUtils.setBackgroundResource(actionAdBtnLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), nightMode));
    }


    @Override
    protected void layoutByMode() {
        // Example: with DimenCache.adImageWidth 300 and a 600x400 image the slot becomes 300x200;
        // integer division drops any fraction, and nothing is resized unless the image is valid.
        if (rightImageAdImageLayout == null || adModel == null || adModel.image == null  || !adModel.image.isValid()) {
            return;
        }
        ViewGroup.LayoutParams params = rightImageAdImageLayout.getLayoutParams();
        params.width = DimenCache.adImageWidth;
        params.height = DimenCache.adImageWidth * adModel.image.mHeight / adModel.image.mWidth;
    }

    @Override
    protected void resetLayout() {
        if (largeImage == null || adModel == null || adModel.image == null  || !adModel.image.isValid()) {
            return;
        }
        // Example: rightImageHeight 180 with a 600x400 image gives 180*400/600 = 120 for the large
        // image height.
        int height = rightImageHeight * adModel.image.mHeight / adModel.image.mWidth;
        updateLayoutSize(largeImage, 0, height);
    }

    private void bindExtraText() {
        if (adModel == null || adDetailView == null) {
            ViewUtils.setVisibility(adDetailView, View.GONE);
            return;
        }
        // Example: appSize "12MB" and downloadCount "5000" show "12MB  5000"; the size alone shows
        // "12MB" followed by two spaces; the count alone shows "5000"; with both empty the view is
        // hidden.
        if (!StringUtils.isEmpty(adModel.downloadCount) ||
                !StringUtils.isEmpty(adModel.appSize)) {
            // bind download count and app size
            ViewUtils.setVisibility(adDetailView, View.VISIBLE);
            String text = "";
            if (!StringUtils.isEmpty(adModel.appSize)) {
                text += adModel.appSize + "  ";
            }
            if (!StringUtils.isEmpty(adModel.downloadCount)) {
                text += adModel.downloadCount;
            }
            adDetailView.setText(text);
        } else {
            ViewUtils.setVisibility(adDetailView, View.GONE);
        }
    }

    @Override
    protected int getAdMode() {
        // 0 when there is no model, which matches neither layout case handled in updateBackground.
        return adModel != null ? adModel.displayType : 0;
    }

    @Override
    protected String getSubtitle() {
        return adModel == null ? null : adModel.label;
    }

    @Override
    protected int getClickMode() {
        // Fixed value reported to the base class; EmbeddedAdViewHolder reports 16.
        return 10;
    }

    private void bindActionText() {
        ViewUtils.setVisibility(actionAdIcon, View.GONE);
        // A non-empty buttonText always wins; actionType 1 falls back to the download string
        // resource, and any other type leaves the text the view already held.
        if (!StringUtils.isEmpty(adModel.buttonText)) {
            actionAdText.setText(adModel.buttonText);
        } else if (adModel.actionType == 1) {
            actionAdText.setText(resources.getString(
                    ResourcesId.inst().getId("string", "jrtt_app_download_text")));
        }
    }

    private void bindDescription() {
        if (adModel != null && adNameView != null && !StringUtils.isEmpty(adModel.appName)) {
            adNameView.setText(adModel.appName);
        }
    }

    @Override
    public void onItemClick(View view) {
        // Whole-cell clicks pass click type 1 and the action button passes 2, so handleClick can
        // tell them apart.
        handleAction(1);
    }

    final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleAction(2);
        }
    };

    private void handleAction(int clickType) {
        if (adModel == null) {
            return;
        }
        adModel.handleClick(context, true, clickType, 1);
    }

    @Override
    protected void hideTextView(TextView textView) {
        if (adModel == null || textView == null) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }
        // source takes priority and appName is the fallback; the view is hidden only when both are
        // empty.
        String subTitle = StringUtils.isEmpty(adModel.source) ? adModel.appName : adModel.source;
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
        // After the base wiring, the button layout gets this holder's clickListener so button taps
        // go to handleAction(2).
        setClickListener(actionAdBtnLayout, clickListener);
    }

    @Override
    public void applyActionButtonColors() {
        if (actionAdBtnLayout == null) {
            return;
        }
        // Switches the button to its "begin" background and text color, each resolved for the
        // current nightMode.
        ViewUtils.setBackgroundResource(actionAdBtnLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg"), this.nightMode));
        actionAdText.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color"), nightMode)));
    }
}
