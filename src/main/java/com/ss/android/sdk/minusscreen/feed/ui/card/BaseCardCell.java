/*
 * Adds card identity, logging extras and image cleanup on top of BaseCardHolder. The constructor
 * stores the loaders and category, reads the avatar size from a dimension resource, then calls
 * setCardInfo, which records the id and position and writes them into logExtra. release first runs
 * the holder's own cleanup, then detaches the avatar and right image from their loaders. bind must
 * have set views before release runs, because release reads them.
 */
package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.minusscreen.common.data.AppData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BaseCardCell extends BaseCardHolder {
    public static boolean sEnabled = false;

    protected AvatarLoader avatarLoader;  // the avatar loader
    protected CellStyle imageLoader;  // the image loader

    protected long cardId;
    protected String cardCategory;
    protected int categoryIndex;

    /**
     * Avatar edge length in pixels, read once from the jrtt_feed_user_avatar_size dimension in the
     * constructor.
     */
    protected int avatarSize;

    protected AppData imageConfig;
    /**
     * Extra fields for log events. setCardInfo fills it, and it is left null if writing into it
     * fails.
     */
    protected JSONObject logExtra = null;

    public BaseCardCell(Context context, String cardCategory, int categoryIndex,
                        CellStyle imageLoader, AvatarLoader avatarLoader, long cardId,
                        int position, AtomicBoolean scrolling) {
        super(context, scrolling);
        this.imageLoader = imageLoader;
        this.avatarLoader = avatarLoader;
        this.cardCategory = cardCategory;
        this.categoryIndex = categoryIndex;

        imageConfig = AppData.getInstance();
        avatarSize = resources.getDimensionPixelSize(
                ResourcesId.inst().getId("dimen", "jrtt_feed_user_avatar_size"));

        logExtra = null;

        setCardInfo(cardId, position);
    }

    public void setCardInfo(long id, int position) {
        this.cardId = id;
        this.position = position;

        try {
            // add card id and pos in log event
            if (logExtra == null) {
                logExtra = new JSONObject();
            }

            logExtra.put("card_id", id);
            // Position is stored zero-based but logged one-based, so position 0 is written as
            // card_position 1.
            logExtra.put("card_position", position + 1);
        } catch (Exception e) {
            // Any failure drops all extras, and the next setCardInfo call starts again from a
            // fresh object.
            logExtra = null;
        }
    }

    @Override
    public void release() {
        super.release();

        if (avatarLoader != null && views.avatar != null) {
            // release the avatar bitmap
            avatarLoader.clearAvatar(views.avatar);
            final Drawable drawable = views.avatar.getBackground();
            if (drawable != null) {
                // Returns any level-dependent background drawable to level 0 before the view is
                // reused.
                drawable.setLevel(0);
            }
        }

        if (imageLoader != null && views.rightImage != null) {
            // release the image bitmap
            imageLoader.cancelLoad(views.rightImage);
            imageLoader.unbindImage(views.rightImage);
            // Clearing the drawable and the tag keeps the recycled view from showing or
            // referencing the previous card's image.
            views.rightImage.setImageDrawable(null);
            views.rightImage.setTag(null);
            final Drawable drawable = views.rightImage.getBackground();
            if (drawable != null) {
                drawable.setLevel(0);
            }
        }
    }

    /**
     * Returns view type 0. SmallCardCell also returns 0, while LargeImageCardCell returns 1.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * Does nothing here. SmallCardCell overrides it to bind its image when a load is pending.
     */
    public void reloadImages() {

    }

}
