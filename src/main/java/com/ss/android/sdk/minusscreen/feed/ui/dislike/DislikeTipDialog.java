/*
 * Full-screen tip dialog whose content is placed from a horizontal anchor and a height limit given
 * at construction. onCreate clamps the height and sizes a spacer view from it. It then offsets two
 * views from the right edge according to the anchor. Any press-down that reaches the dialog closes
 * it.
 */
package com.ss.android.sdk.minusscreen.feed.ui.dislike;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ScreenUtils;
import com.ss.android.common.util.ViewUtils;

public class DislikeTipDialog extends Dialog {

    private int anchorX;

    private int maxHeight;

    private Context context;

    public DislikeTipDialog(Context context,
                            int anchorX, int maxHeight) {
        super(context, ResourcesId.inst().getId("style",
            "jrtt_dislike_tip_dialog"));
        this.anchorX = anchorX;
        this.maxHeight = maxHeight;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesId.inst().getId("layout",
            "jrtt_dislike_tip_dlg"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        // maxHeight is clamped to between 0 and the screen height less 120dp.
        if (maxHeight < 0) {
            maxHeight = 0;
        }

        Point screenSize = new Point();
        ScreenUtils.getScreenSize(getContext(), screenSize);

        int maxItemContainerHeight = screenSize.y
            - (int) ViewUtils.dip2Px(context, 120f);

        if (maxHeight > maxItemContainerHeight) {
            maxHeight = maxItemContainerHeight;
        }

        View dumpView = findViewById(ResourcesId.inst().getId("id",
            "jrtt_dump"));

        LinearLayout.LayoutParams dumpViewLayoutParams =
            (LinearLayout.LayoutParams) dumpView.getLayoutParams();
        // The spacer is 9dp shorter than the clamped height.
        dumpViewLayoutParams.height = maxHeight
            - (int) ViewUtils.dip2Px(context, 9f);
        dumpView.setLayoutParams(dumpViewLayoutParams);

        // The margin works out to screen width minus anchorX minus 24dp. For example, at density 3
        // with width 1080 and anchorX 500: 1080-545-36+9 = 508px.
        int right = anchorX + (int) ViewUtils.dip2Px(context, 15f);
        int margin = screenSize.x - right
            - (int) ViewUtils.dip2Px(context, 12f)
            + (int) ViewUtils.dip2Px(context, 3f);

        View handleView = findViewById(ResourcesId.inst().getId("id",
            "jrtt_handle_view"));
        LinearLayout.LayoutParams handleLayoutParams =
            (LinearLayout.LayoutParams) handleView.getLayoutParams();
        handleLayoutParams.rightMargin = margin;
        handleView.setLayoutParams(handleLayoutParams);

        View typeView = findViewById(ResourcesId.inst().getId("id",
            "jrtt_type_view"));
        LinearLayout.LayoutParams typeViewLayoutParams =
            (LinearLayout.LayoutParams) typeView.getLayoutParams();
        // The type view sits a further 48dp in from the right: 508+144 = 652px in the same
        // example.
        typeViewLayoutParams.rightMargin = margin +
            (int) ViewUtils.dip2Px(context, 48f);
        typeView.setLayoutParams(typeViewLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view handled reach here. Any press-down dismisses, and the
        // event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

}
