/*
 * Binds a login-prompt card that shows a title, a large image and a source/time info row.
 * updateBackground takes the article from feedItem.groupItem, highlights keywords in the title and
 * sizes the large image. If the shared scrolling flag is set, it defers the image download.
 * hasPendingImages reports that deferral, and reloadImages loads the image from the info left on
 * the view's tag. Clicking the card logs a login event, and when the account is already logged in
 * it also shows a toast and refreshes the items. release cancels the image and clears the root
 * click listener.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter.ScrollAwareHolder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片卡片
 */
public class ImageCardView extends FeedItemViewHolder implements ScrollAwareHolder {

    /**
     * Binds, cancels and unbinds the large image. When it is null no image is ever loaded and
     * release skips the cancel step.
     */
    private CellStyle imageLoader;

    /**
     * Set to true when bindLargeImage put off loading because scrolling was set, and set to false
     * when it loaded at once.
     */
    private boolean loaded = false;

    /**
     * Shared flag that is read once per bind to choose between loading now and deferring.
     */
    private AtomicBoolean scrolling;

    public ImageCardView(Context context, ItemContext networkMonitor,
            ItemListener itemListener, DiggBuryController diggBuryController,
            CellStyle imageLoader,
            int cellType, RelativeTimeFormatter timeFormatter,
            int imageWidth,
            int imageHeight,
            int rightImageHeight,
            int rightImageWidth, AtomicBoolean scrolling) {
        // Delegates with a layoutMode of 0.
        this(context, networkMonitor, itemListener, diggBuryController, imageLoader, cellType,
                timeFormatter, imageWidth, imageHeight,
                rightImageHeight, rightImageWidth, 0, scrolling);
    }

    public ImageCardView(Context context, ItemContext networkMonitor,
            ItemListener itemListener, DiggBuryController diggBuryController,
            CellStyle imageLoader,
            int cellType, RelativeTimeFormatter timeFormatter,
            int imageWidth,
            int imageHeight,
            int rightImageHeight,
            int rightImageWidth, int layoutMode, AtomicBoolean scrolling) {
        super(context, networkMonitor, itemListener, diggBuryController, cellType,
                timeFormatter, imageWidth,
                imageHeight, rightImageHeight, rightImageWidth, layoutMode);
        this.imageLoader = imageLoader;
        this.scrolling = scrolling;
    }

    /**
     * Replaced on every bind. When groupItem is null this stays null, and loginClickListener then
     * returns without logging.
     */
    private Article2 loginData;

    /**
     * Binds a login article card from feedItem.groupItem. feedItem must be non-null here.
     */
    @Override
    protected void updateBackground() {
        super.updateBackground();
        // The base binding runs first; the article is read afterwards, so a null article still
        // leaves the base card bound.
        loginData = feedItem.groupItem;

        if (loginData == null) {
            return;
        }

        feedRoot.setOnClickListener(loginClickListener);
        title.setText(highlightKeywords(context, loginData.title, feedItem.titleKeywords, settings.isNightMode()));
        title.setEnabled(true);
        bindLargeImage();

        bindInfoLayout();

    }

    final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login event is logged before the login check, so a logged-out user's click
            // records only the event. A logged-in click logs the event with the "_1" suffix, then
            // shows the toast and refreshes the items.
            if (loginData == null || account == null) {
                return;
            }

            logLoginEvent(loginData, "feed_login_click");

            if (account.isLoggedIn()) {
                ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_social_toast_has_logined"));
                itemListener.refreshItems();
            }

        }
    };

    final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the adapter position and the fixed code 11 to the item listener.
            itemListener.onPopIconClick(position, v, 11);
        }
    };

    private void bindInfoLayout() {
        ensureInfoLayout();
        infoLayout.setVisibility(View.VISIBLE);
        popIcon.setOnClickListener(moreClickListener);
        setVisibilityByMode(popIcon);
        bindSourceText(source);
        // publishTime is scaled by 1000 before formatting; the 1000L literal makes the
        // multiplication long so it cannot overflow int.
        bindText(time, timeFormatter.formatRelativeTime(feedItem.publishTime * 1000L));
        bindImageOrText(sourceIcon, label);
        // The comment count is hidden on every login card.
        commentCount.setVisibility(View.GONE);
    }

    private void bindSourceText(TextView desc) {
        // The view is hidden first, so every early return below leaves it hidden. It is shown only
        // when there is an article, the item allows sources and the source text is non-empty.
        ViewUtils.setViewVisibility(desc, View.GONE);
        if (loginData == null) {
            return;
        }

        if (!feedItem.isSourceVisible()) {
            return;
        }

        String description = loginData.source;
        if (StringUtils.isEmpty(description)) {
            return;
        }

        ViewUtils.setViewVisibility(desc, View.VISIBLE);
        desc.setText(description);
    }

    @Override
    public void release() {
        super.release();
        // The image is cancelled and unbound only when the large image layout is visible and an
        // image loader exists; a hidden layout is left as it is.
        if (largeImageLayout != null && largeImageLayout.getVisibility() == View.VISIBLE) {
            if (imageLoader != null) {
                imageLoader.cancelLoad(largeImage);
                imageLoader.unbindImage(largeImage);
                largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
            }
            largeImageLayout.setVisibility(View.GONE);
        }
        // Assumes feedRoot and infoLayout were created by an earlier bind, since both are
        // dereferenced without null checks.
        feedRoot.setOnClickListener(null);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * True when bind deferred loading because the shared scrolling flag was set.
     */
    public boolean hasPendingImages() {
        return loaded;
    }

    public void setPendingImages(boolean pending) {
        loaded = pending;
    }

    private void bindLargeImage() {
        if (loginData.largeImage == null) {
            return;
        }

        ensureLargeImageLayout();
        largeImageLayout.setVisibility(View.VISIBLE);
        int largeSize = computeImageHeight(loginData);

        // Only the height changes; ViewUtils.KEEP leaves the width as it is.
        ViewUtils.updateLayout(largeImage, ViewUtils.KEEP, largeSize);

        ImageInfo thumb = loginData.largeImage;

        // A placeholder drawable chosen for night mode is shown, and the image info is stored on
        // the view's tag for the actual load.
        largeImage.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), settings.isNightMode()));
        largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), thumb);

        Drawable d = largeImage.getBackground();
        if (d != null) {
            // Resets the background drawable's level to 0 before any new load starts.
            d.setLevel(0);
        }

        if (!scrolling.get()) {
            reloadImages();
            loaded = false;
        } else {
            loaded = true;
        }
    }

    public void reloadImages() {
        ImageInfo thumb = getImageInfo(largeImage);
        if (thumb != null && imageLoader != null) {
            imageLoader.bindImage(largeImage, thumb, false);
            // The tag is cleared only when a bind was actually made; with no info or no loader it
            // stays in place.
            largeImage.setTag(ResourcesId.inst().getId("id", "jrtt_tag_image_info"), null);
        }
    }

    private void logLoginEvent(Article2 loginData, String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        if (account != null && account.isLoggedIn()) {
            // A logged-in account turns "feed_login_click" into "feed_login_click_1".
            tag += "_1";
        }

        EventLogger.onEvent(context, "login_register", tag, loginData.articleId, 0L);
    }

    /**
     * Scales the image to rightImageHeight, then caps the result at rightImageWidth and at 3000. For
     * example, 720 width and a 1000x2000 image give 1440 before the caps. Returns 0 without a
     * large image.
     */
    private int computeImageHeight(Article2 item) {
        int resultHeight = 0;

        if (item.largeImage != null) {
            resultHeight = rightImageHeight * item.largeImage.mHeight / item.largeImage.mWidth;
            if (resultHeight > rightImageWidth) {
                // rightImageWidth acts as a height cap here: with a cap of 1280, the 1440 from the
                // example becomes 1280.
                resultHeight = rightImageWidth;
            }
            if (resultHeight > 3000) {
                resultHeight = 3000;
            }

        }

        return resultHeight;
    }
}
