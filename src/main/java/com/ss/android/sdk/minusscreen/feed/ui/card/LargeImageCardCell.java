package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.content.Context;

import com.ss.android.common.util.ItemContext;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.ui.item.CardCell;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Card cell that only fixes its view type to 1. Every constructor argument is passed unchanged and
 * in the same order to CardCell.
 */
public class LargeImageCardCell extends CardCell implements CardViewType {
    public LargeImageCardCell(Context context, ItemContext itemContext, ItemListener itemListener,
                              DiggBuryController diggBuryController, CellStyle imageLoader, CellStyle topLeftTextLoader, CellStyle topRightTextLoader, AvatarLoader avatarLoader, int categoryIndex,
                              RelativeTimeFormatter timeFormatter, int defaultImageWidth, int defaultImageHeight,
                              int actionButtonHeight, int maxSummaryLines, AtomicBoolean isFeedDestroyed,
                              ToastPopup toastPopup, int adapterDataSetCount) {
        super(context, itemContext, itemListener, diggBuryController, imageLoader, topLeftTextLoader, topRightTextLoader, avatarLoader, categoryIndex, timeFormatter,
                defaultImageWidth, defaultImageHeight, actionButtonHeight, maxSummaryLines,
                isFeedDestroyed, toastPopup, adapterDataSetCount);
    }

    @Override
    public int getViewType() {
        // Type 1 keeps this layout apart from type 0, which SmallCardCell and BaseCardCell return,
        // so a CardViewPool keyed by type never hands this layout to them.
        return 1;
    }
}
