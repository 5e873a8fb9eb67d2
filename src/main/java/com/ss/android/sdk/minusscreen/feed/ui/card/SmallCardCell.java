/*
 * Shows one recommendation as a small card. bindCard stores the data, reveals the right image,
 * fills three text lines and opens the recommendation's URL on click. Images are bound through
 * reloadImages, which runs only when a load is pending and the shared scrolling flag is false, so
 * it can be called again once scrolling stops. release clears the card data so the click listener
 * does nothing afterward.
 */
package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.content.Context;
import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.model.feed.Recommendation;

import java.util.concurrent.atomic.AtomicBoolean;

public class SmallCardCell extends BaseCardCell {

    private Recommendation cardData;

    public SmallCardCell(Context context, String cardCategory, int categoryIndex,
                         CellStyle imageLoader, AvatarLoader avatarLoader, long cardId,
                         int position, AtomicBoolean scrolling) {
        super(context, cardCategory, categoryIndex, imageLoader, avatarLoader, cardId,
                position, scrolling);
    }

    public void bindCard(int position, Recommendation card) {
        // A negative position or a null card leaves the cell showing whatever was bound before.
        if (position < 0 || card == null) {
            return;
        }

        cardData = card;
        this.position = position;

        // load images
        views.inflateRightImage();
        // Marked pending just before reloadImages, so the images load now unless scrolling is set.
        imageLoadPending = true;
        reloadImages();

        ViewUtils.setText(views.title, card.title);
        ViewUtils.setText(views.subtitle, card.subtitle);
        ViewUtils.setText(views.summary, card.description);

        views.root.setOnClickListener(clickListener);
    }

    @Override
    public void release() {
        super.release();
        cardData = null;
    }

    @Override
    public void reloadImages() {
        // Loads at most once per pending request and never while scrolling is true. The flag is
        // cleared here, so another call without a new bind does nothing.
        if (imageLoadPending && !scrolling.get()) {
            super.reloadImages();
            imageLoadPending = false;

            if (imageLoader != null && cardData != null) {
                // Loads the card's avatar URL into the right image view as a square of avatarSize
                // pixels.
                final ImageInfo info = new ImageInfo(cardData.avatarUrl, null, avatarSize, avatarSize, true);
                imageLoader.bindImage(views.rightImage, info, false);
            }
        }
    }

    /**
     * Reads cardData on each click instead of capturing it, so it follows rebinding and stops
     * acting after release.
     */
    private final View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cardData == null) {
                return;
            }
            AppUtil.startActivityForUrl(context, cardData.url);
        }
    };

    @Override
    public int getViewType() {
        return 0;
    }
}
