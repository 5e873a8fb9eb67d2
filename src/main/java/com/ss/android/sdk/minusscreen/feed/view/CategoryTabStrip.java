package com.ss.android.sdk.minusscreen.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;

/**
 * A horizontally scrolling row of category tabs over a ViewPager. The tabs come from the pager's
 * adapter (its {@link CategoryItemProvider} names, or else its page titles); the selected tab is
 * drawn in the highlight colour with an indicator line under it that follows the page scroll, and
 * a tab whose category carries a "new" badge shows a dot.
 */
public class CategoryTabStrip extends HorizontalScrollView {

    public enum Style {
        /** Dark text on a light bar. */
        Light,
        /** Light text on a dark bar. */
        Dark
    }

    /**
     * Told about taps on a tab. Without one, a tap just shows the tab's page.
     */
    public interface OnTabClickListener {
        /** A tab other than the current page's was tapped. */
        void onTabSelected(int position);

        /** The current page's tab was tapped again. */
        void onTabReselected(int position);
    }

    /**
     * Implemented by a pager adapter that can give the category of each page.
     */
    public interface CategoryItemProvider {
        String getCategoryName(int position);

        CategoryItem getCategory(int position);
    }

    private static final int DARK_TEXT_COLOR = 0xB3FFFFFF;
    private static final int DARK_HIGHLIGHT_COLOR = 0xFFFFFFFF;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;
    private Style style = Style.Light;
    private boolean nightMode;

    /** The page the indicator starts from and how far (0..1) it has moved to the next one. */
    private int scrollPosition;
    private float scrollOffset;
    private int selectedPosition;
    private int lastScrollX = 0;

    private final int tabPadding;
    private final int indicatorHeight;
    private final int dotRadius;
    private final int scrollOffsetPx;

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        tabPadding = dp(12);
        indicatorHeight = dp(2);
        dotRadius = dp(3);
        scrollOffsetPx = dp(52);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setStyle(Style style) {
        this.style = style == null ? Style.Light : style;
        refreshAllTabs();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        refreshAllTabs();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Listens to the pager from now on; page changes are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Binds the strip to a pager that already has its adapter, and builds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        populateTabs();
    }

    /**
     * Rebuilds all tabs from the pager's adapter, e.g. after the category list changed.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(i), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        refreshAllTabs();
        post(new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    scrollToChild(pager.getCurrentItem(), 0);
                }
            }
        });
    }

    private TextView createTab(final int position) {
        TabView tab = new TabView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(position);
            }
        });
        return tab;
    }

    private void onTabClick(int position) {
        if (pager == null) {
            return;
        }
        if (tabClickListener == null) {
            pager.setCurrentItem(position);
        } else if (position == pager.getCurrentItem()) {
            tabClickListener.onTabReselected(position);
        } else {
            tabClickListener.onTabSelected(position);
        }
    }

    /**
     * Updates every tab's title, colour and badge.
     */
    public void refreshAllTabs() {
        final int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            refreshTabAt(i);
        }
        invalidate();
    }

    /**
     * Updates the title, colour and badge of one tab.
     */
    public void refreshTabAt(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        TabView tab = (TabView) tabsContainer.getChildAt(position);
        tab.setText(getTitle(position));
        tab.setTextColor(position == selectedPosition ? getHighlightColor() : getTextColor());
        tab.showDot = hasBadge(position);
        tab.invalidate();
    }

    /**
     * The index of the last tab that is shown in full at the current scroll, or -1.
     */
    public int getLastFullVisibleChildPosition() {
        final int left = getScrollX();
        final int right = left + getWidth() - getPaddingLeft() - getPaddingRight();
        int last = -1;
        final int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab.getLeft() >= left && tab.getRight() <= right) {
                last = i;
            } else if (tab.getLeft() >= right) {
                break;
            }
        }
        return last;
    }

    private String getTitle(int position) {
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter instanceof CategoryItemProvider) {
            return ((CategoryItemProvider) adapter).getCategoryName(position);
        }
        CharSequence title = adapter != null ? adapter.getPageTitle(position) : null;
        return title != null ? title.toString() : "";
    }

    /**
     * A category has a badge while it is flagged tip_new or sits in one of the category manager's
     * new, downloaded or newly subscribed lists.
     */
    private boolean hasBadge(int position) {
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (!(adapter instanceof CategoryItemProvider)) {
            return false;
        }
        CategoryItem item = ((CategoryItemProvider) adapter).getCategory(position);
        if (item == null) {
            return false;
        }
        if (item.tip_new) {
            return true;
        }
        CategoryManager manager;
        try {
            manager = CategoryManager.getInstance();
        } catch (RuntimeException e) {
            return false;
        }
        return manager.tipNewItems.containsKey(item.category)
                || manager.downloadItems.containsKey(item.category)
                || manager.subNewItems.containsKey(item.category);
    }

    private int getTextColor() {
        if (style == Style.Dark) {
            return DARK_TEXT_COLOR;
        }
        return getResources().getColor(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_category_tab_text"), nightMode));
    }

    private int getHighlightColor() {
        if (style == Style.Dark) {
            return DARK_HIGHLIGHT_COLOR;
        }
        return getResources().getColor(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_category_tab_highlight_text"), nightMode));
    }

    /**
     * Scrolls so the tab at position, moved by offset pixels, sits a little right of the left
     * edge.
     */
    private void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffsetPx;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0 || scrollPosition < 0 || scrollPosition >= count) {
            return;
        }
        // The line runs under the current tab and slides towards the next one while paging.
        View current = tabsContainer.getChildAt(scrollPosition);
        float lineLeft = current.getLeft() + current.getPaddingLeft();
        float lineRight = current.getRight() - current.getPaddingRight();
        if (scrollOffset > 0f && scrollPosition < count - 1) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            float nextLeft = next.getLeft() + next.getPaddingLeft();
            float nextRight = next.getRight() - next.getPaddingRight();
            lineLeft = scrollOffset * nextLeft + (1f - scrollOffset) * lineLeft;
            lineRight = scrollOffset * nextRight + (1f - scrollOffset) * lineRight;
        }
        indicatorPaint.setColor(getHighlightColor());
        final int height = getHeight();
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            if (position >= 0 && position < tabsContainer.getChildCount()) {
                scrollToChild(position,
                        (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            refreshAllTabs();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * A tab title that can draw a badge dot at its top right corner.
     */
    private class TabView extends TextView {
        boolean showDot;

        TabView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showDot) {
                dotPaint.setColor(getHighlightColor());
                float cx = getWidth() - getPaddingRight() + dotRadius;
                float cy = getPaddingTop() + getHeight() / 4f;
                canvas.drawCircle(Math.min(cx, getWidth() - dotRadius), cy, dotRadius, dotPaint);
            }
        }
    }
}
