/*
 * Caches pixel sizes of list item dimensions in public static ints that initDimens loads once from
 * the first context it is given; until then every field reads 0. Resource ids are looked up by
 * name through ResourcesId. The stored WeakReference acts as the loaded flag, so later calls
 * return at once.
 */
package com.ss.android.sdk.minusscreen.common.data;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.common.util.ResourcesId;

import java.lang.ref.WeakReference;

public class DimenCache {
    /**
     * Only tested for null; the WeakReference object stays non-null even after its Context is
     * collected, so initDimens never reloads once it has run.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Pixel values for the configuration of the first context passed in; a later density or
     * configuration change does not update them.
     */
    public static int adImageWidth;
    public static int commentMarginBottomVideo;
    public static int commentMarginTopVideo;
    public static int diggInfoLayoutHeight;
    public static int dislikeDialogArrowShift;
    public static int dislikeDialogToPopIconSpace;
    public static int feedItemHorizontalMargin;
    public static int itemImageHeight;
    public static int itemImageWidth;
    public static int listCommentBgTopMargin;
    public static int listCommentBgTopMargin2;
    public static int listItemHorizontalOutsidePadding;
    public static int listItemVerticalInsidePadding;
    public static int listItemVerticalInsidePadding3;
    public static int listItemVerticalOutsidePadding;
    public static int rightImageAdTagIconMarginTop;

    public static void initDimens(Context context) {
        if (contextRef != null) {
            return;
        }
        // Set before any lookup, so if a lookup throws, later calls still return early and the
        // fields not yet assigned stay 0.
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        // getDimensionPixelSize converts each dimension to a whole pixel size for the context's
        // display metrics.
        listCommentBgTopMargin2 = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_comment_bg_top_margin_2"));
        listItemVerticalInsidePadding3 = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_item_vertical_inside_padding_3"));
        commentMarginBottomVideo = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_comment_marginBottom_for_new_style_video"));
        commentMarginTopVideo = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_comment_marginTop_for_new_style_video"));
        listCommentBgTopMargin = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_comment_bg_top_margin"));
        diggInfoLayoutHeight = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_digg_info_layout_height"));
        listItemVerticalInsidePadding = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_item_vertical_inside_padding"));
        listItemVerticalOutsidePadding = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_item_vertical_outside_padding"));
        listItemHorizontalOutsidePadding = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_list_item_horizontal_outside_padding"));
        rightImageAdTagIconMarginTop = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_right_image_ad_image_tag_icon_margin_top"));
        dislikeDialogToPopIconSpace = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_dislike_dialog_to_pop_icon_space"));
        dislikeDialogArrowShift = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_dislike_dialog_arrow_shift"));
        feedItemHorizontalMargin = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_item_horizontal_margin"));
        itemImageWidth = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_item_image_width"));
        itemImageHeight = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_item_image_height"));
        adImageWidth = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_ad_image_width"));
    }
}
