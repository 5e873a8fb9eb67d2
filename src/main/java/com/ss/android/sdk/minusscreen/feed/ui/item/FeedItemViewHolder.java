/*
 * Holds the views of one feed list row, binds a FeedItem to them and repaints them when the
 * night-mode setting changes. A few views are looked up in bindViews; the other sections live in
 * ViewStubs and are inflated on first need by the ensure* and inflate* methods. Each of these
 * methods colors its section at once when night mode is already on, because applyTheme repaints
 * only when the mode changes. bindItem applies the theme, the divider and the text sizes, then
 * registers a one-shot pre-draw listener that widens the dislike icon's touch area. reuseFrom lets
 * a new holder adopt another holder's view references, and static helpers handle read marking,
 * keyword highlighting and image tags.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.ui.ActionAnimView;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter.Recyclable;
import com.ss.android.sdk.minusscreen.feed.ui.view.FeedRootGroup;

public class FeedItemViewHolder extends BaseCommentHolder implements Recyclable {
    /**
     * Stays -1 until the first bindItem call stores the adapter position.
     */
    public int position = -1;
    /**
     * Mode the views were last painted for. It starts false, so a holder built while night mode is
     * on sees a mismatch at its first bind and gets a full repaint.
     */
    public boolean nightMode = false;
    public ImageView altMark;
    public View delete;
    public ImageView sourceIcon;
    public ImageView rightSourceIcon;
    public ImageView rightAltMark;
    /**
     * Built by ensureMultiImage from image0, image1 and image2, in that order, so index i matches
     * image i.
     */
    public ImageView[] multiImages;
    public TextView coverTitle;
    public FeedItem feedItem;
    protected AppData settings;
    protected int cellType;
    /**
     * Mode 1 makes setVisibilityByMode hide its view whatever the cell type. Any other value
     * defers to isCoverStyle.
     */
    protected int layoutMode = 0;
    protected SpipeData account;
    protected final ItemListener itemListener;
    protected final int rightImageWidth;
    protected final int rightImageHeight;
    protected final int imageWidth;
    protected final int imageHeight;
    /**
     * Fixed height for the source icon, read from a dimension resource in the constructor.
     * bindImage scales the icon width from it.
     */
    protected final int sourceIconHeight;
    /**
     * Upper limit for the scaled icon width in bindImage. Wide logos are clamped to it rather than
     * growing the row.
     */
    protected final int sourceIconMaxWidth;
    protected Context context;
    protected final Resources resources;
    protected final ItemContext networkMonitor;
    protected RelativeTimeFormatter timeFormatter;
    /**
     * Null in day mode and AppData's night filter in night mode. It is passed straight to
     * setColorFilter, so the day value removes any filter left from night mode.
     */
    ColorFilter nightFilter;
    protected final DiggBuryController diggBuryController;
    /**
     * Runs once after each bindItem, when views have positions. It picks the visible dislike icon
     * and gives contentsWrapper a TouchDelegate with a larger hit rectangle for it. It always
     * returns true, so the frame is drawn even when no icon was found or its location is unknown.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removing itself first keeps this a one-time pass per bind. bindItem registers the
            // listener again on each bind.
            contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(this); // 处理一遍就可以了
            View target = null;
            // The left info row is checked first, so its icon wins when both rows happen to be
            // visible.
            if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE && popIcon != null
                    && popIcon.getVisibility() == View.VISIBLE) {
                target = popIcon;
            } else if (rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE
                    && rightPopIcon != null && rightPopIcon.getVisibility() == View.VISIBLE) {
                target = rightPopIcon;
            }
            if (target != null) {
                int location[] = ViewUtils.getRelativeLocation(target, contentsWrapper);
                // A null location leaves any earlier delegate in place and lets the frame draw
                // normally.
                if (location == null) {
                    return true;
                }
                final Rect bounds = new Rect();
                // The 10dp margin is used on the left, top and bottom, and the 5dp margin on the
                // right. At density 2 a 30x30 icon at (100, 40) gets the bounds (80, 20) to (140,
                // 90).
                int paddingLeft = (int) ViewUtils.dipToPx(context, 10);
                int paddingRight = (int) ViewUtils.dipToPx(context, 5);
                bounds.left = location[0] - paddingLeft;
                bounds.top = location[1] - paddingLeft;
                bounds.right = location[0] + target.getWidth() + paddingRight;
                bounds.bottom = location[1] + target.getHeight() + paddingLeft;
                // A view holds a single TouchDelegate, so this replaces any delegate from an
                // earlier bind.
                TouchDelegate delegate = new TouchDelegate(bounds, target);
                contentsWrapper.setTouchDelegate(delegate);
            }
            return true;
        }
    };
    public FeedRootGroup feedRoot;
    public ViewGroup contentsWrapper;  // 中间布局
    public TextView title;
    public View divider;
    public ViewGroup rightTitleLayout; // 右边标题布局
    public TextView rightTitle; // 右边大标题
    public ImageView rightPic; // 右边小图
    public TextView rightVideoTime; // 右边小图的视频时长标注
    public ViewGroup abstractLayout; // 摘要，评论内容布局
    // 摘要
    public TextView itemAbstract;
    public TextView commentContent; // 评论内容
    public View infoLayout; // 评论数等布局区域，包括评论数，用户名，标签，时间
    public TextView commentCount;
    public TextView source;
    public TextView time;
    public TextView label;
    public ImageView popIcon;
    public View rightInfoLayout; // 评论数等布局区域
    public TextView rightCommentCount;
    public TextView rightSource;
    public TextView rightLabel;
    public ImageView rightPopIcon;
    public View multiImageLayout;  // 每条多个图片要展示的地方
    public ImageView image0, image1, image2;
    public ViewGroup largeImageLayout;
    public ViewGroup relatedVideoContainer;  //视频布局
    public ImageView largeImage;
    public ImageView largeImageVideoPlay;
    public TextView largeVideoTime;
    public View diggInfoLayout;
    public View noDiggInfoLayout;
    // ad
    public ViewGroup largeImageAdInfoLayout;
    public ViewGroup rightImageAdLayout;
    public ImageView rightImageAdImage;
    public RelativeLayout rightImageAdImageLayout;
    public TextView rightImageAdImageTagIcon;
    public TextView rightImageAdTitle;
    public ViewGroup adInfoLayoutContainer;
    public ViewGroup rightAdInfoLayout;
    // ad holder
    public AdHolder largeAdHolder;
    public AdHolder rightAdHolder;
    // action ad
    public LinearLayout actionAdBtnLayout;
    public ImageView actionAdIcon;
    public TextView actionAdText;
    public TextView actionAdInfo;
    // app ad
    public ViewGroup appAdInfoLayout;
    public TextView adNameView;
    public TextView adDetailView;
    // download progress
    public ViewGroup adDownloadLayout;
    public TextView adDownloadSize;
    public TextView adDownloadStatus;
    public ProgressBar adDownloadProgress;
    // lbs ad
    public ViewGroup lbsAdInfoLayout;
    public TextView lbsAdAddressView;
    public TextView lbsAdCurrentPrice;
    public TextView lbsAdOriginPrice;
    public TextView lbsAdSoldNumber;
    // cover
    public ViewGroup videoCoverLayout;
    public TextView coverSource;
    public TextView coverDuration;
    public ImageView coverPlayIcon;
    public View coverTopShadow;
    public View coverBottomShadow;
    public TextView coverDigg;
    public TextView coverBury;
    public TextView coverCommentCount;
    public ImageView coverRepost;
    public ActionAnimView coverDiggAnim;
    public ActionAnimView coverBuryAnim;
    // no digg
    public TextView noDiggSource;
    public TextView noDiggDuration;
    public TextView noDiggComment;
    public ImageButton noDiggRepost;

    /**
     * Stores collaborators and reads the two source-icon dimensions, but binds no views. bindViews
     * or reuseFrom must run before bindItem, because bindItem uses contentsWrapper, title and
     * divider without null checks.
     */
    public FeedItemViewHolder(Context context, ItemContext networkMonitor,
                              ItemListener itemListener, DiggBuryController diggBuryController,
                              int cellType, RelativeTimeFormatter timeFormatter,
                              int imageWidth, int imageHeight, int rightImageHeight,
                              int rightImageWidth, int layoutMode) {
        this.context = context;
        this.itemListener = itemListener;
        this.cellType = cellType;
        this.networkMonitor = networkMonitor;
        // Both are process-wide singletons. settings is read on every bind for the night mode and
        // the font size.
        account = SpipeData.getInstance();
        settings = AppData.getInstance();
        resources = this.context.getResources();
        this.diggBuryController = diggBuryController;
        this.timeFormatter = timeFormatter;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.rightImageHeight = rightImageHeight;
        // Dimension ids are resolved by name through ResourcesId at runtime rather than through a
        // generated R class.
        sourceIconHeight = context.getResources().getDimensionPixelSize(
                ResourcesId.inst().getId("dimen", "jrtt_source_icon_height"));
        sourceIconMaxWidth = context.getResources().getDimensionPixelSize(
                ResourcesId.inst().getId("dimen", "jrtt_source_icon_max_width"));
        this.rightImageWidth = rightImageWidth;
        this.layoutMode = layoutMode;
    }

    /**
     * 这个基类只处理公共的一些布局
     */
    public void bindViews(View v) {
        // Only the views that every row layout has are looked up here. Stub-based sections stay
        // null until their ensure* method runs. The root must be a FeedRootGroup or the cast
        // throws.
        feedRoot = (FeedRootGroup) v.findViewById(ResourcesId.inst().getId("id", "jrtt_root"));
        contentsWrapper = (ViewGroup) v.findViewById(ResourcesId.inst().getId("id", "jrtt_contents_wrapper"));
        divider = v.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
        // 标题
        title = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_title"));
        delete = v.findViewById(ResourcesId.inst().getId("id", "jrtt_delete"));

        // Clears any long-click listener on the root, so a long press does nothing here unless a
        // listener is set later.
        feedRoot.setOnLongClickListener(null);

        Logger.log("BaseItemViewHolder", "从 xml 中解析");
    }

    /**
     * 重用逻辑
     */
    public void reuseFrom(FeedItemViewHolder other) {
        // nightMode is copied together with the views so that applyTheme compares against the
        // colors these shared views already carry. Without it, the new holder would start from
        // false and repaint or skip by mistake.
        nightMode = other.nightMode;
        copyFieldsFrom(other);

        Logger.log("BaseItemViewHolder", "重用 holder");
    }

    /**
     * Copies references only, so both holders then drive the same view objects. The individual
     * action, app, download and LBS ad fields are not copied one by one. They stay reachable
     * through the two AdHolder objects, which are shared.
     */
    protected void copyFieldsFrom(FeedItemViewHolder other) {
        feedRoot = other.feedRoot;
        contentsWrapper = other.contentsWrapper;
        delete = other.delete;
        divider = other.divider;
        title = other.title;

        // right title holder
        rightTitleLayout = other.rightTitleLayout;
        rightTitle = other.rightTitle;
        rightPic = other.rightPic;
        rightVideoTime = other.rightVideoTime;

        // video related video container
        relatedVideoContainer = other.relatedVideoContainer;

        // message abstract holder
        abstractLayout = other.abstractLayout;
        // abstract
        itemAbstract = other.itemAbstract;
        commentContent = other.commentContent;
        // info holder
        infoLayout = other.infoLayout;
        commentCount = other.commentCount;
        source = other.source;
        time = other.time;
        label = other.label;
        popIcon = other.popIcon;
        sourceIcon = other.sourceIcon;
        altMark = other.altMark;
        // right info holder
        rightInfoLayout = other.rightInfoLayout;
        rightCommentCount = other.rightCommentCount;
        rightLabel = other.rightLabel;
        rightPopIcon = other.rightPopIcon;
        rightSourceIcon = other.rightSourceIcon;
        rightSource = other.rightSource;
        rightAltMark = other.rightAltMark;
        // large image holder
        largeImageLayout = other.largeImageLayout;
        largeImage = other.largeImage;
        largeImageVideoPlay = other.largeImageVideoPlay;
        largeVideoTime = other.largeVideoTime;
        // multi image holder
        multiImageLayout = other.multiImageLayout;
        image0 = other.image0;
        image1 = other.image1;
        image2 = other.image2;
        // The array object itself is shared, not a new array over the same views.
        multiImages = other.multiImages;
        // large ad holder
        largeImageAdInfoLayout = other.largeImageAdInfoLayout;
        // right ad holder
        rightImageAdLayout = other.rightImageAdLayout;
        rightImageAdTitle = other.rightImageAdTitle;
        rightImageAdImage = other.rightImageAdImage;
        rightImageAdImageLayout = other.rightImageAdImageLayout;
        rightImageAdImageTagIcon = other.rightImageAdImageTagIcon;
        rightAdInfoLayout = other.rightAdInfoLayout;
        adInfoLayoutContainer = other.adInfoLayoutContainer;

        // Sharing the AdHolders carries over every ad subview each one collected during inflation.
        rightAdHolder = other.rightAdHolder;
        largeAdHolder = other.largeAdHolder;

        // video cover holder
        videoCoverLayout = other.videoCoverLayout;
        coverDuration = other.coverDuration;
        coverPlayIcon = other.coverPlayIcon;
        coverSource = other.coverSource;
        coverTitle = other.coverTitle;
        coverTopShadow = other.coverTopShadow;
        coverBottomShadow = other.coverBottomShadow;
        coverBury = other.coverBury;
        coverDigg = other.coverDigg;
        coverCommentCount = other.coverCommentCount;
        coverRepost = other.coverRepost;
        coverDiggAnim = other.coverDiggAnim;
        coverBuryAnim = other.coverBuryAnim;

        // video no digg holder
        noDiggSource = other.noDiggSource;
        noDiggDuration = other.noDiggDuration;
        noDiggComment = other.noDiggComment;
        noDiggRepost = other.noDiggRepost;

        // digg layout
        diggInfoLayout = other.diggInfoLayout;
        noDiggInfoLayout = other.noDiggInfoLayout;
    }

    /**
     * 每次都需要处理
     */
    protected void updateBackground() {
        // Needs feedItem to be set. bindItem calls this only after storing the item.
        divider.setVisibility(feedItem.hideDivider ? View.GONE : View.VISIBLE);

        // Runs on every bind even when nothing changed, so nightFilter is always ready for the
        // image-binding code that follows.
        nightMode = settings.isNightMode();
        nightFilter = nightMode ? AppData.getNightColorFilter() : null;
    }

    /**
     * A null item returns at once and leaves the previous binding and position on screen.
     * applyTheme must run before updateBackground. updateBackground copies the current setting
     * into nightMode, and after that applyTheme would see no change and never repaint.
     */
    public void bindItem(FeedItem feedItem, int position) {
        if (feedItem == null) {
            return;
        }

        this.feedItem = feedItem;
        this.position = position;
        applyTheme();
        updateBackground();
        applyTextSizes();

        // Adds the one-shot listener for this bind. The touch area is computed on the next
        // pre-draw, after the views have laid out with the new content.
        contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Returns early when the mode is unchanged, so repeated binds cost nothing here. Each apply*
     * helper checks its own layout for null, so only the sections already inflated are repainted.
     * Sections inflated later color themselves in their ensure* method.
     */
    private void applyTheme() {
        if (nightMode == settings.isNightMode()) {
            return;
        }
        nightMode = settings.isNightMode();
        nightFilter = nightMode ? AppData.getNightColorFilter() : null;

        // resolveColor picks the resource id for the current mode, and the result is loaded as a
        // ColorStateList so that pressed and other states still come from the resource.
        title.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_item_text"), nightMode)));
        ViewUtils.setBackgroundRes(feedRoot, NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), nightMode));
        divider.setBackgroundColor(NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_divider"),
                nightMode));

        // Section repaints follow. Their order does not matter because each one touches only its
        // own views.
        applyAbstractColors();

        // right title
        applyRightTitleColors();
        // right info
        applyRightInfoColors();
        // info layout
        applyInfoColors();
        //digg layout
        applyDiggColors();
        applyNoDiggColors();
        //multi image layout
        applyMultiImageColors();
        //video layout
        applyVideoColors();
        // cover layout
        applyCoverColors();
        // large ad holder
        applyRightAdColors();
        // right ad holder
        applyRightImageAdColors();
    }

    /**
     * Guarded by largeImageLayout because ensureLargeImageLayout sets largeImage,
     * largeImageVideoPlay and largeVideoTime together with it.
     */
    private void applyVideoColors() {
        if (largeImageLayout != null) {
            largeImage.setColorFilter(nightFilter);
            // Resets the placeholder resource to the one for the current mode along with the color
            // filter.
            ViewUtils.setImageRes(largeImage, NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), nightMode));
            largeImageVideoPlay.setImageResource(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_playicon_video_selector"), nightMode));

            ViewUtils.setBackgroundRes(largeVideoTime, NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg"), nightMode));
            largeVideoTime.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), nightMode));
            // Only the left compound drawable is set. Passing 0 for the others removes any top,
            // right or bottom drawable.
            largeVideoTime.setCompoundDrawablesWithIntrinsicBounds(
                    NightModeManager.resolveColor(
                            ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"),
                            nightMode), 0, 0, 0);
        }
    }

    /**
     * Repaints the large-image ad block, not the right-image one. largeImage is null-checked
     * separately because this can run from ensureLargeAdInfo as well as from applyTheme.
     */
    protected final void applyRightAdColors() {
        if (largeImageAdInfoLayout != null) {
            if (largeImage != null) {
                largeImage.setColorFilter(nightFilter);
            }
            ViewUtils.setBackgroundRes(largeImageAdInfoLayout, NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_large_image_ad_info_layout_bg"), nightMode));
            // Also repaints the ad subviews held in the flat fields, whichever ad block they were
            // inflated into.
            refreshAdViews();
        }
    }

    /**
     * Repaints the right-image ad block. ensureRightImageAd sets rightImageAdImage and
     * rightImageAdTitle together with rightImageAdLayout.
     */
    protected void applyRightImageAdColors() {
        if (rightImageAdLayout != null) {
            rightImageAdImage.setColorFilter(nightFilter);
            rightImageAdTitle.setTextColor(resources.getColorStateList(NightModeManager
                    .resolveColor(ResourcesId.inst().getId("color", "jrtt_item_text"), nightMode)));
            refreshAdViews();
        }
    }

    /**
     * Each helper checks its own view for null, so this is fine to call before any ad subview
     * exists. App ad colors are called with true, so an inflated download row is repainted too.
     */
    protected void refreshAdViews() {
        applyActionInfoColor();
        applyAppAdColors(true);
        applyLbsColors();
        applyActionButtonColors();
    }

    private void applyMultiImageColors() {
        if (multiImageLayout != null) {
            // One resolved placeholder id is shared by all three images, since they always use the
            // same placeholder.
            int res = NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), nightMode);
            ViewUtils.setImageRes(image0, res);
            ViewUtils.setImageRes(image1, res);
            ViewUtils.setImageRes(image2, res);

            //这里改颜色
            image0.setColorFilter(nightFilter);
            image1.setColorFilter(nightFilter);
            image2.setColorFilter(nightFilter);
        }
    }

    /**
     * The cover digg, bury, comment and repost views belong to this layout. ensureDiggInfo sets
     * them all at once, so only the layout is checked for null.
     */
    private void applyDiggColors() {
        if (diggInfoLayout != null) {
            diggInfoLayout.setBackgroundColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), nightMode));

            int drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig"),
                    nightMode);
            coverDigg.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_bury"),
                    nightMode);
            coverBury.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count"),
                    nightMode);
            coverCommentCount.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            // The same comment-info color is loaded as a ColorStateList for all three counters, so
            // their states match.
            int color = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_comments_info"),
                    nightMode);
            coverDigg.setTextColor(context.getResources().getColorStateList(color));
            coverBury.setTextColor(context.getResources().getColorStateList(color));
            coverCommentCount.setTextColor(context.getResources().getColorStateList(color));

            drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost"),
                    nightMode);
            coverRepost.setImageResource(drawable);
        }
    }

    /**
     * Uses the same background, comment icon, repost icon and text color resources as the digg
     * row, so both rows look alike in either mode.
     */
    private void applyNoDiggColors() {
        if (noDiggInfoLayout != null) {
            Resources res = context.getResources();
            noDiggInfoLayout.setBackgroundColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), nightMode));
            int drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count"),
                    nightMode);
            noDiggComment.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            drawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost"),
                    nightMode);
            noDiggRepost.setImageResource(drawable);

            int color = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_comments_info"),
                    nightMode);
            noDiggSource.setTextColor(res.getColorStateList(color));
            noDiggDuration.setTextColor(res.getColorStateList(color));
            noDiggComment.setTextColor(res.getColorStateList(color));
        }
    }

    /**
     * Source, comment count and time share one color. The label and altMark views are not
     * repainted here.
     */
    private void applyInfoColors() {
        if (infoLayout != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            source.setTextColor(color);
            commentCount.setTextColor(color);
            time.setTextColor(color);

            popIcon.setImageResource(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage"), nightMode));

            // The source icon is a loaded logo, so it is dimmed with the filter rather than
            // swapped for another resource.
            sourceIcon.setColorFilter(nightFilter);
        }
    }

    /**
     * Sets the placeholder resource for rightPic and then its color filter, so a picture loaded
     * later is still dimmed in night mode.
     */
    private void applyRightTitleColors() {
        if (rightTitleLayout != null) {
            rightTitle.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("color", "jrtt_item_text"), nightMode)));
            int res = NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), nightMode);
            ViewUtils.setImageRes(rightPic, res);

            ViewUtils.setBackgroundRes(rightVideoTime, NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg"), nightMode));
            rightVideoTime.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), nightMode));
            rightVideoTime.setCompoundDrawablesWithIntrinsicBounds(
                    NightModeManager
                            .resolveColor(ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"),
                                    nightMode), 0, 0, 0);

            rightPic.setColorFilter(nightFilter);
        }
    }

    /**
     * rightLabel and rightAltMark are not repainted here, matching the left info row.
     */
    private void applyRightInfoColors() {
        if (rightInfoLayout != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            rightCommentCount.setTextColor(color);
            rightSource.setTextColor(color);
            rightPopIcon.setImageResource(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage"), nightMode));
            rightSourceIcon.setColorFilter(nightFilter);
        }
    }

    /**
     * The abstract and the comment take different text colors, and the comment also gets a
     * mode-specific background drawable.
     */
    private void applyAbstractColors() {
        if (abstractLayout != null) {
            itemAbstract.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), nightMode));
            commentContent.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), nightMode));
            commentContent.setBackgroundResource(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg"), nightMode));
        }
    }

    /**
     * Reads the font preference on every bind. Values outside 0 to 3 fall back to level 0, so a
     * stored 5 uses TEXT_SIZE_LEVELS_1[0] for the title. Each size table must hold at least four
     * entries. Title and right title share one table, while abstract and comment use their own.
     */
    protected void applyTextSizes() {
        // font size
        int textSizeLevel = settings.getFontSizePref();
        if (textSizeLevel < 0 || textSizeLevel > 3) {
            textSizeLevel = 0;
        }

        // title
        title.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_1[textSizeLevel]);
        if (rightTitle != null) {
            rightTitle.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_1[textSizeLevel]);
        }

        // abstract
        if (itemAbstract != null) {
            itemAbstract.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_2[textSizeLevel]);
        }

        if (commentContent != null) {
            commentContent.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_4[textSizeLevel]);
        }

        if (rightImageAdTitle != null) {
            rightImageAdTitle.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_1[textSizeLevel]);
        }
    }

    /**
     * 根据是否有来源小图，选择使用文字还是小图显示来源信息
     */
    protected void bindImageOrText(ImageView sourceIcon, TextView source) {
        // The presence of an imageInfo on the item decides which one shows. With one, the text is
        // hidden and the icon is shown and sized. Without one, the icon is hidden and bindSource
        // decides about the text.
        if (feedItem == null) {
            return;
        }

        ImageInfo imageInfo = feedItem.imageInfo;

        if (imageInfo != null) {
            ViewUtils.setVisibility(source, View.GONE);
            ViewUtils.setVisibility(sourceIcon, View.VISIBLE);
            bindImage(imageInfo, sourceIcon);
        } else {
            ViewUtils.setVisibility(sourceIcon, View.GONE);
            bindSource(source);
        }
    }

    /**
     * 根据 info 的宽高设置 imageView 的尺寸
     */
    protected void bindImage(ImageInfo info, ImageView imageView) {
        // Keeps the bitmap's aspect ratio at the fixed icon height, then clamps the width. With a
        // height of 36, a 120x60 bitmap gives 36 / 60 * 120 = 72, which a maximum of 60 cuts to
        // 60. A zero bitmap height with a positive width gives infinity, which casts to
        // Integer.MAX_VALUE and is clamped to the maximum. A zero width and height gives NaN,
        // which casts to 0 and takes the default size.
        if (info == null || imageView == null) {
            return;
        }

        int bitmapHeight = info.mHeight;
        int bitmapWidth = info.mWidth;
        int showWidth = (int) ((1.0f * sourceIconHeight / bitmapHeight) * bitmapWidth);
        showWidth = showWidth > sourceIconMaxWidth ? sourceIconMaxWidth : showWidth;

        // set image dimension
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A non-positive width, from a zero or negative bitmap width, falls back to the default
        // width dimension at the same fixed height.
        if (showWidth > 0 && sourceIconHeight > 0) {
            params.height = sourceIconHeight;
            params.width = showWidth;

        } else { //默认尺寸
            params.height = sourceIconHeight;
            params.width = context.getResources().getDimensionPixelSize(
                    ResourcesId.inst().getId("dimen", "jrtt_source_icon_width"));
        }

        // Setting the params again asks for a new layout, so the new size takes effect.
        imageView.setLayoutParams(params);

    }

    /**
     * 显示来源名称，没有来源名称时隐藏
     */
    protected void bindSource(TextView source) {
        // A missing item, a missing view or a hidden item all hide the view and stop here.
        if (feedItem == null || source == null || feedItem.isHidden()) {
            ViewUtils.setVisibility(source, View.GONE);
            return;
        }

        String sourceName = null;
        // sourceName wins. sourceAlt is used only when sourceName is null or empty, and when both
        // are empty the view is hidden.
        if (!StringUtils.isEmpty(feedItem.sourceName)) {
            sourceName = feedItem.sourceName;
        } else if (!StringUtils.isEmpty(feedItem.sourceAlt)) {
            sourceName = feedItem.sourceAlt;
        }

        int labelType = feedItem.labelStyle;
        if (StringUtils.isEmpty(sourceName)) {
            ViewUtils.setVisibility(source, View.GONE);
            return;
        }

        ViewUtils.setVisibility(source, View.VISIBLE);
        // LabelStyler receives the item's labelStyle along with the name, so the text is styled by
        // label type rather than set directly.
        LabelStyler.bindLabel(context, source, labelType, sourceName);
    }

    protected void setVisibilityByMode(View view) {
        // Mode 1 always hides the view. Otherwise the view is visible only for cover-style cells,
        // meaning cell types 1 and 3.
        switch (layoutMode) {
            case 1:
                ViewUtils.setVisibility(view, View.GONE);
                break;
            default:
                ViewUtils.setVisibility(view, isCoverStyle() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null view is ignored. feedItem must already be bound, because it is read without a null
     * check. When text is disabled for the item the view is hidden. Otherwise the text is set even
     * if it is null, which TextView shows as empty.
     */
    protected void bindText(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        if (!feedItem.isTextEnabled()) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * True for cell types 1 and 3 and false for every other value.
     */
    protected boolean isCoverStyle() {
        boolean is = false;

        switch (cellType) {
            case 1:
            case 3:
                is = true;
                break;
            default:
                is = false;
        }

        return is;
    }

    /**
     * True only for cell type 1.
     */
    protected boolean isLargeImageStyle() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for cell type 1, the same single case as the large-image check.
     */
    protected boolean isSmallImageStyle() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }
    }


    /**
     * True only for cell type 1.
     */
    protected boolean isCardStyle() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops a listener still waiting for its pre-draw and clears the delegate. Otherwise a
     * recycled row could keep a widened hit area pointing at an icon from an earlier binding.
     */
    public void release() {
        contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        contentsWrapper.setTouchDelegate(null);
    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy and works only once, so the null check
     * on infoLayout keeps it to a single inflation. Child views are looked up inside the inflated
     * layout. Colors are applied only in night mode, because the inflated layout keeps its own XML
     * colors otherwise and applyTheme will not run until the mode changes.
     */
    protected void ensureInfoLayout() {
        if (infoLayout == null) {
            ViewStub infoLayoutStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_info_layout_stub"));
            // After inflation the stub is gone from feedRoot, so looking it up again would return
            // null. infoLayout is the lasting handle.
            infoLayout = infoLayoutStub.inflate();
            commentCount = (TextView) infoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_comment_count"));
            time = (TextView) infoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_time"));
            source = (TextView) infoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_source"));
            label = (TextView) infoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_label"));
            popIcon = (ImageView) infoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_popicon"));
            // 来源小图标
            sourceIcon = (ImageView) infoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_source_icon"));
            // 认证小图标
            altMark = (ImageView) infoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_alt_mark"));

            // 创建后根据情况颜色
            if (nightMode) {
                applyInfoColors();
            }
        }
    }

    /**
     * Same once-only stub pattern as the info row, for the video row without digg actions.
     */
    protected void ensureNoDiggLayout() {
        if (noDiggInfoLayout == null) {
            ViewStub infoLayoutStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_no_digg_info_layout_stub"));
            noDiggInfoLayout = infoLayoutStub.inflate();
            noDiggSource = (TextView) noDiggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_video_source_in_no_digg"));
            noDiggDuration = (TextView) noDiggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_video_duration_in_no_digg"));
            noDiggRepost = (ImageButton) noDiggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_video_repost_in_no_digg"));
            noDiggComment = (TextView) noDiggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_video_comment_in_no_digg"));
            if (nightMode) {
                applyNoDiggColors();
            }
        }
    }

    /**
     * Looks for the stub inside largeImageLayout, not feedRoot, so ensureLargeImageLayout must
     * have run first or this throws on a null layout.
     */
    protected void ensureCoverLayout() {
        if (videoCoverLayout == null) {
            ViewStub stub = (ViewStub) largeImageLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_video_cover_layout_stub"));
            videoCoverLayout = (ViewGroup) stub.inflate();
            coverDuration = (TextView) videoCoverLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_duration"));
            coverPlayIcon = (ImageView) videoCoverLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_play_icon"));
            coverSource = (TextView) videoCoverLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_source"));
            coverTitle = (TextView) videoCoverLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_title"));

            coverTopShadow = videoCoverLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_top_shaow"));
            coverBottomShadow = videoCoverLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_bottom_shaow"));

            if (nightMode) {
                applyCoverColors();
            }
        }
    }

    /**
     * Title, source and duration share one color resource in both modes.
     */
    private void applyCoverColors() {
        if (videoCoverLayout != null) {
            coverTitle.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color"), nightMode));
            coverSource.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color"), nightMode));
            coverDuration.setTextColor(NightModeManager.getNightColor(context,
                    ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color"), nightMode));
        }
    }

    /**
     * Inflating the large-image section also exposes relatedVideoContainer, which sits inside it.
     * Cover and ad-info sections depend on this layout being present.
     */
    protected void ensureLargeImageLayout() {
        if (largeImageLayout == null) {
            ViewStub imgVideoStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_large_image_layout_stub"));
            largeImageLayout = (ViewGroup) imgVideoStub.inflate();

            largeImage = (ImageView) largeImageLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_large_image"));
            largeImageVideoPlay = (ImageView) largeImageLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_large_image_video_play"));
            largeVideoTime = (TextView) largeImageLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_large_video_time"));

            relatedVideoContainer = (ViewGroup) largeImageLayout.findViewById(ResourcesId.inst().getId("id",
                    "jrtt_related_video_container"));

            if (nightMode) {
                applyVideoColors();
            }
        }
    }

    /**
     * adType 1 selects the right-image ad block and 2 the large-image block. Any other value
     * inflates nothing but still runs the color step. The chosen AdHolder must already exist
     * through ensureRightImageAd or ensureLargeAdInfo, or nothing is inflated.
     */
    protected void inflateActionInfo(int adType) {
        ViewGroup layout = null;
        AdHolder adHolder = null;
        switch (adType) {
            case 1:
                layout = rightAdInfoLayout;
                adHolder = rightAdHolder;
                break;
            case 2:
                layout = adInfoLayoutContainer;
                adHolder = largeAdHolder;
                break;
            default:
                break;
        }

        if (layout != null && adHolder != null) {
            ViewStub stub = (ViewStub) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_action_ad_info_layout_viewstub"));
            // The stub exists only until its first inflation, so a repeat call for the same block
            // leaves actionAdInfo as it was.
            if (stub != null) {
                actionAdInfo = (TextView) stub.inflate();
                // The AdHolder keeps a per-block reference. actionAdInfo itself is shared by both
                // blocks and points at whichever was inflated last.
                adHolder.actionInfo = actionAdInfo;
            }
        }
        applyActionInfoColor();
    }

    protected void applyActionInfoColor() {
        if (actionAdInfo != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            actionAdInfo.setTextColor(color);
        }
    }

    /**
     * Selects the ad block the same way as inflateActionInfo. The download row is inflated when
     * asked even if the app stub was already used, because the flag is checked outside the stub
     * check. Colors are then applied with the same flag, so a newly inflated download row is
     * painted too.
     */
    protected void inflateAppAd(boolean inflateDownloadProgress, int adType) {
        ViewGroup layout = null;
        AdHolder adHolder = null;
        switch (adType) {
            case 1:
                layout = rightAdInfoLayout;
                adHolder = rightAdHolder;
                break;
            case 2:
                layout = adInfoLayoutContainer;
                adHolder = largeAdHolder;
                break;
            default:
                break;
        }

        if (layout != null && adHolder != null) {
            ViewStub stub = (ViewStub) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_app_ad_info_layout_viewstub"));
            if (stub != null) {
                appAdInfoLayout = (ViewGroup) stub.inflate();
                adNameView = (TextView) appAdInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_name_tv"));
                adDetailView = (TextView) appAdInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_detail_info_tv"));
                adHolder.appInfoLayout = appAdInfoLayout;
                adHolder.appName = adNameView;
                adHolder.appDetail = adDetailView;
            }
            if (inflateDownloadProgress) {
                // inflate download status
                inflateDownloadProgress(adType);
            }
        }
        applyAppAdColors(inflateDownloadProgress);
    }

    /**
     * The download row is repainted only when the flag is set. refreshAdViews always passes true.
     */
    protected void applyAppAdColors(boolean includeDownloadProgress) {
        if (appAdInfoLayout != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            adNameView.setTextColor(color);
            adDetailView.setTextColor(color);
            if (includeDownloadProgress) {
                applyDownloadColors();
            }
        }
    }

    /**
     * Same block selection and once-only stub handling. It applies no colors itself; inflateAppAd,
     * its caller here, does that right after.
     */
    protected void inflateDownloadProgress(int adType) {
        ViewGroup layout = null;
        AdHolder adHolder = null;
        switch (adType) {
            case 1:
                layout = rightAdInfoLayout;
                adHolder = rightAdHolder;
                break;
            case 2:
                layout = adInfoLayoutContainer;
                adHolder = largeAdHolder;
                break;
            default:
                break;
        }

        if (layout != null && adHolder != null) {
            ViewStub stub = (ViewStub) layout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_ad_download_progress_layout_viewstub"));
            if (stub != null) {
                adDownloadLayout = (ViewGroup) stub.inflate();
                adDownloadSize = (TextView) adDownloadLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_download_size"));
                adDownloadStatus = (TextView) adDownloadLayout.findViewById(
                        ResourcesId.inst().getId("id", "jrtt_ad_download_status"));
                adDownloadProgress = (ProgressBar) adDownloadLayout.findViewById(
                        ResourcesId.inst().getId("id", "jrtt_ad_download_progress"));
                adHolder.downloadLayout = adDownloadLayout;
                adHolder.downloadSize = adDownloadSize;
                adHolder.downloadStatus = adDownloadStatus;
                adHolder.downloadProgress = adDownloadProgress;
            }
        }
    }

    /**
     * Builds a new progress drawable for the current mode on each call, so the bar's look follows
     * the mode.
     */
    protected void applyDownloadColors() {
        if (adDownloadLayout != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            adDownloadSize.setTextColor(color);
            adDownloadStatus.setTextColor(color);

            Drawable drawable = resources.getDrawable(NightModeManager.resolveColor(
                    ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal"), nightMode));
            adDownloadProgress.setProgressDrawable(drawable);

            Rect bounds = adDownloadProgress.getProgressDrawable().getBounds();
            adDownloadProgress.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Same block selection and stub handling as the other ad inflaters, filling the LBS fields of
     * the chosen AdHolder.
     */
    protected void inflateLbsAd(int adType) {
        ViewGroup layout = null;
        AdHolder adHolder = null;
        switch (adType) {
            case 1:
                layout = rightAdInfoLayout;
                adHolder = rightAdHolder;
                break;
            case 2:
                layout = adInfoLayoutContainer;
                adHolder = largeAdHolder;
                break;
            default:
                break;
        }

        if (layout != null && adHolder != null) {
            ViewStub stub = (ViewStub) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_lbs_ad_info_layout_viewstub"));
            if (stub != null) {
                lbsAdInfoLayout = (ViewGroup) stub.inflate();
                lbsAdAddressView = (TextView) lbsAdInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_lbs_ad_address_info_tv"));
                lbsAdOriginPrice = (TextView) lbsAdInfoLayout.findViewById(
                        ResourcesId.inst().getId("id", "jrtt_lbs_ad_origin_price_tv"));
                lbsAdSoldNumber = (TextView) lbsAdInfoLayout.findViewById(
                        ResourcesId.inst().getId("id", "jrtt_lbs_ad_sold_number_tv"));
                lbsAdCurrentPrice = (TextView) lbsAdInfoLayout.findViewById(
                        ResourcesId.inst().getId("id", "jrtt_lbs_ad_current_price_tv"));
                adHolder.lbsInfoLayout = lbsAdInfoLayout;
                adHolder.lbsAddress = lbsAdAddressView;
                adHolder.lbsOriginPrice = lbsAdOriginPrice;
                adHolder.lbsSoldNumber = lbsAdSoldNumber;
                adHolder.lbsCurrentPrice = lbsAdCurrentPrice;
            }
        }
        applyLbsColors();
    }

    protected void applyLbsColors() {
        if (lbsAdInfoLayout != null) {
            int color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi3"),
                    nightMode);
            lbsAdAddressView.setTextColor(color);
            lbsAdOriginPrice.setTextColor(color);
            lbsAdSoldNumber.setTextColor(color);
            // The current price uses its own color resource, separate from the address, original
            // price and sold count.
            color = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), nightMode);
            lbsAdCurrentPrice.setTextColor(color);
        }
    }

    /**
     * The action button is not a stub; its views are found directly inside the chosen ad block.
     * The lookup happens once per AdHolder, and later calls skip it. The shared action fields
     * therefore keep whatever was found last, possibly in the other block. Colors are applied on
     * every call.
     */
    protected void bindActionButton(int adType) {
        ViewGroup layout = null;
        AdHolder adHolder = null;
        switch (adType) {
            case 1:
                layout = rightAdInfoLayout;
                adHolder = rightAdHolder;
                break;
            case 2:
                layout = adInfoLayoutContainer;
                adHolder = largeAdHolder;
                break;
            default:
                break;
        }

        if (layout != null && adHolder != null && adHolder.actionBtnLayout == null) {
            actionAdBtnLayout = (LinearLayout) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_action_btn_layout"));
            adHolder.actionBtnLayout = actionAdBtnLayout;
            actionAdText = (TextView) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_action_ad_tv"));
            adHolder.actionText = actionAdText;
            actionAdIcon = (ImageView) layout.findViewById(ResourcesId.inst().getId("id", "jrtt_action_ad_icon"));
            adHolder.actionIcon = actionAdIcon;
        }
        applyActionButtonColors();
    }

    protected void applyActionButtonColors() {
        if (actionAdBtnLayout != null) {
            actionAdBtnLayout.setBackgroundResource(
                    NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg"),
                            nightMode));
            // Text and icon are checked one by one, because each findViewById may find nothing in
            // the block.
            if (actionAdText != null) {
                actionAdText.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(
                        ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color"), nightMode)));
            }
            if (actionAdIcon != null) {
                actionAdIcon.setImageResource(
                        NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage"),
                                nightMode));
            }
        }
    }

    /**
     * The large-image layout is inflated first, since the ad info sits with it and
     * applyRightAdColors filters largeImage. A fresh AdHolder is made only on this first
     * inflation. Colors are applied in either mode, not only at night.
     */
    protected void ensureLargeAdInfo() {
        if (largeImageAdInfoLayout == null) {
            ensureLargeImageLayout();
            ViewStub stub = (ViewStub) feedRoot.findViewById(ResourcesId.inst().getId("id", "jrtt_large_image_ad_info_layout_stub"));
            largeImageAdInfoLayout = (ViewGroup) stub.inflate();
            adInfoLayoutContainer = (ViewGroup) largeImageAdInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_info_layout"));
            largeAdHolder = new AdHolder();
            applyRightAdColors();
        }
    }

    /**
     * Both ad blocks contain a view with the id jrtt_ad_info_layout. Searching inside
     * rightImageAdLayout makes sure this block gets its own container. As with the large block, a
     * new AdHolder is made once and colors are applied in either mode.
     */
    protected void ensureRightImageAd() {
        if (rightImageAdLayout == null) {
            ViewStub stub = (ViewStub) feedRoot.findViewById(ResourcesId.inst().getId("id", "jrtt_right_image_ad_layout_stub"));
            rightImageAdLayout = (ViewGroup) stub.inflate();
            rightImageAdTitle = (TextView) rightImageAdLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_image_ad_title"));
            rightImageAdImage = (ImageView) rightImageAdLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_image_ad_image"));
            rightImageAdImageLayout = (RelativeLayout) rightImageAdLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_right_image_ad_image_layout"));
            rightImageAdImageTagIcon = (TextView) rightImageAdLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_right_image_ad_image_tag_icon"));
            rightAdInfoLayout = (ViewGroup) rightImageAdLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_info_layout"));
            rightAdHolder = new AdHolder();
            applyRightImageAdColors();
        }
    }

    /**
     * Same once-only stub pattern. It holds the digg, bury, comment and repost views together with
     * their animation views.
     */
    protected void ensureDiggInfo() {
        if (diggInfoLayout == null) {
            ViewStub diggViewStub = (ViewStub) feedRoot.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_info_layout_stub"));
            diggInfoLayout = diggViewStub.inflate();
            coverBury = (TextView) diggInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_action_bury"));
            coverDigg = (TextView) diggInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_action_digg"));

            coverCommentCount = (TextView) diggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_action_comment_count"));

            coverRepost = (ImageView) diggInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_cover_action_repost"));

            coverDiggAnim = (ActionAnimView) diggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_action_digg_anim"));
            coverBuryAnim = (ActionAnimView) diggInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_cover_action_bury_anim"));

            // 创建后根据情况颜色
            if (nightMode) {
                applyDiggColors();
            }
        }
    }

    protected void ensureAbstract() {
        if (abstractLayout == null) {
            ViewStub abstractStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_abstract_comment_stub"));
            abstractLayout = (ViewGroup) abstractStub.inflate();
            itemAbstract = (TextView) abstractLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_item_abstract"));
            commentContent = (TextView) abstractLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_content"));

            // Registers the comment view with the root group through addTouchTarget as soon as it
            // exists.
            feedRoot.addTouchTarget(commentContent);

            // 创建后根据情况颜色
            if (nightMode) {
                applyAbstractColors();
            }
        }
    }

    /**
     * Inflates the three-image strip once and gives each image the width and height passed to the
     * constructor.
     */
    protected void ensureMultiImage() {
        if (multiImageLayout == null) {
            ViewStub infoLayoutStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_multi_image_layout_stub"));
            multiImageLayout = infoLayoutStub.inflate();
            image0 = (ImageView) multiImageLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_0"));
            image1 = (ImageView) multiImageLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_1"));
            image2 = (ImageView) multiImageLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_item_image_2"));
            multiImages = new ImageView[3];
            multiImages[0] = image0;
            multiImages[1] = image1;
            multiImages[2] = image2;
            // 设置大小
            for (ImageView img : multiImages) {

                // The params are changed in place right after inflation, before the new views are
                // first measured, so no setLayoutParams call follows.
                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
            }
            // 创建后根据情况颜色
            if (nightMode) {
                applyMultiImageColors();
            }
        }
    }

    /**
     * Same once-only stub pattern for the right-side title, thumbnail and video-time views.
     */
    protected void ensureRightTitle() {
        if (rightTitleLayout == null) {
            ViewStub rightTitleStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_right_title_layout_stub"));
            rightTitleLayout = (ViewGroup) rightTitleStub.inflate();
            rightTitle = (TextView) rightTitleLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_title"));
            rightPic = (ImageView) rightTitleLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_pic"));
            rightVideoTime = (TextView) rightTitleLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_video_time"));
            // 创建后根据情况颜色
            if (nightMode) {
                applyRightTitleColors();
            }
        }
    }

    /**
     * Same once-only stub pattern for the right-side info row, including its dislike icon, which
     * the pre-draw listener may widen.
     */
    protected void ensureRightInfo() {
        if (rightInfoLayout == null) {
            ViewStub infoLayoutStub = (ViewStub) feedRoot.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_right_info_layout_stub"));
            rightInfoLayout = infoLayoutStub.inflate();
            rightCommentCount = (TextView) rightInfoLayout.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_right_comment_count"));
            rightSource = (TextView) rightInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_source"));
            rightLabel = (TextView) rightInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_label"));
            rightPopIcon = (ImageView) rightInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_popicon"));

            rightSourceIcon = (ImageView) rightInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_source_icon"));

            rightAltMark = (ImageView) rightInfoLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_right_alt_mark"));
            // 创建后根据情况颜色
            if (nightMode) {
                applyRightInfoColors();
            }
        }
    }

    /**
     * 记录消息已经阅读
     */
    public static void markRead(Context context, FeedItem item) {
        // Does nothing without a context, an item or a stats store, not even the item's timestamp.
        // Cell type 0 records the nested article and cell type 3 the nested feed article. Any
        // other type records the item itself. When the needed nested object is null, the item
        // keeps its new timestamp but nothing is recorded.
        if (context == null || item == null) {
            return;
        }

        ArticleStatsStore store = ArticleStatsStore.getInstance(context);
        if (store == null) {
            return;
        }

        // One time value is used for the item and its nested object, so both carry the same read
        // time.
        long time = System.currentTimeMillis();
        item.setReadTimestamp(time);

        // Branches on the item's own cellType, since this method is static and has no holder field
        // to read.
        if (item.cellType == 0) {
            Article article = item.article;
            if (article == null) {
                return;
            }
            article.mReadTimestamp = time;
            store.recordRead(article);

        } else if (item.cellType == 3) {
            FeedArticle feedArticle = item.feedArticle;
            if (feedArticle == null) {
                return;
            }

            feedArticle.mReadTimestamp = time;
            store.recordRead(feedArticle);
        } else {
            store.recordItem(item);
        }
    }

    /**
     * 只更新大于 0 的宽高
     */
    protected static void updateLayoutSize(View view, int width, int height) {
        // Only positive sizes are applied. A call with (300, 0) sets the width to 300 and keeps
        // the height, so MATCH_PARENT and WRAP_CONTENT, which are negative, cannot be set this
        // way. A view without params is left alone.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * ranges 为成对的起止下标，最多处理前 20 个值；下标不合法时返回原文本
     */
    protected static CharSequence highlightKeywords(Context context, String text, int[] ranges, boolean nightMode) {
        // ranges holds flat start/end pairs, each end exclusive. Empty text, a null or empty
        // array, or an odd length returns the text unchanged. Pairs must be ascending and must not
        // overlap, though a start equal to the previous end is allowed. Any bad pair returns the
        // plain text and drops the spans already added. For "hello world", {0,5,6,11} highlights
        // both words, while {6,11,0,5} fails at 0 < 11.
        if (text != null && text.length() > 0 && ranges != null && ranges.length > 0 && ranges.length % 2 == 0) {
            int length = text.length();
            int count = ranges.length;
            // Caps the scan at 20 values, which is 10 pairs. The length is even, so the cap keeps
            // pairs whole.
            if (count > 20) {
                count = 20;
            }
            int lastEnd = 0;
            SpannableString spannable = new SpannableString(text);
            // i points at each end index, and i - 1 at its start, so i takes the values 1, 3, 5
            // and so on.
            for (int i = 1; i < count; i += 2) {
                int start = ranges[i - 1];
                int end = ranges[i];
                if (start < lastEnd || start >= length || end <= start || end > length) {
                    return text;
                }
                lastEnd = end;
                // Each range gets its own span object, because setting the same span a second time
                // moves it rather than adding another.
                spannable.setSpan(new ForegroundColorSpan(NightModeManager.getNightColor(context,
                        ResourcesId.inst().getId("color", "jrtt_search_keyword_highlight"), nightMode)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }
        return text;
    }

    /**
     * 先清空图片，再根据 info 设置 tag 和可见性
     */
    protected static void setImageInfo(ImageView iv, ImageInfo info) {
        // Clearing the drawable first keeps the previous row's bitmap from showing while the new
        // one loads. A null info or key makes the view INVISIBLE, which keeps its space, unlike
        // GONE.
        iv.setImageDrawable(null);
        if (info == null || info.mKey == null) {
            // This clears only the plain tag. The keyed image-info tag stays, but getImageInfo
            // ignores it while the view is not visible.
            iv.setTag(null);
            ViewUtils.setVisibility(iv, View.INVISIBLE);
            return;
        }

        ViewUtils.setVisibility(iv, View.VISIBLE);
        iv.setEnabled(true);
        // Android needs a keyed tag to be an application resource id, which ResourcesId supplies.
        iv.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), info);
        // 恢复成 normal 状态，如果状态不对的话
        Drawable drawable = iv.getBackground();
        if (drawable != null) {
            // Level 0 puts a level-based background back to its normal state if an earlier binding
            // changed it.
            drawable.setLevel(0);
        }
    }

    /**
     * Returns null for a missing or non-visible view, so a tag left by an earlier binding on a
     * hidden image is never returned.
     */
    protected static ImageInfo getImageInfo(ImageView iv) {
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
     * A null listener is ignored, so this cannot be used to clear a listener already set.
     */
    public void setClickListener(View v, View.OnClickListener listener) {
        if (v != null && listener != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Keeps the subviews of one ad block, right-image or large-image, so each block holds its own
     * references while the flat fields track the last one inflated. It is a non-static inner
     * class, so each instance belongs to a holder.
     */
    class AdHolder {
        public LinearLayout actionBtnLayout;
        public ImageView actionIcon;
        public TextView actionText;
        public TextView actionInfo;
        public ViewGroup appInfoLayout;
        public TextView appName;
        public TextView appDetail;
        public ViewGroup downloadLayout;
        public TextView downloadSize;
        public TextView downloadStatus;
        public ProgressBar downloadProgress;
        public ViewGroup lbsInfoLayout;
        public TextView lbsAddress;
        public TextView lbsCurrentPrice;
        public TextView lbsOriginPrice;
        public TextView lbsSoldNumber;
    }
}
