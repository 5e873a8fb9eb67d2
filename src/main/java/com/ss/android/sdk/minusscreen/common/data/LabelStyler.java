/*
 * Styles the small label and count texts of list items and maps a list type to a category key.
 * bindLabel sets the text and picks a color resource by label type. It then colors the view's
 * GradientDrawable background, or a mutated copy of a label drawable resource when there is none,
 * through NightModeManager, using the night flag read from AppData. A channel match sends the work
 * to a private branch that fills the background with the type's color instead of stroking it.
 */
package com.ss.android.sdk.minusscreen.common.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.app.NightModeManager;

public class LabelStyler {
    /**
     * Empty or null text hides the view and leaves its text and background untouched.
     * Otherwise the view always ends visible.
     */
    public static void bindLabel(Context context, TextView textView, int labelType, String label) {
        if (StringUtils.isEmpty(label)) {
            ViewUtils.setViewVisibility(textView, View.GONE);
            return;
        }
        // Meizu builds use a filled label style without a stroke
        if (AbstractSdk.getInstance().getChannel().contains("meizu")) {
            bindMeizuLabel(context, textView, labelType, label);
            return;
        }
        int id;
        // Types 1, 10, 11 and 12 share one color and 3 and 6 share another; 9, 0, negatives and
        // any other unlisted type take the default color.
        switch (labelType) {
            case 1:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti");
                break;
            case 2:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen");
                break;
            case 3:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_gif");
                break;
            case 4:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_manhua");
                break;
            case 5:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi");
                break;
            case 6:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_gif");
                break;
            case 7:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_difang");
                break;
            case 8:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_meitu");
                break;
            case 10:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti");
                break;
            case 11:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti");
                break;
            case 12:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti");
                break;
            default:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang");
                break;
        }
        textView.setText(label);
        boolean nightMode = AppData.getInstance().isNightMode();
        // The type's color serves as both the stroke and the text color, while the fill comes from
        // one fixed color resource, so only the outline and text change with the type.
        int nightColor = NightModeManager.getNightColor(context, id, nightMode);
        int fillColor = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), nightMode);
        // The cast drops any fraction of the pixel value, e.g. 1.5 becomes 1 and anything under 1
        // becomes 0.
        int strokeWidth = (int) ViewUtils.dip2Px(context, 0.5f);
        Drawable background = textView.getBackground();
        GradientDrawable gradientDrawable = null;
        if (background != null && (background instanceof GradientDrawable)) {
            gradientDrawable = (GradientDrawable) background;
        }
        // Any background that is not a GradientDrawable, including none, is replaced by the
        // resource copy below.
        if (gradientDrawable != null) {
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setStroke(strokeWidth, nightColor);
        } else {
            Resources resources = context.getResources();
            // mutate() gives this view its own drawable state, so the colors set next do not
            // spread to other views using the same resource; the cast throws ClassCastException if
            // the resource is not a GradientDrawable.
            gradientDrawable = (GradientDrawable) resources.getDrawable(ResourcesId.inst().getId("drawable", "jrtt_label_bg")).mutate();
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setStroke(strokeWidth, nightColor);
        }
        ViewUtils.setViewBackground(textView, gradientDrawable);
        textView.setTextColor(nightColor);
        ViewUtils.setViewVisibility(textView, View.VISIBLE);
    }

    /**
     * Fills the background with the type's color and gives the text one fixed color for every
     * type. Types 1, 2, 8, 10, 11 and 12 share a color, 3, 6 and 7 share another, and everything
     * else takes the third. No stroke is set, so the drawable keeps any stroke it already had.
     */
    private static void bindMeizuLabel(Context context, TextView textView, int labelType, String label) {
        int id;
        switch (labelType) {
            case 1:
            case 2:
            case 8:
            case 10:
            case 11:
            case 12:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_meizu_red");
                break;
            case 3:
            case 6:
            case 7:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_meizu_blue");
                break;
            default:
                id = ResourcesId.inst().getId("color", "jrtt_label_bg_meizu_gray");
                break;
        }
        textView.setText(label);
        boolean nightMode = AppData.getInstance().isNightMode();
        int nightColor = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_label_text_meizu"), nightMode);
        int fillColor = NightModeManager.getNightColor(context, id, nightMode);
        Drawable background = textView.getBackground();
        GradientDrawable gradientDrawable = null;
        if (background != null && (background instanceof GradientDrawable)) {
            gradientDrawable = (GradientDrawable) background;
        }
        if (gradientDrawable != null) {
            gradientDrawable.setColor(fillColor);
        } else {
            Resources resources = context.getResources();
            gradientDrawable = (GradientDrawable) resources.getDrawable(ResourcesId.inst().getId("drawable", "jrtt_label_bg")).mutate();
            gradientDrawable.setColor(fillColor);
        }
        // setBackground exists from API 16 on, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(gradientDrawable);
        } else {
            textView.setBackgroundDrawable(gradientDrawable);
        }
        textView.setTextColor(nightColor);
        ViewUtils.setViewVisibility(textView, View.VISIBLE);
    }

    public static void setCountText(TextView textView, int count) {
        // For example, 12345 becomes 1.2 with the unit suffix, and 9999 stays 9999.
        textView.setText(CountFormatter.formatCount(count));
    }

    /**
     * Only list type 1 reads the category: __all__ maps to headline, any other non-empty value
     * passes through, and an empty one gives an empty key. Types 2, 3 and 4 map to fixed keys, and
     * any other type also gives an empty key.
     */
    public static String resolveCategoryKey(int listType, String category) {
        String key = "";
        if (listType == 1) {
            if ("__all__".equals(category)) {
                key = "headline";
            } else if (!StringUtils.isEmpty(category)) {
                key = category;
            }
        } else if (listType == 3) {
            key = "search";
        } else if (listType == 4) {
            key = "pgc_list";
        } else if (listType == 2) {
            key = "favorite";
        }
        return key;
    }
}
