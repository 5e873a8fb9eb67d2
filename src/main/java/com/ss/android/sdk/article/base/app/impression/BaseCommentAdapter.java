package com.ss.android.sdk.article.base.app.impression;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows report impressions: a bound row starts one, a row that leaves the
 * screen (moved to the scrap heap) ends it, and pausing the list ends all of them until resumed.
 * Set it as the ListView's RecyclerListener.
 */
public abstract class BaseCommentAdapter extends BaseAdapter
        implements AbsListView.RecyclerListener, ImpressionListener {

    protected CommentController mCommentController;
    /** False while the list is hidden or paused; no impression is recorded then. */
    protected boolean mVisible = true;
    protected WeakReference<ListView> mListViewRef = new WeakReference<ListView>(null);
    /** The rows bound since they last left the screen. */
    private final List<BaseCommentHolder> mBoundHolders = new ArrayList<BaseCommentHolder>();

    /** The controller the rows report to; null records nothing. */
    public abstract CommentController getCommentController();

    public void setListView(ListView listView) {
        mListViewRef = new WeakReference<ListView>(listView);
    }

    public ListView getListView() {
        return mListViewRef.get();
    }

    /** Whether the row bound at position should start an impression now. */
    public boolean shouldRecordImpression(int position, BaseCommentHolder holder) {
        return mVisible;
    }

    /**
     * Starts the row's impression. A row rebound to another item first ends the impression of the
     * item it showed before.
     */
    protected void recordImpression(BaseCommentHolder holder) {
        CommentController controller = getCommentController();
        if (holder == null || controller == null) {
            return;
        }
        if (holder.isVisible() && !sameItem(holder)) {
            controller.endImpression(holder);
        }
        if (!mBoundHolders.contains(holder)) {
            mBoundHolders.add(holder);
        }
        controller.startImpression(holder);
    }

    /** Ends the row's impression, e.g. when the row has left the screen. */
    protected void endImpression(BaseCommentHolder holder) {
        if (holder == null) {
            return;
        }
        mBoundHolders.remove(holder);
        CommentController controller = getCommentController();
        if (controller != null) {
            controller.endImpression(holder);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof BaseCommentHolder) {
            endImpression((BaseCommentHolder) tag);
        }
    }

    /** Ends the impressions of the rows on screen and logs them. */
    public void pauseImpression() {
        CommentController controller = getCommentController();
        if (controller != null) {
            controller.pauseImpressions(this);
        }
    }

    /** Starts again the impressions of the rows on screen. */
    public void resumeImpression() {
        CommentController controller = getCommentController();
        if (controller != null) {
            controller.resumeImpressions(this);
        }
    }

    @Override
    public boolean isPositionVisible(int position, BaseCommentHolder holder) {
        return mVisible;
    }

    @Override
    public boolean isActive() {
        return mVisible;
    }

    @Override
    public List<BaseCommentHolder> getItems() {
        return mBoundHolders;
    }

    private static boolean sameItem(BaseCommentHolder holder) {
        String key = holder.activeRecord != null ? holder.activeRecord.optString("id", null) : null;
        return key != null && key.equals(holder.impressionKey);
    }
}
