/*
 * Binds an article feed item into one of four card layouts (large image, three-image row,
 * right-hand picture, or no image) and undoes that binding when the holder is released.
 * updateBackground first picks the layout with resolveCardMode, which weighs which images the
 * article has, wifi, night mode, the load-image preference and ad status. It then runs the layout,
 * image, abstract and comment binders in a fixed order. Image loads are deferred while the shared
 * scrolling flag is set; pendingImages records this so reloadImages can be called later. release
 * reverses the work, using the mode, action row and video flags captured at bind time. Video cards
 * add a digg, bury, comment and share row handled by actionClick.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.ShareActionPresenter;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.ui.ActionAnimView;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CountFormatter;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.time.TimeFormatter;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.common.ui.view.ResourceImageSpan;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoController;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A feed cell holder whose bind and release steps are driven by the base class through
 * updateBackground and release. Most views and helpers it touches (feedItem, settings, account,
 * title, infoLayout and so on) are inherited fields.
 */
public class CardCell extends FeedItemViewHolder implements ArticleListAdapter.ScrollAwareHolder {
    /**
     * Layout modes stored in displayMode. The values are not indices into imageFlags:
     * resolveCardMode maps flag 0 to MODE_LARGE_IMAGE, flag 1 to MODE_MULTI_IMAGE and flag 2 to
     * MODE_SMALL_IMAGE.
     */
    private static final int MODE_NONE = -1;
    private static final int MODE_SMALL_IMAGE = 0;
    private static final int MODE_MULTI_IMAGE = 1;
    private static final int MODE_LARGE_IMAGE = 2;
    private static final int MODE_NO_IMAGE = 3;

    /**
     * Copied from feedItem.article on each updateBackground. Listeners, digg handling and release
     * read this copy rather than the item.
     */
    public Article article;

    /**
     * Which action row a large-image card shows under its picture. bindCardLayout sets it only in
     * MODE_LARGE_IMAGE, and releaseLayout reads it back to know which row to tear down.
     */
    private static final int ACTION_MODE_INFO = 0;
    private static final int ACTION_MODE_DIGG = 1;
    private static final int ACTION_MODE_DETAIL = 2;

    /**
     * Scratch array shared by every instance. resolveCardMode clears it, lets fillImageFlags write
     * it, and reads it back straight away.
     */
    private static boolean[] imageFlags = new boolean[3];

    /**
     * Read from settings in the constructor and stays false when settings is null. For videoType 3
     * it selects the digg row instead of the detail row.
     */
    private boolean showListDigg;
    private boolean recommended;

    private CellStyle imageStyle;
    private CellStyle coverStyle;
    private CellStyle largeImageStyle;
    /**
     * Set on every bind with a non-null article. release, reloadImages and releaseImages branch on
     * it, so it must still describe the layout that was bound.
     */
    private int displayMode;
    private int actionMode;
    /**
     * Shared with other holders by the constructor's caller. While it reads true, bindImages only
     * records image info and sets pendingImages instead of loading.
     */
    private AtomicBoolean scrolling;
    /**
     * True when the last bind left images unloaded because scrolling was on. reloadImages does not
     * reset it; bindImages and release do.
     */
    private boolean pendingImages = false;
    /**
     * Only the first adapter passed to setAdapter is kept. A SoftReference lets the adapter be
     * reclaimed under memory pressure even while this holder lives.
     */
    private SoftReference<ArticleListAdapter> adapterRef;
    private ArticleShareHelper shareHelper;
    private AvatarLoader avatarLoader;
    /**
     * Used only in release, to preload the article's content by group id when the article needs it
     * and wifi is on.
     */
    private AsyncLoader<Long, Article, Void, Void, Boolean> contentLoader;
    private ShareActionPresenter sharePresenter;

    /**
     * Bind-time snapshots for the release path, so it undoes exactly what was bound. hasPinId is
     * adId > 0; noLoveImage is true when the item has no recommend icon.
     */
    private boolean hasVideo;
    private boolean listPlay;
    private int videoType;
    private boolean videoCard;
    private boolean hasPinId;
    private boolean noLoveImage;

    private ToastPopup toastPopup;
    /**
     * Created on the first list-play click and attached to the large image's parent view.
     * releaseLayout calls releaseMedia on it when the card is released.
     */
    private VideoController videoController;

    public void setShareHelper(ArticleShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    public CardCell(Context context, ItemContext ctx, ItemListener listener,
                    DiggBuryController diggBuryController, ShareActionPresenter sharePresenter,
                    CellStyle imageStyle, CellStyle coverStyle, CellStyle largeImageStyle,
                    AvatarLoader avatarLoader,
                    int cellType, RelativeTimeFormatter relativeTimeFormatter, int imageWidth,
                    int imageHeight, int rightImageWidth, int rightImageHeight,
                    AtomicBoolean scrolling, ToastPopup toastPopup) {
        // Same as the full constructor with layoutMode 0.
        this(context, ctx, listener, diggBuryController, sharePresenter, imageStyle, coverStyle,
                largeImageStyle, avatarLoader, cellType, relativeTimeFormatter, imageWidth,
                imageHeight, rightImageWidth, rightImageHeight, scrolling, toastPopup, 0);
    }

    /**
     * Variant without a share presenter. It passes null, and sendDiggAction then returns before
     * changing counts or sending anything for this cell.
     */
    public CardCell(Context context, ItemContext ctx, ItemListener listener,
                    DiggBuryController diggBuryController,
                    CellStyle imageStyle, CellStyle coverStyle, CellStyle largeImageStyle,
                    AvatarLoader avatarLoader,
                    int cellType, RelativeTimeFormatter relativeTimeFormatter, int imageWidth,
                    int imageHeight, int rightImageWidth, int rightImageHeight,
                    AtomicBoolean scrolling, ToastPopup toastPopup, int layoutMode) {
        this(context, ctx, listener, diggBuryController,
                null, imageStyle, coverStyle, largeImageStyle, avatarLoader, cellType,
                relativeTimeFormatter, imageWidth, imageHeight, rightImageWidth, rightImageHeight,
                scrolling, toastPopup, layoutMode);
    }

    public CardCell(Context context, ItemContext ctx, ItemListener listener,
                    DiggBuryController diggBuryController, ShareActionPresenter sharePresenter,
                    CellStyle imageStyle, CellStyle coverStyle, CellStyle largeImageStyle,
                    AvatarLoader avatarLoader,
                    int cellType, RelativeTimeFormatter relativeTimeFormatter, int imageWidth,
                    int imageHeight, int rightImageWidth, int rightImageHeight,
                    AtomicBoolean scrolling, ToastPopup toastPopup, int layoutMode) {
        // Base constructor gets the cell and image sizes. The styles, scrolling flag, popup and
        // loaders are kept here for binding and release.
        super(context, ctx, listener, diggBuryController, cellType, relativeTimeFormatter,
                imageWidth, imageHeight, rightImageWidth, rightImageHeight, layoutMode);
        this.imageStyle = imageStyle;
        this.coverStyle = coverStyle;
        this.largeImageStyle = largeImageStyle;
        this.scrolling = scrolling;
        this.toastPopup = toastPopup;
        this.sharePresenter = sharePresenter;
        // settings may be null at this point; showListDigg then stays false.
        if (settings != null) {
            showListDigg = settings.isShowListDigg();
        }
        this.avatarLoader = avatarLoader;
    }

    /**
     * Forwards taps on the inline comment to the list listener, with the adapter position the base
     * class tracks.
     */
    private final View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            itemListener.onCommentClick(position, view);
        }
    };

    /**
     * Not final because setItemClickListener can replace it. The default marks the item read
     * before forwarding the click, so bindTitle and bindAbstract show it as read on the next bind.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FeedItemViewHolder.markRead(context, feedItem);
            itemListener.onItemClick(position, view);
        }
    };

    /**
     * Opens the pop menu for this position; the trailing 0 is passed through unchanged to the
     * listener.
     */
    private final View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            itemListener.onPopIconClick(position, view, 0);
        }
    };

    /**
     * Plays a list-play video in the card over its large image; its related videos show in the
     * same place when it ends.
     */
    private final View.OnClickListener listPlayClick = new View.OnClickListener() {
        // Handles taps on the large image when the article is list-play.
        @Override
        public void onClick(View view) {
            // The controller is made once per holder and reused by later clicks. releaseLayout
            // only releases its media and keeps the instance.
            if (videoController == null) {
                videoController = new VideoController(context, (ViewGroup) largeImage.getParent(), true);
            }
            videoController.bindFeedView(relatedVideoContainer, feedItem);
            // Passes the large image's current size so playback fills the same area the cover
            // image took.
            videoController.play(null, feedItem.category, article.mTitle, feedItem.adId, article, article.mVideoId, 0,
                    largeImage.getWidth(), largeImage.getHeight(), null);
        }
    };

    /**
     * Bound to the delete view in updateBackground; a tap undoes the user's repin of the article.
     */
    private final View.OnClickListener repinClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelRepin();
        }
    };

    /**
     * A null listener is ignored, so the default stays. The new one is kept in itemClick, so later
     * binds attach it again.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        itemClick = listener;
        feedRoot.setOnClickListener(itemClick);
    }

    /**
     * Later calls are ignored once a reference exists.
     */
    public void setAdapter(ArticleListAdapter adapter) {
        if (adapterRef == null) {
            adapterRef = new SoftReference<ArticleListAdapter>(adapter);
        }
    }

    /**
     * Clears the repin flag and lowers the count, clamped at zero: a count of 0 becomes -1 and is
     * then reset to 0. Action code 5 with the item's adId goes to the controller, and refreshItems
     * asks the list to rebind.
     */
    private void cancelRepin() {
        if (feedItem == null || article == null) {
            return;
        }
        article.mUserRepin = false;
        article.mRepinCount--;
        if (article.mRepinCount < 0) {
            article.mRepinCount = 0;
        }

        diggBuryController.sendAction(5, article, feedItem.adId);

        itemListener.refreshItems();
    }

    /**
     * Read after scrolling stops to decide whether reloadImages is still needed.
     */
    public boolean hasPendingImages() {
        return pendingImages;
    }

    public void setPendingImages(boolean pending) {
        pendingImages = pending;
    }

    /**
     * Rebinds this holder to the current feedItem. The base background work runs first. A null
     * article returns before any card binding, leaving displayMode as it was.
     */
    @Override
    protected void updateBackground() {
        super.updateBackground();

        article = feedItem.article;
        if (article == null) {
            return;
        }

        // networkMonitor is passed as the ItemContext that fillImageFlags asks about wifi. Height
        // and width go in that order as the base values for calcImageHeight.
        displayMode = resolveCardMode(feedItem, rightImageHeight, rightImageWidth, networkMonitor);

        // Listeners are attached on every bind because release clears them.
        delete.setOnClickListener(repinClick);
        feedRoot.setOnClickListener(itemClick);

        // Snapshots taken before the binders run; releaseLayout and releaseImages rely on them
        // after the item may have changed.
        videoCard = feedItem.isVideoCard();
        videoType = feedItem.videoType;
        hasVideo = article.hasVideo();
        listPlay = article.isListPlay();
        recommended = feedItem.isRecommended();
        hasPinId = feedItem.adId > 0;
        noLoveImage = feedItem.recommendIcon == null;

        // Order matters. The layout binders create the info views, bindImages sizes and tags the
        // pictures, and bindAbstract and bindComment settle the abstract and comment visibility
        // that adjustCommentMargin then reads.
        bindCardLayout();
        bindImages();
        bindAbstract();
        bindComment();
        adjustCommentMargin();
    }

    /**
     * Sets up title and info rows for the chosen mode. The last branch covers multi-image and
     * no-image cards, and also MODE_NONE, which has no branch of its own.
     */
    private void bindCardLayout() {
        if (displayMode == MODE_LARGE_IMAGE) {
            // Video cards hide the normal title; bindImages writes the title onto the cover
            // instead for video types 3 and 4.
            if (feedItem.isVideoCard()) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                bindTitle(title);
            }
            // Worked cases for video cards: videoType 3 with showListDigg gives DIGG, videoType 3
            // without it gives DETAIL, videoType 4 gives DETAIL, and any other type stays INFO.
            // Non-video cards always use INFO.
            actionMode = ACTION_MODE_INFO;
            if (feedItem.isVideoCard()) {
                if ((feedItem.videoType == 3) && showListDigg) {
                    actionMode = ACTION_MODE_DIGG;
                } else if ((feedItem.videoType == 3
                        && !showListDigg)
                        || feedItem.videoType == 4) {
                    actionMode = ACTION_MODE_DETAIL;
                }
            }
            bindActionMode();
            // The divider is hidden for video cards, or when the item asks for no divider.
            divider.setVisibility((feedItem.hideDivider || feedItem.isVideoCard()) ? View.GONE : View.VISIBLE);
        } else if (displayMode == MODE_SMALL_IMAGE) {
            // In small-image mode the title and info row move into the column beside the
            // right-hand picture.
            title.setVisibility(View.GONE);
            ensureRightTitle();
            rightTitleLayout.setVisibility(View.VISIBLE);
            ensureRightInfo();
            rightInfoLayout.setVisibility(View.VISIBLE);
            bindTitle(rightTitle);
            rightPopIcon.setOnClickListener(infoClick);
            setVisibilityByMode(rightPopIcon);
            bindImageOrText(rightSourceIcon, rightLabel);
            bindCommentCount(rightCommentCount);
            bindSourceText(rightSource);
            // Removing before adding keeps repeated binds from stacking the same pre-draw listener
            // on the view tree.
            rightTitle.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            rightTitle.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            // Runs after bindCommentCount because it overwrites that view's text.
            bindRecommendReason(rightCommentCount);
        } else {
            ensureInfoLayout();
            infoLayout.setVisibility(View.VISIBLE);
            popIcon.setOnClickListener(infoClick);
            bindTitle(title);
            setVisibilityByMode(popIcon);
            // publishTime is multiplied by a long literal, so the multiply is done in long before
            // being passed as milliseconds.
            bindText(time, timeFormatter.formatRelativeTime(feedItem.publishTime * 1000L));
            bindImageOrText(sourceIcon, label);
            bindCommentCount(commentCount);
            bindSourceText(source);
            bindRecommendReason(commentCount);
            // No-image cards get a 5dp top margin on the info row; releaseLayout writes its own
            // 6dp value back on release.
            if (displayMode == MODE_NO_IMAGE) {
                MarginLayoutParams params = (MarginLayoutParams) infoLayout.getLayoutParams();
                params.topMargin = (int) ViewUtils.dipToPx(context, 5.0F);
            }
        }
    }

    /**
     * For recommended items only, reuses the comment-count view to show the recommend reason with
     * a wider right margin. Callers run it after bindCommentCount; releaseLayout puts the normal
     * margin back.
     */
    private void bindRecommendReason(TextView textView) {
        if (feedItem.isRecommended() && textView != null) {
            textView.setVisibility(View.VISIBLE);
            ((MarginLayoutParams) textView.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_info_layout_padding_meizu"));
            textView.setText(feedItem.article.mRecommendReason);
        }
    }

    /**
     * Recommended items show an icon in place of the text label. This is the item's recommendIcon
     * when present, else a local heart drawable with its color filter cleared, which releaseLayout
     * reapplies in night mode. Other items use the base behaviour.
     */
    @Override
    protected void bindImageOrText(ImageView imageView, TextView textView) {
        if (feedItem == null) {
            return;
        }
        if (feedItem.isRecommended()) {
            ViewUtils.setVisibility(textView, View.GONE);
            ViewUtils.setVisibility(imageView, View.VISIBLE);
            ImageInfo iconInfo = feedItem.recommendIcon;
            if (iconInfo != null) {
                bindImage(iconInfo, imageView);
            } else {
                imageView.setColorFilter(null);
                imageView.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_loveicon_textpage"), settings.isNightMode()));
            }
        } else {
            super.bindImageOrText(imageView, textView);
        }
    }

    // Moves the info row below the right-hand picture once the title needs more than two lines.
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            rightTitle.getViewTreeObserver().removeOnPreDrawListener(this);
            if (rightTitle.getLineCount() > 2) {
                Logger.debug("BaseItemViewHolder",
                        "onPreDraw(); title:" + article.mTitle);
                rightInfoLayout.setVisibility(View.GONE);
                ensureInfoLayout();
                ensureRightInfo();
                infoLayout.setVisibility(View.VISIBLE);
                popIcon.setOnClickListener(infoClick);
                setVisibilityByMode(popIcon);
                bindText(time, timeFormatter.formatRelativeTime(feedItem.publishTime * 1000L));
                bindImageOrText(sourceIcon, label);
                bindCommentCount(commentCount);
                bindSourceText(source);
                bindRecommendReason(commentCount);

                // With the info row moved below, the title column needs no bottom gap;
                // releaseLayout restores the dimension.
                MarginLayoutParams params = (MarginLayoutParams) rightTitleLayout.getLayoutParams();
                params.bottomMargin = 0;
                return false;
            }
            return true;
        }
    };

    /**
     * Reverses bindCardLayout and the layout parts of bindImages and bindComment. Every branch
     * goes by displayMode, actionMode, videoType, videoCard, recommended and noLoveImage as
     * captured at bind time. Listeners are cleared so a recycled view does not act for the old
     * item.
     */
    private void releaseLayout() {
        if (displayMode == MODE_LARGE_IMAGE) {
            ViewUtils.setVisibility(title, View.VISIBLE);
            if (videoCoverLayout != null
                    && videoCoverLayout.getVisibility() == View.VISIBLE) {
                videoCoverLayout.setVisibility(View.GONE);
            }
            // bindImages zeroed these margins for video cards; the normal dimensions are written
            // back here.
            if (videoCard) {
                MarginLayoutParams params1 = (MarginLayoutParams) largeImageLayout.getLayoutParams();
                params1.leftMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_horizontal_margin"));
                params1.rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_horizontal_margin"));
                params1.topMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_large_image_margin_top"));
            }
            largeImageLayout.setVisibility(View.GONE);
            largeImageLayout.setOnClickListener(null);
            largeImageLayout.setClickable(false);
            // Stops any list-play video still running in this card.
            if (videoController != null) {
                videoController.releaseMedia();
            }
            relatedVideoContainer.setVisibility(View.GONE);
            if (actionMode == ACTION_MODE_INFO) {
                infoLayout.setVisibility(View.GONE);
                popIcon.setOnClickListener(null);
                // Undoes the wider margin bindRecommendReason set on the comment count.
                if (recommended && commentCount != null
                        && commentCount.getVisibility() == View.VISIBLE) {
                    ((MarginLayoutParams) commentCount.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_info_layout_padding"));
                }
                // Reapplies the night filter that bindImageOrText cleared when it used the local
                // heart drawable.
                if (recommended && noLoveImage && sourceIcon != null) {
                    sourceIcon.setColorFilter(settings.isNightMode() ? nightFilter : null);
                }
            } else if (actionMode == ACTION_MODE_DIGG) {
                diggInfoLayout.setVisibility(View.GONE);
                coverBury.setOnClickListener(null);
                coverDigg.setOnClickListener(null);
                coverCommentCount.setOnClickListener(null);
                coverRepost.setOnClickListener(null);
            } else if (actionMode == ACTION_MODE_DETAIL) {
                noDiggInfoLayout.setVisibility(View.GONE);
                // The detail row hid the cover's source and duration; they are shown again for the
                // next bind.
                ViewUtils.setVisibility(coverSource, View.VISIBLE);
                ViewUtils.setVisibility(coverDuration, View.VISIBLE);
                noDiggComment.setOnClickListener(null);
                noDiggRepost.setOnClickListener(null);
            }
            // The compound drawable is restored only if the time label is still visible;
            // bindImages had cleared it for type 2 videos.
            if (videoType == 2) {
                if (largeVideoTime != null
                        && largeVideoTime.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(largeVideoTime, View.GONE);
                    largeVideoTime.setCompoundDrawablesWithIntrinsicBounds(
                            NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                                    "jrtt_videoicon_textpage"), settings.isNightMode()), 0, 0, 0);
                }
                ViewUtils.setVisibility(largeImageVideoPlay, View.GONE);
            } else {
                ViewUtils.setVisibility(largeVideoTime, View.GONE);
            }
            // Resets the action-row padding and the abstract and comment spacing and background
            // that bindComment changed for video cards.
            if (videoCard) {
                setActionPadding(actionMode, false);
                if (abstractLayout != null
                        && abstractLayout.getVisibility() == View.VISIBLE) {
                    ((MarginLayoutParams) abstractLayout.getLayoutParams()).bottomMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_vertical_margin"));
                }
                if (commentContent != null
                        && commentContent.getVisibility() == View.VISIBLE) {
                    int commentContentPadding = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_comment_padding"));
                    int commentContentPaddingBottom = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_comment_padding_bottom"));
                    commentContent.setPadding(commentContentPadding, commentContentPadding,
                            commentContentPadding, commentContentPaddingBottom);
                    commentContent.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg"), settings.isNightMode()));
                }
            }
        } else if (displayMode == MODE_SMALL_IMAGE) {
            title.setVisibility(View.VISIBLE);
            rightTitleLayout.setVisibility(View.GONE);
            rightInfoLayout.setVisibility(View.GONE);
            rightTitle.getViewTreeObserver()
                    .removeOnPreDrawListener(preDrawListener);
            rightPopIcon.setOnClickListener(null);
            // getLineCount still reflects the last layout. More than two lines means the pre-draw
            // listener moved the info row below, so that row is hidden and the title's bottom
            // margin restored.
            if (rightTitle.getLineCount() > 2 && infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
                ((MarginLayoutParams) rightTitleLayout
                        .getLayoutParams()).bottomMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_vertical_margin"));
                if (recommended && noLoveImage && sourceIcon != null) {
                    sourceIcon.setColorFilter(settings.isNightMode() ? nightFilter : null);
                }
                ((MarginLayoutParams) commentCount.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_info_layout_padding"));
                popIcon.setOnClickListener(null);
            }
            if (recommended && noLoveImage && rightSourceIcon != null) {
                rightSourceIcon.setColorFilter(settings.isNightMode() ? nightFilter : null);
            }
            if (recommended && commentCount != null) {
                ((MarginLayoutParams) commentCount.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_info_layout_padding"));
            }
        } else {
            // Multi-image, no-image and MODE_NONE cards share this branch.
            infoLayout.setVisibility(View.GONE);
            if (recommended && noLoveImage && sourceIcon != null) {
                sourceIcon.setColorFilter(settings.isNightMode() ? nightFilter : null);
            }
            popIcon.setOnClickListener(null);
            if (recommended && commentCount != null) {
                ((MarginLayoutParams) commentCount.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_info_layout_padding"));
            }
            if (displayMode == MODE_NO_IMAGE) {
                MarginLayoutParams params = (MarginLayoutParams) infoLayout.getLayoutParams();
                params.topMargin = (int) ViewUtils.dipToPx(context, 6.0F);
            }
        }
    }

    /**
     * Sizes and tags the pictures for the chosen mode; no-image and MODE_NONE cards bind none.
     * Each branch records image info first and then either loads at once or sets pendingImages
     * when the list is scrolling.
     */
    private void bindImages() {
        if (displayMode == MODE_MULTI_IMAGE) {
            // An article without list images leaves the multi row hidden and pendingImages
            // untouched.
            if (article.mImageInfoList == null || article.mImageInfoList.isEmpty()) {
                return;
            }
            ensureMultiImage();
            ViewUtils.setVisibility(multiImageLayout, View.VISIBLE);
            int count = article.mImageInfoList.size();
            // Each later slot is filled only if the one before it is non-null and the list is long
            // enough. A 2-item list fills slots 0 and 1 and leaves slot 2 null; a null first entry
            // leaves both later slots null.
            ImageInfo imageInfo0 = article.mImageInfoList.get(0);
            ImageInfo imageInfo1 = imageInfo0 != null && count > 1 ?
                    article.mImageInfoList.get(1) : null;
            ImageInfo imageInfo2 = (imageInfo1 != null && count > 2) ?
                    article.mImageInfoList.get(2) : null;
            setImageInfo(image0, imageInfo0);
            setImageInfo(image1, imageInfo1);
            setImageInfo(image2, imageInfo2);
            if (!scrolling.get()) {
                reloadImages();
                pendingImages = false;
            } else {
                pendingImages = true;
            }
        } else if (displayMode == MODE_SMALL_IMAGE) {
            // Local copy of the flag, read once so both the sizing and the load decision see the
            // same value.
            boolean scrolling = this.scrolling.get();
            LayoutParams params = rightPic.getLayoutParams();
            // Large screens use the cached item image size; others use the size given to the
            // constructor.
            if (CountFormatter.isLargeScreen(context)) {
                params.width = DimenCache.itemImageWidth;
                params.height = DimenCache.itemImageHeight;
            } else {
                params.width = rightImageWidth;
                params.height = rightImageHeight;
            }
            rightPic.setLayoutParams(params);
            // The middle image is preferred, with the first list image as fallback. This matters
            // when fillImageFlags chose small mode from list images alone.
            ImageInfo imageInfo = article.mMiddleImage;
            if (imageInfo == null && article.mImageInfoList != null
                    && !article.mImageInfoList.isEmpty()) {
                imageInfo = article.mImageInfoList.get(0);
            }

            if (article.hasVideo()) {
                ViewUtils.setVisibility(rightVideoTime, View.VISIBLE);
                // A zero or negative duration shows an empty label rather than a formatted time.
                if (article.mVideoDuration > 0) {
                    rightVideoTime.setText(TimeFormatter.formatDuration(article.mVideoDuration));
                } else {
                    rightVideoTime.setText("");
                }
            } else {
                ViewUtils.setVisibility(rightVideoTime, View.GONE);
            }

            if (imageInfo != null) {
                setImageInfo(rightPic, imageInfo);
            }
            if (!scrolling) {
                reloadImages();
                pendingImages = false;
            } else {
                pendingImages = true;
            }
        } else if (displayMode == MODE_LARGE_IMAGE) {
            final boolean scrolling = this.scrolling.get();
            // -1 means not computed yet. Only videoType 3 and 4 size from the screen width; all
            // others fall back to rightImageHeight below.
            int imageHeight = -1;
            // Ad items get a 3000-pixel height cap in calcImageHeight; others are capped at
            // rightImageWidth.
            boolean pin = feedItem.adId > 0;
            ensureLargeImageLayout();
            largeImageLayout.setVisibility(View.VISIBLE);
            largeImageLayout.setClickable(false);
            // In the video-style switch, type 2 shows the play badge and duration and handles list
            // play. Types 3 and 4 use the cover overlay and size from the screen width. Any other
            // type falls through to the default height.
            if (feedItem.isVideoStyle()) {
                switch (feedItem.videoType) {
                    case 2:
                        ViewUtils.setVisibility(largeImageVideoPlay, View.VISIBLE);
                        if (listPlay) {
                            largeImageLayout.setOnClickListener(listPlayClick);
                        }
                        if (article.mVideoDuration > 0) {
                            ViewUtils.setVisibility(largeVideoTime, View.VISIBLE);
                            largeVideoTime.setText(TimeFormatter.formatDuration(article.mVideoDuration));
                            largeVideoTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        break;
                    case 3:
                    case 4:
                        ensureCoverLayout();
                        ViewUtils.setVisibility(videoCoverLayout, View.VISIBLE);
                        ViewUtils.setText(coverTitle, article.mTitle);
                        if (feedItem.videoType == 3) {
                            ViewUtils.setText(coverDuration,
                                    TimeFormatter.formatDuration(article.mVideoDuration));
                            ViewUtils.setText(coverSource, article.mSource);
                        }
                        // With a 1080-pixel screen and a 640x360 large image: 1080 * 360 / 640 =
                        // 607. Non-ad cards are then capped at rightImageWidth.
                        imageHeight = calcImageHeight(article, ViewUtils.getScreenWidth(context), pin,
                                rightImageWidth);
                        break;
                }
            } else if (article.hasVideo()) {
                ViewUtils.setVisibility(largeVideoTime, View.VISIBLE);
                String time = "";
                if (article.mVideoDuration > 0) {
                    time = TimeFormatter.formatDuration(article.mVideoDuration);
                }
                largeVideoTime.setText(time);
            }
            // The fallback uses the same base fillImageFlags used when it chose large mode, so the
            // height here matches that decision.
            if (imageHeight < 0) {
                imageHeight = calcImageHeight(article, rightImageHeight, pin,
                        rightImageWidth);
            }

            // The cover overlay takes the same height as the image so it covers it exactly; widths
            // are kept.
            ViewUtils.updateLayout(largeImage, ViewUtils.KEEP, imageHeight);
            ViewUtils.updateLayout(videoCoverLayout, ViewUtils.KEEP, imageHeight);
            ImageInfo imageInfo = article.mLargeImage;
            // A placeholder drawable shows until reloadImages binds the real image, which it finds
            // through the tag set next.
            largeImage.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), settings.isNightMode()));
            largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), imageInfo);
            // Resets the background drawable's level to 0 for the new item.
            Drawable background = largeImage.getBackground();
            if (background != null) {
                background.setLevel(0);
            }

            // Video cards run edge to edge; releaseLayout restores the margins.
            if (feedItem.isVideoCard()) {
                MarginLayoutParams params1 = (MarginLayoutParams) largeImageLayout.getLayoutParams();
                params1.leftMargin = 0;
                params1.rightMargin = 0;
                params1.topMargin = 0;
            }

            if (!scrolling) {
                reloadImages();
                pendingImages = false;
            } else {
                pendingImages = true;
            }
        }
    }

    /**
     * Loads the images that bindImages recorded, through the style matching the mode. Each slot's
     * image-info tag is cleared after binding. It returns without loading when the needed style is
     * null, or, in multi mode, when the row is not visible.
     */
    public void reloadImages() {
        if (displayMode == MODE_MULTI_IMAGE) {
            if (imageStyle == null || multiImageLayout == null
                    || multiImageLayout.getVisibility() != View.VISIBLE
                    || multiImages == null) {
                return;
            }

            // The multi row always has three slots; empty slots are skipped.
            for (int i = 0; i < 3; i++) {
                ImageInfo imageInfo = getImageInfo(multiImages[i]);
                if (imageInfo != null) {
                    imageStyle.bindImage(multiImages[i], imageInfo, false);
                    multiImages[i].setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
                }
            }
        } else if (displayMode == MODE_SMALL_IMAGE) {
            if (imageStyle == null) {
                return;
            }
            ImageInfo imageInfo = getImageInfo(rightPic);
            if (imageInfo != null) {
                imageStyle.bindImage(rightPic, imageInfo, false);
                rightPic.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            }
        } else if (displayMode == MODE_LARGE_IMAGE) {
            // Ads load through largeImageStyle and everything else through coverStyle.
            // releaseImages makes the same choice from hasPinId.
            boolean pin = (feedItem != null) && feedItem.adId > 0;
            ImageInfo imageInfo = getImageInfo(largeImage);
            if (imageInfo != null) {
                // Cover shadows appear on video cards only when there is an image to load.
                if (feedItem.isVideoCard()) {
                    coverTopShadow.setVisibility(View.VISIBLE);
                    coverBottomShadow.setVisibility(View.VISIBLE);
                }
                if (pin) {
                    if (largeImageStyle == null) {
                        return;
                    }
                    largeImageStyle.bindImage(largeImage, imageInfo, false);
                    largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
                } else {
                    if (coverStyle == null) {
                        return;
                    }
                    coverStyle.bindImage(largeImage, imageInfo, false);
                    largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
                }
            }
        }
    }

    /**
     * Cancels loads in flight and unbinds images for the mode bound last, then clears the tags.
     * Multi mode also hides its row, even when the guard returns early.
     */
    private void releaseImages() {
        if (displayMode == MODE_MULTI_IMAGE) {
            if (imageStyle == null || multiImageLayout == null
                    || multiImageLayout.getVisibility() != View.VISIBLE
                    || multiImages == null) {
                ViewUtils.setVisibility(multiImageLayout, View.GONE);
                return;
            }
            for (int i = 0; i < 3; i++) {
                ImageInfo imageInfo = getImageInfo(multiImages[i]);
                if (imageInfo != null) {
                    imageStyle.cancelLoad(multiImages[i]);
                    imageStyle.unbindImage(multiImages[i]);
                    multiImages[i].setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
                }
            }
            ViewUtils.setVisibility(multiImageLayout, View.GONE);
        } else if (displayMode == MODE_SMALL_IMAGE) {
            if (imageStyle == null || rightPic == null) {
                return;
            }
            imageStyle.cancelLoad(rightPic);
            imageStyle.unbindImage(rightPic);
            rightPic.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        } else if (displayMode == MODE_LARGE_IMAGE) {
            // Hides the shadows reloadImages showed for video cards.
            if (videoCard) {
                coverTopShadow.setVisibility(View.GONE);
                coverBottomShadow.setVisibility(View.GONE);
            }
            // Uses the bind-time ad flag so the same style that loaded the image is the one
            // cancelled.
            if (hasPinId) {
                if (largeImageStyle == null) {
                    return;
                }
                largeImageStyle.cancelLoad(largeImage);
                largeImageStyle.unbindImage(largeImage);
                largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            } else {
                if (coverStyle == null) {
                    return;
                }
                coverStyle.cancelLoad(largeImage);
                coverStyle.unbindImage(largeImage);
                largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            }

        }
    }

    /**
     * Binds the action row chosen in bindCardLayout. INFO is the ordinary info row. DIGG shows the
     * counts and the user's digg and bury state from the article, with actionClick on all four
     * buttons. DETAIL moves source and duration from the cover into the row.
     */
    private void bindActionMode() {
        if (actionMode == ACTION_MODE_INFO) {
            ensureInfoLayout();
            infoLayout.setVisibility(View.VISIBLE);
            popIcon.setOnClickListener(infoClick);
            setVisibilityByMode(popIcon);
            bindText(time, timeFormatter.formatRelativeTime(feedItem.publishTime * 1000L));
            bindImageOrText(sourceIcon, label);
            bindCommentCount(commentCount);
            bindSourceText(source);
            bindRecommendReason(commentCount);
        } else if (actionMode == ACTION_MODE_DIGG) {
            ensureDiggInfo();
            diggInfoLayout.setVisibility(View.VISIBLE);
            LabelStyler.setCountText(coverDigg, article.mDiggCount);
            LabelStyler.setCountText(coverBury, article.mBuryCount);
            LabelStyler.setCountText(coverCommentCount, article.mCommentCount);
            coverDigg.setSelected(article.mUserDigg);
            coverBury.setSelected(article.mUserBury);
            coverBury.setOnClickListener(actionClick);
            coverDigg.setOnClickListener(actionClick);
            coverCommentCount.setOnClickListener(actionClick);
            coverRepost.setOnClickListener(actionClick);
        } else if (actionMode == ACTION_MODE_DETAIL) {
            ensureNoDiggLayout();
            noDiggInfoLayout.setVisibility(View.VISIBLE);
            noDiggSource.setText(article.mSource);
            noDiggDuration.setText(TimeFormatter.formatDuration(article.mVideoDuration));
            ViewUtils.setVisibility(coverSource, View.GONE);
            ViewUtils.setVisibility(coverDuration, View.GONE);
            LabelStyler.setCountText(noDiggComment, article.mCommentCount);
            noDiggComment.setOnClickListener(actionClick);
            noDiggRepost.setOnClickListener(actionClick);
        }
    }

    /**
     * Dispatches by view id. Ids are looked up by resource name through ResourcesId, so they are
     * compared with if-chains rather than a switch. Comment and repost buttons from both rows
     * share handlers.
     */
    private View.OnClickListener actionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (id == ResourcesId.inst().getId("id", "jrtt_cover_action_bury")) {
                handleDiggBury(coverBury, false);
            } else if (id == ResourcesId.inst().getId("id", "jrtt_cover_action_digg")) {
                handleDiggBury(coverDigg, true);
            } else if (id == ResourcesId.inst().getId("id", "jrtt_cover_action_comment_count")
                    || id == ResourcesId.inst().getId("id", "jrtt_video_comment_in_no_digg")) {
                openComment();
            } else if (id == ResourcesId.inst().getId("id", "jrtt_cover_action_repost")
                    || id == ResourcesId.inst().getId("id", "jrtt_video_repost_in_no_digg")) {
                // Sharing needs the helper set through setShareHelper; without it a repost tap
                // does nothing.
                if (shareHelper != null && feedItem != null && feedItem.article != null) {
                    long pinId = 0;
                    if (feedItem != null) {
                        pinId = feedItem.adId;
                    }
                    shareHelper.shareArticle(article, pinId, false);
                }
            }
        }
    };

    /**
     * A user may digg or bury an article once. If either flag is already set, a hint pops up and
     * nothing is sent; for example, after a digg, tapping bury shows the digg hint. Otherwise the
     * event is logged, the action is sent, which also raises the count, and the row is refreshed.
     */
    private void handleDiggBury(View view, final boolean digged) {
        if (context == null || view == null) {
            return;
        }

        if (article == null) {
            return;
        }

        if (article.mUserDigg) {
            showPopupAt(view, 0,
                    ResourcesId.inst().getId("string", "jrtt_ss_hint_digg"));
            return;
        }
        if (article.mUserBury) {
            showPopupAt(view, 0,
                    ResourcesId.inst().getId("string", "jrtt_ss_hint_bury"));
            return;
        }

        logEvent(digged ? "video_list_digg" : "video_list_bury");
        long pinId = 0;
        // The ad id goes with the action only when the item still holds this same article.
        if (feedItem != null && feedItem.article == article) {
            pinId = feedItem.adId;
        }
        sendDiggAction(article, pinId, digged);
        updateDiggCounts(digged);
    }

    /**
     * Uses the popup passed to the constructor, or creates one here on first use and keeps it. An
     * icon id of 0 is passed through unchanged.
     */
    private void showPopupAt(View view, int iconId, int textId) {
        if (view == null || context == null) {
            return;
        }

        if (toastPopup == null) {
            toastPopup = new ToastPopup(context);
        }

        toastPopup.showViewIcon(view, iconId, textId);
    }

    /**
     * Empty event names are dropped; others are logged under one fixed label.
     */
    private void logEvent(String event) {
        if (context == null || StringUtils.isEmpty(event)) {
            return;
        }
        EventLogger.onEventSimple(context, "xiangping", event);
    }

    /**
     * Shows the counts and selected states that sendDiggAction already changed: a digg count of 9
     * becomes 10 there and displays as 10 here. It then plays the animation for the tapped kind.
     */
    private void updateDiggCounts(boolean digged) {

        ActionAnimView anim = digged ? coverDiggAnim : coverBuryAnim;

        if (article == null || coverBury == null || coverDigg == null || anim == null) {
            return;
        }

        LabelStyler.setCountText(coverDigg, article.mDiggCount);
        LabelStyler.setCountText(coverBury, article.mBuryCount);

        coverDigg.setSelected(article.mUserDigg);
        coverBury.setSelected(article.mUserBury);

        anim.play();
    }

    /**
     * Action type 1 is a digg and 2 a bury. The article's flag and count change before sending, so
     * updateDiggCounts shows the new state at once. Nothing changes if the controller, presenter,
     * settings or article is missing.
     */
    private void sendDiggAction(Article article, long pinId, boolean digged) {
        if (diggBuryController == null || sharePresenter == null || settings == null || article == null) {
            return;
        }
        int actionType = 2;
        if (digged) {
            actionType = 1;
            article.mUserDigg = true;
            article.mDiggCount++;
        } else {
            article.mUserBury = true;
            article.mBuryCount++;
        }

        List platforms = account.getLoggedInPlatforms();
        // When repin is enabled and platforms are logged in, they go with the action and nothing is
        // shared. Otherwise a digg is also shared through sharePresenter.
        if (settings.isRepinEnabled() && platforms != null && !platforms.isEmpty()) {
            diggBuryController.sendAction(actionType, article, pinId, platforms);
        } else {
            diggBuryController.sendAction(actionType, article, pinId);
            if (digged) {
                sharePresenter.shareItem(article, pinId);
            }
        }
    }

    /**
     * Logs the comment-entry event only when there is a non-empty category and settings return an
     * item cache for it.
     */
    private void openComment() {
        if (context == null || settings == null || feedItem == null
                || StringUtils.isEmpty(feedItem.category)) {
            return;
        }
        Object itemCache = settings.getItemCache(1, feedItem.category);
        if (itemCache == null) {
            return;
        }
        logEvent("video_list_enter_comment");
    }

    /**
     * When the abstract text is hidden but the comment shows, the comment sits at the top of the
     * abstract area and gets no top margin. hideAbstract puts the gap dimension back.
     */
    private void adjustCommentMargin() {
        if (abstractLayout == null || abstractLayout.getVisibility() == View.GONE) {
            return;
        }
        if (itemAbstract.getVisibility() == View.GONE
                && commentContent.getVisibility() == View.VISIBLE) {
            ((MarginLayoutParams) commentContent.getLayoutParams()).topMargin = 0;
        }
    }

    /**
     * Undoes adjustCommentMargin and hides the abstract area, which bindAbstract or bindComment
     * may have shown. The comment click is cleared with it.
     */
    private void hideAbstract() {
        if (abstractLayout == null || abstractLayout.getVisibility() == View.GONE) {
            return;
        }
        if (itemAbstract.getVisibility() == View.GONE
                && commentContent.getVisibility() == View.VISIBLE) {
            ((MarginLayoutParams) commentContent.getLayoutParams()).topMargin = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_abstract_comment_gap"));
        }
        abstractLayout.setVisibility(View.GONE);
        commentContent.setOnClickListener(null);
    }

    /**
     * Video cards skip icon loading entirely. Otherwise the base bind runs and then avatarLoader
     * loads the image into the same view. All three inputs must be non-null.
     */
    @Override
    protected void bindImage(ImageInfo imageInfo, ImageView imageView) {
        if (imageInfo == null || imageView == null || avatarLoader == null) {
            return;
        }
        if (!feedItem.isVideoCard()) {
            super.bindImage(imageInfo, imageView);
            avatarLoader.loadAvatar(imageView, imageInfo);
        }
    }

    /**
     * A repinned article always shows the collected label (flag 12) and skips the base source.
     * Otherwise the base result is kept if it made the view visible. Failing that, card-style
     * items show the recommend label (11) before the hot label (10), and any other case hides the
     * view.
     */
    @Override
    protected void bindSource(TextView textView) {
        String sourceText = null;
        int labelFlag = 0;
        if (article != null && article.mUserRepin) {
            sourceText = context.getResources().getString(ResourcesId.inst().getId("string", "jrtt_collected_article"));
            labelFlag = 12;
        } else {
            super.bindSource(textView);
            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!isCardStyle()) {
                ViewUtils.setVisibility(textView, View.GONE);
                return;
            }
            if (feedItem.isRecommendArticle()) {
                sourceText = context.getResources().getString(ResourcesId.inst().getId("string", "jrtt_recommend_article"));
                labelFlag = 11;
            } else if (feedItem.isHotArticle()) {
                sourceText = context.getResources().getString(ResourcesId.inst().getId("string", "jrtt_hot_article"));
                labelFlag = 10;
            }
        }
        if (!StringUtils.isEmpty(sourceText)) {
            ViewUtils.setVisibility(textView, View.VISIBLE);
            LabelStyler.bindLabel(context, textView, labelFlag, sourceText);
        } else {
            ViewUtils.setVisibility(textView, View.GONE);
        }
    }

    /**
     * Only large-image, non-video cards get an abstract. It shows when settings enable abstracts,
     * or when the highlight test passes.
     */
    private void bindAbstract() {
        if (article != null && isLargeImageStyle()
                && !feedItem.isVideoCard()) {
            // Only the abstract matched the keywords, not the title.
            boolean highlight = (feedItem.titleKeywords == null
                    || feedItem.titleKeywords.length == 0) && (
                    feedItem.abstractKeywords != null
                            && feedItem.abstractKeywords.length > 0);
            String summary = null;
            // Example: with no title keywords and one abstract keyword, the abstract shows even
            // though the setting is off.
            if (settings.isShowAbstract() || highlight) {
                summary = article.mAbstract;
            }
            if (!StringUtils.isEmpty(summary)) {
                ensureAbstract();
                abstractLayout.setVisibility(View.VISIBLE);
                itemAbstract
                        .setText(highlightKeywords(context, summary, feedItem.abstractKeywords,
                                settings.isNightMode()));
                // Read articles (a positive read timestamp) show the abstract disabled.
                itemAbstract.setEnabled(article.mReadTimestamp <= 0);
                ViewUtils.setVisibility(itemAbstract, View.VISIBLE);
            } else {
                // An empty summary hides only the text; the abstract area's visibility is left for
                // bindComment.
                ViewUtils.setVisibility(itemAbstract, View.GONE);
            }
        } else {
            ViewUtils.setVisibility(itemAbstract, View.GONE);
        }
    }

    /**
     * Shows the article's inline comment when isSmallImageStyle() holds, subject to the
     * list-comment preference.
     */
    private void bindComment() {
        if (!isSmallImageStyle()) {
            ViewUtils.setVisibility(commentContent, View.GONE);
            return;
        }
        boolean isNightMode = settings.isNightMode();
        boolean hasComment = article.mComment != null;
        if (hasComment) {
            // Preference 2 hides every comment. Preference 1 hides them for logged-in users unless
            // the comment is marked forceShow. Other values show any comment.
            int mode = settings.getListCommentPref();
            if (mode == 2
                    || (mode == 1
                    && account.isLoggedIn() && !article.mComment.forceShow)) {
                hasComment = false;
            }
        }
        if (!hasComment) {
            ViewUtils.setVisibility(commentContent, View.GONE);
            return;
        }
        // The comment lives inside the abstract area, so that area is created and shown even when
        // there is no abstract.
        ensureAbstract();
        commentContent.setOnClickListener(commentClick);
        abstractLayout.setVisibility(View.VISIBLE);
        ViewUtils.setVisibility(commentContent, View.VISIBLE);
        commentContent.setOnClickListener(commentClick);
        CommentItem comment = article.mComment;
        // Builds "name[v]: text". With a 3-character verified name, the color span covers 0 to 3
        // and the icon span covers the "v" at 3 to 4.
        StringBuilder builder = new StringBuilder();
        int nameStart = 0;
        int nameEnd = 0;
        if (!StringUtils.isEmpty(comment.userName)) {
            nameStart = builder.length();
            builder.append(comment.userName);
            nameEnd = builder.length();
            if (comment.userVerified) {
                builder.append("v");
            }
            builder.append(": ");
        }
        if (comment.text != null) {
            builder.append(comment.text);
        }
        // nameEnd stays 0 only when no name was appended, so plain text is set without spans.
        if (nameEnd > 0) {
            SpannableString ss = new SpannableString(builder.toString());
            ss.setSpan(new ForegroundColorSpan(resources.getColor(
                    NightModeManager.resolveColor(
                            ResourcesId.inst().getId("color", "jrtt_ssxinzi5"),
                            isNightMode))),
                    nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (comment.userVerified) {
                // Replaces the "v" placeholder with the verified icon.
                ss.setSpan(new ResourceImageSpan(context,
                                NightModeManager.resolveColor(
                                        ResourcesId.inst().getId("drawable",
                                                "jrtt_vicon_review_textpage"), isNightMode),
                                1),
                        nameEnd,
                        nameEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentContent.setText(ss);
        } else {
            commentContent.setText(builder.toString());
        }
        // Read articles use the disabled text color.
        boolean textEnabled = article.mReadTimestamp <= 0;
        commentContent.setTextColor(context.getResources().getColor(textEnabled ?
                NightModeManager.resolveColor(
                        ResourcesId.inst().getId("color", "jrtt_ssxinzi1"),
                        isNightMode) :
                NightModeManager.resolveColor(
                        ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable"),
                        isNightMode)));
        // Video cards get tighter padding, no background and no bottom margin on the abstract
        // area; releaseLayout restores each of these.
        if (displayMode == MODE_LARGE_IMAGE
                && feedItem.isVideoCard()) {
            setActionPadding(actionMode, true);
            int bottPadding = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_comment_video_padding_bottom"));
            commentContent.setPadding(0, 0, 0, bottPadding);
            commentContent.setBackgroundResource(0);
            ((MarginLayoutParams) abstractLayout.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Changes only bottom padding on the current action row's four views and keeps the other
     * sides. INFO mode has no such row and returns at once. bindComment passes true; releaseLayout
     * passes false.
     */
    private void setActionPadding(int actionMode, boolean hasComment) {
        View[] views = null;
        if (actionMode == ACTION_MODE_DIGG) {
            views = new View[]{coverDigg, coverBury, coverCommentCount, coverRepost};
        } else if (actionMode == ACTION_MODE_DETAIL) {
            views = new View[]{noDiggSource, noDiggDuration, noDiggComment, noDiggRepost};
        }
        if (views == null || views.length == 0) {
            return;
        }
        int bottomPadding;
        if (hasComment) {
            bottomPadding = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_video_digg_padding_bottom_with_comment"));
        } else {
            bottomPadding = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_video_digg_padding_bottom_normal"));
        }
        for (View v : views) {
            if (v != null) {
                int left = v.getPaddingLeft();
                int right = v.getPaddingRight();
                v.setPadding(left, v.getPaddingTop(), right, bottomPadding);
            }
        }
    }

    /**
     * Hidden on video cards or when the item hides its source. cellType 4 shows a prefix plus the
     * item's detail count instead of the source. Null or whitespace-only text hides the view.
     */
    private void bindSourceText(TextView textView) {
        if (feedItem.isVideoCard() || !feedItem.isShowSource()) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }
        String infoText = article.mSource;
        if (cellType == 4) {
            infoText = context.getString(ResourcesId.inst().getId("string", "jrtt_pgc_detail_count_prefix"))
                    + String.valueOf(feedItem.detailCount);
        }
        if (infoText == null || StringUtils.isEmpty(infoText.trim())) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }
        ViewUtils.setVisibility(textView, View.VISIBLE);
        textView.setText(infoText);
    }

    /**
     * A non-empty preformatted commentInfo from the item wins. Otherwise cellType 4 shows a label
     * followed by the repin count, and other types show the comment count followed by a suffix.
     */
    private void bindCommentCount(TextView textView) {
        if (!feedItem.isShowCommentCount()) {
            ViewUtils.setVisibility(textView, View.GONE);
            return;
        }
        String inlinePreloadItem = feedItem.commentInfo;
        if (!StringUtils.isEmpty(inlinePreloadItem)) {
            textView.setText(inlinePreloadItem);
            ViewUtils.setVisibility(textView, View.VISIBLE);
            return;
        }
        int commentCount = article.mCommentCount;
        String countSuffix;
        if (cellType == 4) {
            commentCount = article.mRepinCount;
            countSuffix = context.getString(ResourcesId.inst().getId("string", "jrtt_pgc_repin"));
            textView.setText(countSuffix
                    + CountFormatter.formatCount(commentCount));
        } else {
            countSuffix = context.getString(ResourcesId.inst().getId("string", "jrtt_comment_prefix"));
            textView.setText(CountFormatter.formatCount(commentCount)
                    + countSuffix);
        }
        ViewUtils.setVisibility(textView, View.VISIBLE);
    }

    /**
     * Adds strike-through for disliked articles but never removes it, so release clears the flag
     * before the view is reused. Read articles show the title disabled.
     */
    private void bindTitle(TextView textView) {
        String title = article.mTitle;
        CharSequence content = highlightKeywords(context, title, feedItem.titleKeywords,
                settings.isNightMode());
        textView.setText(content);
        int flags = textView.getPaintFlags();
        if (article.mUserDislike) {
            textView.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        textView.setEnabled(article.mReadTimestamp <= 0);
    }

    /**
     * Teardown order: the base release, optional content preload, clearing pendingImages, the
     * strike-through, the abstract, then the layout and images. The last steps branch on
     * displayMode and the other bind-time fields, so those must not change before they run.
     */
    @Override
    public void release() {
        super.release();

        feedRoot.setOnClickListener(null);
        if (article != null
                && article.needPreloadContent()
                && networkMonitor.isWifi()
                && this.contentLoader != null) {
            // Preloads content for articles that need it, only when networkMonitor reports wifi and
            // a loader is set.
            contentLoader.load(Long.valueOf(article.mGroupId), null);
        }
        pendingImages = false;
        if (article != null && article.mUserDislike) {
            // Picks the view bindTitle wrote to: the right-hand title in small mode, the main
            // title otherwise.
            TextView view = this.displayMode == MODE_SMALL_IMAGE ? rightTitle : title;
            int flags = view.getPaintFlags();
            flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            view.setPaintFlags(flags);
        }
        hideAbstract();

        releaseLayout();
        releaseImages();
    }

    // Returns MODE_NONE for items that are not laid out as plain article cards.
    private static int resolveCardMode(FeedItem feedItem, int rightImageHeight, int rightImageWidth, ItemContext ctx) {
        if (feedItem == null || feedItem.article == null) {
            return MODE_NONE;
        }

        // Non-zero item types, and ads whose adType is not 0, are not laid out as plain article
        // cards.
        if (feedItem.itemType != 0 || (feedItem.adId > 0 && feedItem.adType != 0)) {
            return MODE_NONE;
        }

        Arrays.fill(imageFlags, false);
        fillImageFlags(rightImageHeight, rightImageWidth, ctx, feedItem, imageFlags);
        // Priority is large, then multi, then small; with no flag set the card has no image.
        if (imageFlags[0]) {
            return MODE_LARGE_IMAGE;
        } else if (imageFlags[1]) {
            return MODE_MULTI_IMAGE;
        } else if (imageFlags[2]) {
            return MODE_SMALL_IMAGE;
        } else {
            return MODE_NO_IMAGE;
        }
    }

    /**
     * Scales the large image to the given base as base * height / width in integer math: a base of
     * 300 and a 600x400 image gives 200. Returns 0 without a large image or with a base of 0 or
     * less, and fillImageFlags reads 0 as no large image.
     */
    private static int calcImageHeight(Article article, int defaultHeight,
                                       boolean pin, int rightImageWidth) {
        int imageHeight = 0;
        if (article != null && article.mLargeImage != null
                && defaultHeight > 0) {
            imageHeight = defaultHeight
                    * article.mLargeImage.mHeight
                    / article.mLargeImage.mWidth;
            // Non-ad images are capped at rightImageWidth and ad images at 3000 pixels.
            if (!pin && imageHeight > rightImageWidth) {
                imageHeight = rightImageWidth;
            }
            if (pin && imageHeight > 3000) {
                imageHeight = 3000;
            }
        }
        return imageHeight;
    }

    // Fills flags for large, multi and small image layouts; at most one ends up set.
    private static int fillImageFlags(int imageHeight, int imageWidth, ItemContext appCtx,
                                      FeedItem feedItem, boolean[] imageFlags) {
        if (feedItem == null || feedItem.article == null ||
                imageFlags == null || imageFlags.length < 3) {
            return 0;
        }
        // The returned height is not used by resolveCardMode; it only drives hasLargeImage here.
        boolean hasPin = feedItem.adId > 0;
        Article article = feedItem.article;
        AppData appData = AppData.getInstance();
        int imageMode = appData.getLoadImagePref();
        boolean nightMode = appData.isNightMode();
        boolean onWifi = appCtx.isWifi();

        boolean hasLargeImage = true;
        boolean hasMultiImages = true;
        boolean hasSmallImage = true;

        int largeImageHeight = calcImageHeight(article, imageHeight, hasPin, imageWidth);
        if (largeImageHeight <= 0) {
            hasLargeImage = false;
        }
        if (article.mImageInfoList == null
                || article.mImageInfoList.isEmpty()) {
            hasMultiImages = false;
        }
        if (article.mMiddleImage == null) {
            hasSmallImage = false;
        }
        // Articles with videoType 0 that carry a video never get the large layout.
        if (feedItem != null && feedItem.videoType == 0
                && article.hasVideo()) {
            hasLargeImage = false;
        }

        // Night mode, wifi with load preference 1, ads whose preference is not 2, or video style
        // keep the richest layout available, in the order large, multi, small.
        if (nightMode
                || (onWifi && imageMode == 1)
                || (hasPin && imageMode != 2)
                || feedItem.isVideoStyle()) {
            if (hasLargeImage) {
                hasLargeImage = true;
                hasMultiImages = false;
                hasSmallImage = false;
            } else if (hasMultiImages) {
                hasLargeImage = false;
                hasMultiImages = true;
                hasSmallImage = false;
            } else if (hasSmallImage) {
                hasLargeImage = false;
                hasMultiImages = false;
                hasSmallImage = true;
            }
        } else {
            // Off wifi, large is dropped and multi wins over small.
            if (!onWifi) {
                hasLargeImage = false;
                if (hasMultiImages) {
                    hasSmallImage = false;
                }
            } else {
                hasLargeImage = false;
                if (hasSmallImage) {
                    hasMultiImages = false;
                    hasSmallImage = true;
                } else if (hasMultiImages) {
                    hasMultiImages = false;
                    hasSmallImage = true;
                }
            }
        }

        // After either branch at most one flag is true; all three stay false when the article has
        // no usable image.
        imageFlags[0] = hasLargeImage;
        imageFlags[1] = hasMultiImages;
        imageFlags[2] = hasSmallImage;

        return largeImageHeight;
    }
}
