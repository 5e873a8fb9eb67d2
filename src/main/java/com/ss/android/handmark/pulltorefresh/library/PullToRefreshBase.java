/*
 * Turns vertical drags into scrolling of this container and runs the refresh flow.
 * onInterceptTouchEvent decides when a drag begins, and onTouchEvent passes each later move to
 * pullEvent. pullEvent scrolls through setHeaderScroll and moves the State between PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH. setState updates the loading layouts, and smoothScrollTo animates the
 * scroll through a SmoothScrollRunnable, which can call the listener when it ends. onSizeChanged
 * sets the pull limit, the layouts' size and the negative padding that all of these rely on.
 */
package com.ss.android.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.ss.android.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical container that wraps a scrollable view (see createRefreshableView) and reveals a
 * loading layout above it when the user pulls down while the view is at its top. Letting go past
 * the layout's content height starts a refresh: the layout stays shown and the listener is told;
 * onRefreshComplete hides it again.
 * <p>
 * The loading layouts sit in this view's negative padding, so they are hidden until this view
 * scrolls; a pull of d pixels of finger travel scrolls by d / 2.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Divides finger travel into scroll distance and the view height into the pull limit; for
     * example, a 1000 px tall view allows at most 500 px of pull.
     */
    static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of every eased scroll, whether it snaps to the refresh position or
     * back to 0.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /** Which ends can be pulled. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH counts as both ends, so init builds a header for PULL_FROM_START and for BOTH.
         */
        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
        /** Refreshing after the user let go. */
        REFRESHING,
        /** Refreshing because setRefreshing was called. */
        MANUAL_REFRESHING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Restyles a header view the list owner added, whenever the theme changes. */
    public interface OnDayNightThemeChangeListener {
        void onDayNightThemeChange(View header, boolean isNightMode);
    }

    /** Builds the loading layouts of every pull-to-refresh view; see setAnimationStyle. */
    public interface IAnimationStyle {
        LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation scrollDirection,
                TypedArray attrs);
    }

    /** The built-in loading layouts: an image that turns with the pull, or an arrow that flips. */
    public enum AnimationStyle implements IAnimationStyle {
        ROTATE, FLIP;

        @Override
        public LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation scrollDirection,
                TypedArray attrs) {
            if (this == FLIP) {
                return new FlipLoadingLayout(context, mode, scrollDirection, attrs);
            }
            return new RotateLoadingLayout(context, mode, scrollDirection, attrs);
        }
    }

    /**
     * Shared by every instance and read only when a view's loading layouts are built in init, so
     * changing it leaves views already built as they are.
     */
    private static IAnimationStyle animationStyle;

    /** Sets the factory for the loading layouts of views built from now on; null restores ROTATE. */
    public static void setAnimationStyle(IAnimationStyle style) {
        animationStyle = style;
    }

    /**
     * The ends this view allows; both constructors set PULL_FROM_START, and init decides from it
     * which loading layouts to build.
     */
    private final Mode mode;
    /**
     * The end the current pull or refresh came from; it picks the layout currentLayout returns,
     * the sign of the refresh scroll and which listener method runs.
     */
    private Mode currentMode;
    private State state = State.RESET;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Passes the ILoadingLayout calls on to every layout that init adds to it.
     */
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();

    /**
     * Minimum finger travel in pixels before onInterceptTouchEvent treats a move as a pull.
     */
    private int touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Where the pull started; pullEvent measures the scroll from it, and pullOffset shifts it.
     */
    private float initialMotionY;
    /**
     * Set once a move passes the slop in a pullable direction; while it is set,
     * onInterceptTouchEvent takes the gesture and onTouchEvent passes moves to pullEvent.
     */
    private boolean isBeingDragged;
    private boolean scrollingWhileRefreshingEnabled;
    /**
     * Half the last height seen by onSizeChanged; it is 0 until then, and setHeaderScroll falls
     * back to half the current height.
     */
    private int maximumPullScroll;

    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * The running eased scroll, kept so that a new scroll can stop it first.
     */
    private SmoothScrollRunnable currentSmoothScroll;

    public PullToRefreshBase(Context context) {
        super(context);
        mode = Mode.PULL_FROM_START;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = Mode.PULL_FROM_START;
        init(context, attrs);
    }

    /**
     * Builds the children in order: first the wrapper holding the refreshable view, then the
     * header at index 0 above it and the footer at the end below it.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        currentMode = mode;

        TypedArray a = null;
        // The styled array is read only when both the styleable and XML attributes exist;
        // otherwise the factory gets null.
        int[] styleable = ResourcesId.inst().getStyleableInts("styleable", "JRTT_PullToRefresh");
        if (styleable != null && attrs != null) {
            a = context.obtainStyledAttributes(attrs, styleable);
        }

        // This hook runs inside the superclass constructor, before the subclass's own field
        // initialisers, so it must not depend on them.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (mode.showHeaderLoadingLayout()) {
            headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
            super.addView(headerLayout, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingLayoutProxy.addLayout(headerLayout);
        }
        if (mode.showFooterLoadingLayout()) {
            footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
            super.addView(footerLayout, -1, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingLayoutProxy.addLayout(footerLayout);
        }
        // Recycled only after both layouts are built, so a factory must read what it needs during
        // createLoadingLayout and must not keep the array.
        if (a != null) {
            a.recycle();
        }
    }

    private LoadingLayout createLoadingLayout(Context context, Mode layoutMode, TypedArray attrs) {
        // A null static style falls back to ROTATE.
        IAnimationStyle style = animationStyle != null ? animationStyle : AnimationStyle.ROTATE;
        LoadingLayout layout = style.createLoadingLayout(context, layoutMode, Orientation.VERTICAL, attrs);
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    /** Builds the view that scrolls and gets pulled; attrs are this view's own XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item at its top edge, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item at its bottom edge, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Restyles every loading layout of this view at once. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    final LoadingLayoutProxy getProxy() {
        return loadingLayoutProxy;
    }

    /** The loading layouts shown above the view; empty when the top cannot be pulled. */
    public List<LoadingLayout> getHeaderLayoutList() {
        // Builds a new one-item list on each call; the empty case returns the shared immutable
        // empty list.
        if (headerLayout == null) {
            return Collections.emptyList();
        }
        List<LoadingLayout> list = new ArrayList<>(1);
        list.add(headerLayout);
        return list;
    }

    /** Shows or hides the extra row of every header layout. */
    public void setExtraEnabled(boolean enabled) {
        for (LoadingLayout layout : getHeaderLayoutList()) {
            layout.setExtraEnabled(enabled);
        }
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        // Both pull-started and manual refreshes count here, so a refresh started either way
        // blocks a second start and ends with onRefreshComplete.
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** Lets the wrapped view scroll while a refresh is showing; off by default. */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /** Shows the header and tells the listener, as if the user had pulled. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Starts a refresh and tells the listener; with doScroll false the header stays hidden. Does
     * nothing while a refresh is already running.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            // Forces the header side, so the scroll goes up by the header's content size and
            // onPullDownToRefresh is the method called.
            currentMode = Mode.PULL_FROM_START;
            // The params are doScroll and then notifyListener; when doScroll is set, the listener
            // is told only once the scroll finishes.
            setState(State.MANUAL_REFRESHING, doScroll, true);
        }
    }

    /** Shows the header in the refreshing state without telling the listener. */
    public final void setRefreshingWithoutListener() {
        if (!isRefreshing()) {
            currentMode = Mode.PULL_FROM_START;
            setState(State.MANUAL_REFRESHING, true, false);
        }
    }

    /** Ends a refresh: the layouts reset and scroll out of sight. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * Moves the header by offset pixels (negative reveals more of it), for when the content below
     * changes height during a pull. Only acts during a pull or a refresh.
     */
    public void pullOffset(int offset) {
        // Zero offsets are ignored, and so are calls made outside a pull or a refresh.
        if (offset == 0 || (!isBeingDragged && !isRefreshing())) {
            return;
        }
        if (isBeingDragged) {
            // Moving the anchor by offset * FRICTION keeps the next pullEvent in step: with anchor
            // 100, finger 300 and offset -10, the anchor becomes 80 and (80 - 300) / 2 = -110,
            // which is 10 px beyond the earlier -100.
            initialMotionY += offset * FRICTION;
        }
        setHeaderScroll(getScrollY() + offset);
        // During a refresh the shift is shown at once and then eased back to the header's content
        // size, so the refreshing header stays fully in view.
        if (!isBeingDragged && headerLayout != null && currentMode == Mode.PULL_FROM_START) {
            smoothScrollTo(-headerLayout.getContentSize(), false);
        }
    }

    /**
     * Stores the state first, so isRefreshing already holds inside onRefreshing and the listener;
     * the optional booleans are doScroll and notifyListener, and each is false when left out.
     */
    private void setState(State newState, boolean... params) {
        state = newState;
        switch (newState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                LoadingLayout pulled = currentLayout();
                if (pulled != null) {
                    pulled.pullToRefresh();
                }
                break;
            case RELEASE_TO_REFRESH:
                LoadingLayout released = currentLayout();
                if (released != null) {
                    released.releaseToRefresh();
                }
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length > 0 && params[0], params.length > 1 && params[1]);
                break;
            default:
                break;
        }
    }

    private LoadingLayout currentLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * Clears the drag flag, resets both layouts and eases back to scroll 0 without telling the
     * listener.
     */
    private void onReset() {
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
        }
        smoothScrollTo(0, false);
    }

    /**
     * Puts every layout into its refreshing look, not only the one that was pulled.
     */
    private void onRefreshing(boolean doScroll, boolean notifyListener) {
        if (headerLayout != null) {
            headerLayout.refreshing();
        }
        if (footerLayout != null) {
            footerLayout.refreshing();
        }
        if (doScroll) {
            LoadingLayout layout = currentLayout();
            // With no layout the target is 0; if the view is already at 0, smoothScrollTo treats
            // the target as reached and notifies at once.
            int size = layout != null ? layout.getContentSize() : 0;
            // A header refresh scrolls to a negative value (content size 80 gives -80), which
            // shows the header's last 80 px from the top padding; a footer refresh scrolls to a
            // positive value.
            int target = currentMode == Mode.PULL_FROM_END ? size : -size;
            smoothScrollTo(target, notifyListener);
        } else if (notifyListener) {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener2 == null) {
            return;
        }
        if (currentMode == Mode.PULL_FROM_END) {
            onRefreshListener2.onPullUpToRefresh(this);
        } else {
            onRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /**
     * Uses the fixed mode, not currentMode, so with BOTH it is enough for either end to be ready.
     */
    private boolean isReadyForPull() {
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            default:
                return isReadyForPullStart() || isReadyForPullEnd();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The end of a gesture clears the drag; onTouchEvent handles the release when this view
        // owns the gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull is under way, every later event goes to this view's onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (isRefreshing()) {
                    // the wrapped view keeps the touch only when it may scroll meanwhile
                    return !scrollingWhileRefreshingEnabled;
                }
                if (isReadyForPull()) {
                    float y = event.getY();
                    float x = event.getX();
                    float diff = y - lastMotionY;
                    float oppositeDiff = x - lastMotionX;
                    float absDiff = Math.abs(diff);
                    // A move counts only when it passes the slop and is more vertical than
                    // horizontal, for example dy 30 with dx 10 and a slop of 8.
                    if (absDiff > touchSlop && absDiff > Math.abs(oppositeDiff)) {
                        // diff >= 1 means the finger moved down; readiness is checked again for
                        // this end because with BOTH the view may be ready only at the other end.
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            // lastMotion moves here, but initialMotionY stays at the down
                            // position, so the first scroll includes the travel spent passing the
                            // slop.
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    // A down resets the pull anchor only when the view is ready to pull.
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While refreshing without scrolling allowed, every touch is swallowed, so neither the
        // pull nor the list moves.
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        // Down events that touch a screen edge are not claimed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the later moves coming here when no child took the
                // gesture.
                if (isReadyForPull() && !isRefreshing()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Past the threshold and with a listener set, the refresh starts, scrolls to
                    // show the layout and notifies when the scroll ends; without a listener the
                    // view simply resets.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener2 != null) {
                        setState(State.REFRESHING, true, true);
                        return true;
                    }
                    // If a refresh is running, only the scroll is eased back to 0; the state stays
                    // refreshing.
                    if (isRefreshing()) {
                        smoothScrollTo(0, false);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Turns finger travel since initialMotionY into a scroll limited to one side: header pulls
     * only go negative and footer pulls only positive. For example, anchor 100 and finger 300 give
     * round(-200 / 2) = -100.
     */
    private void pullEvent() {
        int newScrollValue;
        LoadingLayout layout;
        if (currentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
            layout = footerLayout;
        } else {
            newScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
            layout = headerLayout;
        }
        setHeaderScroll(newScrollValue);
        // During a refresh the layout follows the finger, but its state and image stay unchanged.
        if (layout == null || newScrollValue == 0 || isRefreshing()) {
            return;
        }
        int itemDimension = layout.getContentSize();
        // A layout that has not been laid out yet has size 0; skipping it avoids dividing by zero.
        if (itemDimension <= 0) {
            return;
        }
        // For example, a scroll of -100 with content size 80 gives 1.25.
        layout.onPull(Math.abs(newScrollValue) / (float) itemDimension);
        // A pull up to the content size shows the pull state and a longer one the release state:
        // with size 80, a scroll of -80 stays PULL_TO_REFRESH, -81 moves to RELEASE_TO_REFRESH,
        // and pulling back to 80 or less returns to PULL_TO_REFRESH.
        if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
            setState(State.PULL_TO_REFRESH);
        } else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
            setState(State.RELEASE_TO_REFRESH);
        }
    }

    /** Scrolls this view, keeping within the room the loading layouts have. */
    private void setHeaderScroll(int value) {
        // Clamps to plus or minus the limit: with a limit of 500, -700 becomes -500, which matches
        // the room the padding leaves for the loading layouts.
        int limit = maximumPullScroll > 0 ? maximumPullScroll : Math.round(getHeight() / FRICTION);
        value = Math.min(limit, Math.max(-limit, value));
        scrollTo(0, value);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize(h);
        final int height = h;
        // Posted so the wrapper's height changes after the current layout pass rather than during
        // it; the wrapper then takes this view's full height, and the loading layouts live only in
        // the padding.
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
                if (lp.height != height) {
                    lp.height = height;
                    refreshableViewWrapper.requestLayout();
                }
            }
        });
    }

    /** Gives each loading layout the full pull room and hides it in the padding. */
    private void refreshLoadingViewsSize(int height) {
        // For example, a height of 1000 gives 500: each layout becomes 500 px tall, and padding of
        // -500 places it just outside the visible area until this view scrolls.
        maximumPullScroll = Math.round(height / FRICTION);
        int top = 0;
        int bottom = 0;
        if (headerLayout != null) {
            headerLayout.setSize(maximumPullScroll);
            top = -maximumPullScroll;
        }
        if (footerLayout != null) {
            footerLayout.setSize(maximumPullScroll);
            bottom = -maximumPullScroll;
        }
        // Only the top and bottom padding change; left and right keep their values.
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    private void smoothScrollTo(int scrollValue, boolean notifyWhenDone) {
        // Stopping the running animation first keeps two runnables from fighting over the scroll.
        if (currentSmoothScroll != null) {
            currentSmoothScroll.stop();
        }
        int oldScrollValue = getScrollY();
        // When the view is already at the target there is no animation, and a pending notification
        // is delivered at once.
        if (oldScrollValue != scrollValue) {
            currentSmoothScroll = new SmoothScrollRunnable(oldScrollValue, scrollValue, notifyWhenDone);
            post(currentSmoothScroll);
        } else if (notifyWhenDone) {
            callRefreshListener();
        }
    }

    /** Eases this view's scroll from one value to another, then may tell the refresh listener. */
    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final int scrollFrom;
        private final int scrollTo;
        private final boolean notifyWhenDone;
        private boolean running = true;
        /**
         * -1 until the first run, which only records the time and places the scroll at the start
         * value.
         */
        private long startTime = -1;

        SmoothScrollRunnable(int fromY, int toY, boolean notifyWhenDone) {
            this.scrollFrom = fromY;
            this.scrollTo = toY;
            this.notifyWhenDone = notifyWhenDone;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            int current;
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
                current = scrollFrom;
            } else {
                long elapsed = System.currentTimeMillis() - startTime;
                // Progress stops at 1, so the last frame lands exactly on scrollTo and ends the
                // loop. For example, going from -100 to -80, at 100 ms progress 0.5 eases to 1 -
                // 0.5² = 0.75, giving -100 + 15 = -85.
                float progress = Math.min(1f, elapsed / (float) SMOOTH_SCROLL_DURATION_MS);
                current = scrollFrom + Math.round((scrollTo - scrollFrom) * interpolator.getInterpolation(progress));
            }
            setHeaderScroll(current);
            // The comparison uses the unclamped value, so even a target beyond the clamp ends the
            // loop once progress reaches 1.
            if (current != scrollTo) {
                postOnAnimation(this);
            } else {
                running = false;
                // The listener learns of the refresh only after the layout is fully shown.
                if (notifyWhenDone) {
                    callRefreshListener();
                }
            }
        }

        void stop() {
            // Clearing the flag makes any run that still arrives return at once; removeCallbacks
            // drops the pending one.
            running = false;
            removeCallbacks(this);
        }
    }
}
