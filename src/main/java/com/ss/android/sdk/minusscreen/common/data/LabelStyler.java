package com.ss.android.sdk.minusscreen.common.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.app.NightModeManager;

/**
 * Styles a TextView as a colored label chosen by a type code.
 */
public class LabelStyler {
    /**
     * Empty or null text hides the view (8 is GONE) and leaves its text and background untouched.
     * Otherwise the view always ends visible (0).
     */
    public static void bindLabel(Context context, TextView textView, int i, String str) {
        if (StringUtils.isEmpty(str)) {
            ViewUtils.setViewVisibility(textView, 8);
            return;
        }
        // Meizu builds use a filled label style without a stroke
        if (AbstractSdk.getInstance().getChannel().contains("meizu")) {
            bindMeizuLabel(context, textView, i, str);
            return;
        }
        // Types 1, 10, 11 and 12 share one color, as do 3 and 6. Type 9 and any unlisted code fall
        // to the default.
        int id;
        switch (i) {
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
        textView.setText(str);
        boolean m = AppData.getInstance().isNightMode();
        int nightColor = NightModeManager.getNightColor(context, id, m);
        int i2 = nightColor;
        // Outlined style: the fill uses one fixed color, while the 0.5dp stroke and the text take
        // the type color. All three are adjusted for night mode.
        int nightColor2 = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), m);
        int i3 = (int) ViewUtils.dip2Px(context, 0.5f);
        Drawable background = textView.getBackground();
        GradientDrawable gradientDrawable = null;
        if (background != null && (background instanceof GradientDrawable)) {
            gradientDrawable = (GradientDrawable) background;
        }
        // An existing GradientDrawable background is recolored in place. Any other background is
        // replaced by jrtt_label_bg, which must be a shape drawable or the cast fails.
        if (gradientDrawable != null) {
            gradientDrawable.setColor(nightColor2);
            gradientDrawable.setStroke(i3, i2);
        } else {
            Resources resources = context.getResources();
            gradientDrawable = (GradientDrawable) resources.getDrawable(ResourcesId.inst().getId("drawable", "jrtt_label_bg")).mutate();
            gradientDrawable.setColor(nightColor2);
            gradientDrawable.setStroke(i3, i2);
        }
        ViewUtils.setViewBackground(textView, (Drawable) gradientDrawable);
        textView.setTextColor(i2);
        ViewUtils.setViewVisibility(textView, 0);
    }

    /**
     * Filled style without a stroke. Type codes collapse to red, blue or gray, and the text always
     * uses one fixed color.
     */
    private static void bindMeizuLabel(Context context, TextView textView, int i, String str) {
        int id;
        switch (i) {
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
        textView.setText(str);
        boolean m = AppData.getInstance().isNightMode();
        int nightColor = NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_label_text_meizu"), m);
        int nightColor2 = NightModeManager.getNightColor(context, id, m);
        Drawable background = textView.getBackground();
        GradientDrawable gradientDrawable = null;
        if (background != null && (background instanceof GradientDrawable)) {
            gradientDrawable = (GradientDrawable) background;
        }
        if (gradientDrawable != null) {
            gradientDrawable.setColor(nightColor2);
        } else {
            Resources resources = context.getResources();
            gradientDrawable = (GradientDrawable) resources.getDrawable(ResourcesId.inst().getId("drawable", "jrtt_label_bg")).mutate();
            gradientDrawable.setColor(nightColor2);
        }
        // View.setBackground exists only from API 16. Older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(gradientDrawable);
        } else {
            textView.setBackgroundDrawable(gradientDrawable);
        }
        textView.setTextColor(nightColor);
        ViewUtils.setViewVisibility(textView, 0);
    }

    public static void setCountText(TextView textView, int i) {
        textView.setText(CountFormatter.formatCount(i));
    }

    /**
     * Maps a list type to a category key. Type 1 passes the category through, with "__all__"
     * becoming "headline" and empty becoming "". Types 2, 3 and 4 map to fixed keys, and anything
     * else gives "". Never returns null.
     */
    public static String resolveCategoryKey(int i, String str) {
        String str2 = "";
        if (i == 1) {
            if ("__all__".equals(str)) {
                str2 = "headline";
            } else if (!StringUtils.isEmpty(str)) {
                str2 = str;
            }
        } else if (i == 3) {
            str2 = "search";
        } else if (i == 4) {
            str2 = "pgc_list";
        } else if (i == 2) {
            str2 = "favorite";
        }
        return str2;
    }
}
