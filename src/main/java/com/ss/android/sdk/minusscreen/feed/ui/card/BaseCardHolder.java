/*
 * Holds the child views of one feed card and restyles them for day or night mode. bind either
 * looks up the children of a fresh root into a new Views object, or takes over another holder's
 * Views and night-mode state and resets the layout so the previous card's settings do not carry
 * over. applyNightMode recolors those views and remembers the mode so repeated calls can skip
 * work. release detaches listeners and clears the pending-image flag. bind must run before
 * applyNightMode or release, since both read views.
 */
package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;
import com.ss.android.sdk.minusscreen.feed.ui.view.EllipsisAppendSuffixTextView;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCardHolder implements ArticleListAdapter.ScrollAwareHolder, CardViewType {
    /**
     * Cached references to a card's child views, looked up by resource name through ResourcesId,
     * so one lookup can be handed from holder to holder on reuse.
     */
    public static class Views {
        public View divider;
        public ViewGroup bottomContainer;
        public ViewGroup root;
        public LinearLayout contentLayout;
        public EllipsisAppendSuffixTextView title;
        public TextView subtitle;
        public TextView summary;
        public ImageView rightImage;
        public TextView button;
        public TextView userName;
        public ImageView avatar;
        public ProgressBar progressBar;
        protected Context context;
        protected ViewStub leftImageStub;
        protected ViewStub rightImageStub;
        protected ViewStub topTextStub;
        protected ViewStub rightButtonStub;
        /**
         * Both dimensions are read once in pixels by the constructor and applied again by
         * resetLayout each time the views are reused.
         */
        protected final int minHeight;
        protected final int rightMargin;
        /**
         * Set when the right image is first found after inflation, and cleared by applyNightMode
         * once it has styled that image.
         */
        protected boolean rightImageInflated;

        /**
         * Showing a ViewStub inflates it the first time, and later calls only make the inflated
         * view visible, so the lookup below runs once per Views.
         */
        public void inflateRightImage() {
            rightImageStub.setVisibility(View.VISIBLE);
            if (rightImage == null) {
                rightImage = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_right_image"));
                // Flags the new image so the next applyNightMode styles it even when the mode has
                // not changed.
                rightImageInflated = true;
            }
        }

        public Views(final ViewGroup root) {
            this.root = root;

            divider = root.findViewById(
                    ResourcesId.inst().getId("id","jrtt_divider"));

            contentLayout =
                    (LinearLayout) root.findViewById(ResourcesId.inst().getId("id","jrtt_content_layout"));

            title = (EllipsisAppendSuffixTextView) root.findViewById(
                    ResourcesId.inst().getId("id","jrtt_content_line1"));
            subtitle = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_content_line2"));
            summary = (TextView) root.findViewById(ResourcesId.inst().getId("id","jrtt_content_line3"));
            topTextStub = (ViewStub) root.findViewById(ResourcesId.inst().getId("id","jrtt_top_text_vs"));
            leftImageStub = (ViewStub) root.findViewById(ResourcesId.inst().getId("id", "jrtt_left_image_vs"));
            rightImageStub = (ViewStub) root.findViewById(
                    ResourcesId.inst().getId("id","jrtt_right_image_vs"));
            rightButtonStub = (ViewStub) root.findViewById(
                    ResourcesId.inst().getId("id","jrtt_right_button_vs"));

            context = root.getContext();
            // getDimensionPixelOffset truncates the dimension to whole pixels.
            minHeight =
                    context.getResources().getDimensionPixelOffset(
                            ResourcesId.inst().getId("dimen",
                                    "jrtt_feed_card_cell_content_min_height"));
            rightMargin =
                    context.getResources().getDimensionPixelOffset(
                            ResourcesId.inst().getId("dimen", "jrtt_feed_card_cell_content_right_margin"));
        }

        private void resetLayout() {
            title.setTextSize(17.0F);
            title.setAppendSuffix(null);
            title.setMaxLines(1);
            ViewUtils.setViewVisibility(title, View.VISIBLE);

            ViewUtils.setViewVisibility(subtitle, View.VISIBLE);
            ViewUtils.setViewVisibility(summary, View.VISIBLE);

            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            ViewUtils.setMinHeight(contentLayout, minHeight);
            ViewUtils.setMinHeight(bottomContainer, minHeight);

            ViewUtils.setViewVisibility(button, View.VISIBLE);
            ViewUtils.setViewVisibility(progressBar, View.GONE);
            topTextStub.setVisibility(View.GONE);
            leftImageStub.setVisibility(View.GONE);
            rightImageStub.setVisibility(View.GONE);
            rightButtonStub.setVisibility(View.GONE);

            if (button != null) {
                button.setTextSize(12.0F);
            }

            // Only the right margin is set here, and the other three sides keep their current
            // values.
            ViewUtils.updateMargins(contentLayout, ViewUtils.KEEP, ViewUtils.KEEP, rightMargin, ViewUtils.KEEP);
        }
    }

    /**
     * Shared with the creator. SmallCardCell checks it to put off image loading while it is true.
     */
    protected AtomicBoolean scrolling;
    /**
     * Null until bind runs.
     */
    protected Views views;
    protected boolean nightMode;
    protected int position;
    protected Context context;
    protected Resources resources;
    /**
     * Set by setPendingImages or by a subclass bind, and cleared by a completed image load or by
     * release.
     */
    protected boolean imageLoadPending;

    public BaseCardHolder(Context context, AtomicBoolean scrolling) {
        this.context = context;
        this.resources = context.getResources();
        this.scrolling = scrolling;
    }

    /**
     * With no old holder, the children are looked up from the given view. With one, the given view
     * is not read and the old holder's Views are reused as they are.
     */
    public void bind(ViewGroup view, BaseCardHolder oldHolder) {
        if (oldHolder == null) {
            views = new Views(view);
        } else {
            // Copying the old mode keeps applyNightMode's skip check in line with the colors those
            // reused views already show.
            nightMode = oldHolder.nightMode;
            views = oldHolder.views;
            views.resetLayout();
        }
    }

    /**
     * Returns false when nothing is restyled. It skips work only when the mode is unchanged and
     * either day mode is on or rightImageInflated is false. Otherwise it recolors every present
     * view and clears the flag.
     */
    public boolean applyNightMode(boolean nightModeOn) {
        if (nightMode == nightModeOn && (!nightModeOn || !views.rightImageInflated)) {
            return false;
        }

        // Each resource id goes through NightModeManager with the target mode before it is
        // applied, so the same code serves both modes.
        ViewUtils.setBackgroundResource(views.root,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                        "jrtt_newsbg_listpage"), nightModeOn));
        views.divider.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_divider"), nightModeOn)));

        views.title.setTextColor(NightModeManager.getNightColor(context,
                ResourcesId.inst().getId("color","jrtt_ssxinzi1"), nightModeOn));

        views.subtitle.setTextColor(NightModeManager.getNightColor(context,
                ResourcesId.inst().getId("color","jrtt_ssxinzi1"), nightModeOn));
        views.summary.setTextColor(NightModeManager.getNightColor(context,
                ResourcesId.inst().getId("color","jrtt_ssxinzi3"), nightModeOn));

        // The user name, avatar, right image and button may be absent, so each is styled only when
        // present.
        if (views.userName != null) {
            views.userName.setTextColor(resources
                    .getColorStateList(NightModeManager.resolveColor(
                            ResourcesId.inst().getId("color",
                                    "jrtt_feed_card_user_text"), nightModeOn)));
        }

        if (views.avatar != null) {
            // In day mode a null filter removes any night tint left over from an earlier call.
            views.avatar.setColorFilter(nightModeOn ? AppData.getNightColorFilter() : null);
            ViewUtils.setBackgroundResource(views.avatar,
                    NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                            "jrtt_card_user_placeholder_bg"), nightModeOn));
        }

        if (views.rightImage != null) {
            views.rightImage.setColorFilter(nightModeOn ? AppData.getNightColorFilter() : null);
            ViewUtils.setBackgroundResource(views.rightImage,
                    NightModeManager.resolveColor(
                            ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"),
                            nightModeOn));
        }

        if (views.button != null) {
            views.button.setTextColor(resources
                    .getColorStateList(NightModeManager.resolveColor(
                            ResourcesId.inst().getId("color",
                                    "jrtt_feed_card_button_text"), nightModeOn)));
            ViewUtils.setBackgroundResource(views.button, NightModeManager.resolveColor(
                            ResourcesId.inst().getId("drawable",
                                    "jrtt_feed_card_action_btn_bg"), nightModeOn));
        }

        // Recording the mode here lets the next call with the same day mode return early.
        nightMode = nightModeOn;
        views.rightImageInflated = false;
        return true;
    }

    @Override
    public void release() {
        // Dropping listeners and tags keeps recycled views from calling back into this released
        // holder or holding on to its data.
        views.root.setOnClickListener(null);
        if (views.button != null) {
            views.button.setOnClickListener(null);
            views.button.setTag(null);
        }
        if (views.userName != null) {
            views.userName.setOnClickListener(null);
            views.userName.setTag(null);
        }
        // A released holder has no images left to load.
        imageLoadPending = false;
    }

    @Override
    public boolean hasPendingImages() {
        return imageLoadPending;
    }

    @Override
    public void setPendingImages(boolean pending) {
        // The flag is stored as imageLoadPending. hasPendingImages reports it until an
        // image load or release clears it.
        this.imageLoadPending = pending;
    }
}
