/*
 * Displays an essay feed item, with image handling coming from the ImageItemHolder parent.
 * bindViews must run first, since it looks up the title, pop icon and padding views and attaches
 * the row and pop icon click listeners. bind then records the index and item, updates the image,
 * sets title visibility, sets pop icon visibility outside card mode, and applies the theme.
 * applyTheme only recolors views when the night mode setting differs from the one last applied.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.post.User;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.common.ui.view.UsernameSpan;

public class EssayViewHolder extends ImageItemHolder
                implements UsernameSpan.UserClickListener
{
    final RelativeTimeFormatter timeFormatter;
    final ItemListener itemListener;
    private int listMode;
    private int feedStyle;
    public TextView titleView;
    public ImageView popIcon;
    public View topPadding;
    public View bottomPadding;
    /**
     * Starts at -1 and is set on every bind, even for a null item, so the pop icon reports the
     * last bound index.
     */
    private int itemIndex = -1;
    final UsernameSpan.UserClickListener userClickListener;

    public EssayViewHolder(Context context, ItemContext itemContext, ItemListener itemListener, ImageInfoRequester imageInfoRequester,
                    ArticleActionController controller, CellStyle imageLoader, CellStyle gifLoader, int listMode, String city,
                    int feedStyle, int maxHeight) {
       super(context, itemContext, imageInfoRequester, controller, imageLoader, gifLoader, maxHeight);
       this.timeFormatter = new RelativeTimeFormatter(context);
       this.itemListener = itemListener;
       this.listMode = listMode;
       this.feedStyle = feedStyle;
       this.clickable = false;
       // The holder itself handles username clicks.
       this.userClickListener = this;
    }

    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);
        // Views are looked up by resource name through ResourcesId; bindClickListeners needs
        // popIcon, so the lookups must come first.
        this.titleView = (TextView)parentView.findViewById(ResourcesId.inst().getId("id", "jrtt_essay_title"));
        this.popIcon = (ImageView)parentView.findViewById(ResourcesId.inst().getId("id", "jrtt_info_popicon"));
        this.topPadding = parentView.findViewById(ResourcesId.inst().getId("id", "jrtt_top_padding"));
        this.bottomPadding = parentView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_padding"));
        bindClickListeners();
    }

    @Override
    public void applyTheme() {
        boolean currentNightMode = this.appSettings.isNightMode();
        // nightMode caches the last applied mode, so repeated binds skip the whole recolor.
        if (this.nightMode == currentNightMode)
            return;
        super.applyTheme();
        this.nightMode = currentNightMode;
        Resources res = this.context.getResources();
        this.popIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage"), currentNightMode));
        ViewUtils.setViewBackground(this.topPadding, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), currentNightMode));
        ViewUtils.setViewBackground(this.bottomPadding, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), currentNightMode));
        ViewUtils.setViewBackground(this.titleView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage"), currentNightMode));
        this.titleView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi7"), currentNightMode)));
    }

    public void bind(FeedItem feedItem, int index) {
        this.itemIndex = index;
        // A null item, or an item without an article, leaves the previous content in place.
        if (feedItem == null)
            return;
        this.itemData = feedItem;
        this.newsItem = feedItem.feedArticle;
        if (this.newsItem == null)
            return;
        updateImage();
        updateTitle();
        // In card mode the pop icon keeps whatever visibility it already had.
        if (!isCardMode())
            updateIconVisibility();
        applyTheme();
    }

    private void updateTitle() {
        // The title is hidden whenever isValidMode accepts the feed style.
        ViewUtils.setViewVisibility(this.titleView, isValidMode(this.feedStyle) ? View.GONE : View.VISIBLE);
    }

    private void bindClickListeners() {
        this.rootView.setOnClickListener(this.titleClickListener);
        this.rootView.setOnLongClickListener(null);
        this.popIcon.setOnClickListener(this.popClickListener);
    }

    private void updateIconVisibility() {
        this.popIcon.setVisibility(isPopIconVisible()?View.VISIBLE:View.GONE);
    }

    /**
     * Card mode needs listMode 1 together with feedStyle 1 or 3; for example, listMode 1 with
     * feedStyle 2 is not card mode.
     */
    private boolean isCardMode() {
        boolean result = false;
        switch (this.listMode) {
            case 1:
                result = true;
                break;
            default:
                result = false;
        }
        return (result) && ((1 == this.feedStyle) || (3 == this.feedStyle));
    }

    /**
     * The pop icon shows only for listMode 1 or 3.
     */
    private boolean isPopIconVisible() {
        boolean result = false;
        switch (this.listMode) {
            case 1:
            case 3:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Nothing opens without a bound article and an action controller.
            if (EssayViewHolder.this.newsItem == null || EssayViewHolder.this.actionController == null)
                return;
            EssayViewHolder.this.actionController.openDetail(EssayViewHolder.this.newsItem);
        }
    };

    final View.OnClickListener popClickListener = new View.OnClickListener() {
        public void onClick(View v) {
           // Reports the pop icon click with a kind value of 3.
           EssayViewHolder.this.itemListener.onPopIconClick(EssayViewHolder.this.itemIndex, v, 3);
        }
    };

    public void onUserClick(User user) {
        if(this.context == null || user == null || user.userId<=0) {
            return;
        }
    }
}
