/*
 * Binds an app-download ad card. bind(View) looks up the card's child views by resource name and
 * attaches the click listeners. bindData(RatedAdItem) then sizes and loads the icon, fills in the
 * name, label and rating or download count, and re-applies the day or night theme when the AppData
 * setting has changed since the last theme pass. bind must run before bindData or applyTheme,
 * because both use the view fields it fills. Taps on the whole card and on the action button both
 * go to handleClick on the item held in adData, so the listeners act on the most recently bound
 * item.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.AdItem;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.ui.view.DrawableCenterTextView;

public class AppAdBinder {
    public View rootView;

    //广告区域
    public LinearLayout appAdLayout;
    // App广告icon
    public ImageView appIcon;
    //广告名称
    public TextView appName;
    // App广告图标上的标签（如，安全下载，双11疯抢等）
    public TextView appIconLabel;
    //星星
    public RatingBar starRating;
    // 火热
    public TextView hotText;
    //广告行动按钮
    public DrawableCenterTextView actionButton;
    // 下载进度条
    public ProgressBar downloadProgress;
    // 下载成功
    public android.view.View downloadSuccessView;
    // 下载成功的下载数量
    public TextView downloadSuccessSize;
    // 下载量
    public android.view.View downloadTextView;
    // 下载量的数字部分
    public TextView downloadSize;


    protected Context context;
    protected AppData settings;
    protected SpipeData accountManager;
    protected final Resources resources;
    protected final ItemContext imageUtil;
    private CellStyle imageLoader;

    /**
     * Theme last applied through refreshNightMode; it starts false, so a first bind in day mode
     * skips applyTheme and the layout's own resources stay in place.
     */
    public boolean nightMode = false;
    ColorFilter colorFilter;

    /**
     * Target width for icon scaling: 62% of the screen width in pixels, truncated, e.g. 1080 px
     * gives 669.
     */
    private int maxImageWidth;

    /**
     * Item shown now; read by both click listeners, updateContent and updateRating.
     */
    public RatedAdItem adData;

    public AppAdBinder(Context context, ItemContext imageUtil, CellStyle imageLoader){
        this.context = context;
        this.imageUtil = imageUtil;
        accountManager = SpipeData.getInstance();
        this.settings = AppData.getInstance();
        resources = this.context.getResources();
        this.colorFilter = AppData.getNightColorFilter();
        this.imageLoader = imageLoader;
        maxImageWidth = (int)(resources.getDisplayMetrics().widthPixels * 0.62);
    }

    /**
     * Must be called with the inflated card before bindData; a later call looks up the views again
     * and re-attaches the same listeners.
     */
    public void bind(View adView){
        findViews(adView);
        bindListeners();
    }

    protected void findViews(final View rootView) {

        this.rootView = rootView;

        // If no view with the resolved id exists, findViewById returns null and the field stays
        // null, so later calls on it would throw.
        appAdLayout = (LinearLayout) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_appad_layout"));
        // App广告icon
        appIcon = (ImageView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_appicon"));
        //广告名称
        appName = (TextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_appname"));
        // App广告图标上的标签（如，安全下载，双11疯抢等）
        appIconLabel = (TextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_appicon_lable_info"));
        //星星
        starRating = (RatingBar)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_star"));
        // 火热
        hotText = (TextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_hot"));

        //广告行动按钮
        actionButton = (DrawableCenterTextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_action_btn"));
        // 下载进度条
        downloadProgress = (ProgressBar)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_download_progress"));
        // 下载成功
        downloadSuccessView = (android.view.View)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_download_success"));
        // 下载成功的下载数量
        downloadSuccessSize = (TextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_download_success_size"));
        // 下载量
        downloadTextView = (android.view.View)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_download_text"));
        // 下载量的数字部分
        downloadSize = (TextView)rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_download_size"));
    }


    /**
     * Calls applyTheme only when the global night-mode setting differs from the last applied
     * theme, so repeated binds under the same setting skip all the resource lookups.
     */
    private void refreshNightMode() {
        // 已经换过皮肤的话,不作特殊处理
        if (nightMode == settings.isNightMode()) {
            return;
        }
        nightMode = settings.isNightMode();
        applyTheme();
    }

    public void applyTheme() {

        boolean nightMode = this.nightMode;

        ViewUtils.setBackgroundResource(rootView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), nightMode));
        // APP广告
        ViewUtils.setBackgroundResource(appAdLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_feed_hint_normal"), nightMode));
        // Assumes the rating bar's progress drawable is a LayerDrawable with at least three
        // layers; any other type throws ClassCastException. At night, layer 0 gets the star
        // background tint and layers 1 and 2 get the progress tint, all with SRC_IN so only the
        // colour inside the star shapes changes; in day mode the filters are cleared.
        android.graphics.drawable.LayerDrawable bar = (android.graphics.drawable.LayerDrawable) starRating.getProgressDrawable();
        if (nightMode) {
            bar.getDrawable(0).setColorFilter(resources.getColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_star_background_night_filter")), PorterDuff.Mode.SRC_IN);
            bar.getDrawable(1).setColorFilter(resources.getColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_star_progress_night_filter")), PorterDuff.Mode.SRC_IN);
            bar.getDrawable(2).setColorFilter(resources.getColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_star_progress_night_filter")), PorterDuff.Mode.SRC_IN);
        } else {
            bar.getDrawable(0).clearColorFilter();
            bar.getDrawable(1).clearColorFilter();
            bar.getDrawable(2).clearColorFilter();
        }
        hotText.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_hot_text"), nightMode)));
        hotText.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_ad"), nightMode), 0, 0, 0);
        downloadSize.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text"), this.nightMode)));
        downloadSuccessSize.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text"), this.nightMode)));
        //progressbar
        Drawable drawable = resources.getDrawable(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal"), this.nightMode));
        downloadProgress.setProgressDrawable(drawable);
        Rect bounds = downloadProgress.getProgressDrawable().getBounds();
        downloadProgress.getProgressDrawable().setBounds(bounds);
        ViewUtils.setBackgroundResource(actionButton, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), this.nightMode));
        actionButton.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_action_text"), this.nightMode)));
        appName.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_appad_v18_desc"), this.nightMode)));
    }

    /**
     * A null item is ignored and the previous item stays bound. The theme check runs before
     * updateContent, so the action button background set there uses the current flag.
     */
    public void bindData(RatedAdItem adItem) {
        if (adItem == null) {
            return;
        }
        this.adData = adItem;

        refreshNightMode();

        if (adData == null) {
            return;
        }
        int height = computeImageHeight(adData);
        // Width 0 leaves the icon's layout width as it is; a height of 0 (no image, or an image
        // width that is not positive) leaves the height unchanged too.
        setImageSize(appIcon, 0, height);

        // The image is loaded only when a loader was supplied and the item has image data;
        // otherwise the icon keeps what it showed before.
        if (imageLoader != null && adData.image != null)
            imageLoader.bindImage(appIcon, adData.image, false);

        updateContent();
    }

    /**
     * Applies only dimensions greater than 0, and does nothing when the view has no layout params.
     */
    protected void setImageSize(ImageView imageView, int width, int height)
    {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        if (params != null) {
            if (width > 0) {
                params.width = width;
            }

            if (height > 0) {
                params.height = height;
            }

            imageView.setLayoutParams(params);
        }
    }


    /**
     * Tap on the whole card. It differs from actionClickListener only in the third handleClick
     * argument (1 here, 2 there), and it is ignored while no item is bound.
     */
    final View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final android.view.View view) {
            if (adData == null) {
                return;
            }

            adData.handleClick(context, true, 1, 2);

        }
    };

    final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final android.view.View view) {

            if (adData == null) {
                return;
            }

            adData.handleClick(context, true, 2, 2);

        }
    };

    protected void bindListeners() {
        rootView.setOnClickListener(appClickListener);
        actionButton.setOnClickListener(actionClickListener);
    }

    /**
     * Hides the ad area first and shows it again only when an item is bound, so a missing item
     * leaves nothing visible. The progress, download-text and download-success views are reset to
     * gone before updateRating, which may show the success view again.
     */
    public void updateContent() {
        ViewUtils.setVisibility(appAdLayout, android.view.View.GONE);
        if (adData == null) {
            return;
        }

        ViewUtils.setVisibility(appAdLayout, android.view.View.VISIBLE);
        appName.setText(adData.appName);
        String appLabelStr = adData.label;
        // When the label is empty, the label view keeps its current text.
        if (!StringUtils.isEmpty(appLabelStr)){
            appIconLabel.setText(appLabelStr);
        }
        // Removes any compound drawables from the action button and centres its text.
        actionButton.setCompoundDrawables(null, null, null, null);
        actionButton.setGravity(Gravity.CENTER);

        downloadSuccessView.setVisibility(android.view.View.GONE);
        downloadTextView.setVisibility(android.view.View.GONE);
        downloadProgress.setVisibility(android.view.View.GONE);
        updateRating();
        ViewUtils.setBackgroundResource(actionButton, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), nightMode));
    }



    /**
     * Picks one of three displays: the download count if there is one, otherwise hot text for a
     * negative rating, otherwise stars. The rate is capped at 10 and halved onto a five-star
     * scale: rate 7 gives 3.5 stars, 14 gives 5, and -2 gives -1, which shows the hot text
     * instead.
     */
    private void updateRating() {
        float rating = (adData.rate > 10 ? 10 : adData.rate) / 2f;

        if (Logger.isDebug()) {
            Logger.debug("ratingBar", "rating = " + rating + " appName = " + adData.appName);
        }
        boolean hasDownloadCount = !StringUtils.isEmpty(adData.downloadCount);
        if (hasDownloadCount) {
            ViewUtils.setVisibility(downloadSuccessView, android.view.View.VISIBLE);
            ViewUtils.setVisibility(downloadSuccessSize, android.view.View.VISIBLE);
            ViewUtils.setVisibility(starRating, android.view.View.GONE);
            ViewUtils.setVisibility(hotText, android.view.View.GONE);
            downloadSuccessSize.setText(adData.downloadCount);
        } else {
            ViewUtils.setVisibility(downloadSuccessView, android.view.View.GONE);
            if (rating < 0) {
                //评分小于0的时候，显示火热
                starRating.setVisibility(android.view.View.GONE);
                hotText.setVisibility(android.view.View.VISIBLE);
            } else {
                // 评分
                starRating.setVisibility(android.view.View.VISIBLE);
                starRating.setRating(rating);
                hotText.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Scales the image height to maxImageWidth with integer math, keeping the aspect ratio. For
     * example, 669 and a 200 x 100 image give 669*100/200 = 334. It returns 0 when there is no
     * image or its width is not positive, which also avoids dividing by zero.
     */
    private int computeImageHeight(AdItem ad) {
        if (ad == null || ad.image == null) {
            return 0;
        }
        int height = 0;
        if (ad.image != null && ad.image.mWidth > 0)
            height = maxImageWidth*ad.image.mHeight/ad.image.mWidth;
        return height;
    }

}
