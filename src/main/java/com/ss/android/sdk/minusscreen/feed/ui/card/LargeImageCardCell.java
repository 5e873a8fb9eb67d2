/*
 * Gives the large-image card layout view type 1, so it is told apart from the base card cells,
 * which report type 0. All construction arguments are passed unchanged to CardCell. The
 * CardViewType interface adds the getViewType method that tells card layouts apart.
 */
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

public class LargeImageCardCell extends CardCell implements CardViewType {
    public LargeImageCardCell(Context context, ItemContext itemContext, ItemListener itemListener,
                              DiggBuryController diggBuryController, CellStyle imageStyle, CellStyle coverStyle, CellStyle largeImageStyle, AvatarLoader avatarLoader, int cellType,
                              RelativeTimeFormatter timeFormatter, int imageWidth, int imageHeight,
                              int rightImageWidth, int rightImageHeight, AtomicBoolean scrolling,
                              ToastPopup toastPopup, int layoutMode) {
        super(context, itemContext, itemListener, diggBuryController, imageStyle, coverStyle, largeImageStyle, avatarLoader, cellType, timeFormatter,
                imageWidth, imageHeight, rightImageWidth, rightImageHeight,
                scrolling, toastPopup, layoutMode);
    }

    @Override
    public int getViewType() {
        // Differs from BaseCardCell and SmallCardCell, which both return 0, so views grouped by
        // type are not mixed between these layouts.
        return 1;
    }
}
