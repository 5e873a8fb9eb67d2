/*
 * Extends the base digg/bury controller so that each toggle plays the matching animation view and
 * the displayed counts use `LabelStyler` formatting. The constructor always passes `AppData` and
 * `true` to the base, along with the two count views. It keeps the two animation views and an
 * action listener for `onToggleAnimate`. The base class decides when `onToggleAnimate` and
 * `updateCounts` run and supplies `item`, `diggView` and `buryView`.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.sdk.article.base.ui.ActionAnimView;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.item.ActionPanel;

/**
 * Support All Digg/Bury need
 */
public class DiggBuryController extends com.ss.android.sdk.article.base.app.DiggBuryController {
    private ActionAnimView diggAnim;
    private ActionAnimView buryAnim;
    private ActionPanel.ActionListener actionListener;

    public DiggBuryController(Context context, TextView digg, TextView bury, ActionAnimView diggAnim,
                              ActionAnimView buryAnim, ActionPanel.ActionListener actionListener){
        super(context, AppData.getInstance(), true, digg, bury);
        this.diggAnim = diggAnim;
        this.buryAnim = buryAnim;
        this.actionListener = actionListener;
    }

    // 播放按讚或踩的動畫並通知監聽者
    @Override
    protected void onToggleAnimate(TextView textView, boolean isDigg) {
        // Either animation view may be null, in which case that toggle plays nothing.
        if (isDigg) {
            if (this.diggAnim != null) {
                this.diggAnim.play();
            }
        } else {
            if (this.buryAnim != null) {
                this.buryAnim.play();
            }
        }
        // The base `item` is cast to `FeedArticle`, so a listener is only safe here when the
        // current item is that type.
        if (this.actionListener != null) {
            this.actionListener.share((FeedArticle) item);
        }
    }

    // 更新按讚與踩的數字
    @Override
    protected void updateCounts() {
        // Both counts are read from the base class's current `item`, so it must be set before the
        // base calls this.
        LabelStyler.setCountText(diggView, item.mDiggCount);
        LabelStyler.setCountText(buryView, item.mBuryCount);
    }
}
