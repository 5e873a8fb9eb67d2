/*
 * Hosts a ViewPager of category feed pages, with an optional top tab strip, and keeps mList in
 * step with CategoryManager's selected categories. onCreateView builds the pager and adapter, and
 * in multi-category mode the tab strip. It also sets up the avatar loader, then registers for
 * category callbacks. List and badge changes that arrive while the fragment is inactive are held
 * in pending flags and applied in onResume. Each page change is logged according to
 * mLastSwitchReason, which callers set before the pager moves and which handleSwitchCategory
 * resets. The fragment also runs the avatar popup with logout, a dislike tip that WeakHandler
 * closes after 8 seconds, and day/night theming.
 */
package com.ss.android.sdk.minusscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.app.CategorySwitcher;
import com.ss.android.sdk.minusscreen.common.control.HotwordManager;
import com.ss.android.sdk.minusscreen.common.control.WebArticlePreloadHelper;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ArticleHostListener;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.data.PageStateCallback;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;
import com.ss.android.sdk.minusscreen.feed.category.expand.CategoryExpandDialog;
import com.ss.android.sdk.minusscreen.feed.tabs.CategoryPagerAdapter;
import com.ss.android.sdk.minusscreen.feed.tabs.PageScrollWatcher;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;
import com.ss.android.sdk.minusscreen.feed.ui.dislike.DislikeTipDialog;
import com.ss.android.sdk.minusscreen.feed.view.CategoryTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiCategoryFragment extends BaseFragment implements WeakHandler.HandlerCallback, INightChange, CategorySwitcher,
        CategoryManager.CategoryListener, ArticleHostListener, CategoryPagerAdapter.FragmentInflater {
    
    /**
     * Reasons stored in mLastSwitchReason before a page change. handleSwitchCategory logs click
     * and flip entries and logs nothing for navigation; it sets the value to 0 when the position
     * is out of range.
     */
    private static final int SWITCH_REASON_FLIP = 1;
    private static final int SWITCH_REASON_CLICK = 2;
    public static final int SWITCH_REASON_NAVIGATION = 3;
    /**
     * What codes dispatched by handleMsg; MSG_CLOSE_DISLIKE_TIP is sent 8000 ms after the dislike
     * tip is shown and removed when the tip goes away.
     */
    private static final int MSG_CLOSE_DISLIKE_TIP = 11;
    private static final int MSG_ON_PULL_REFRESH = 12;
    private static final String TAG = "MultiCategoryFragment";

    /**
     * The same list instance is handed to the adapter, so an index into mList is a pager position;
     * doRefreshList rebuilds it in place and then notifies the adapter.
     */
    private final List<CategoryItem> mList = new ArrayList<>();
    /**
     * Messages are delivered back to handleMsg through the HandlerCallback this fragment
     * implements.
     */
    private final Handler mHandler = new WeakHandler(this);

    private CategoryManager mCategoryMgr;
    private ViewPager mPager;
    private CategoryPagerAdapter mAdapter;

    private View mTopCategoryBar;
    private CategoryTabStrip mTopCategoryStrip;
    private ImageView mExpandCategory;
    private ImageView mNewCategoryTip;

    /**
     * Set when the category list changes while the fragment is inactive; onResume then runs
     * doRefreshList, which clears it.
     */
    private boolean mPendingCategoryRefresh = false;
    private boolean mIsFirstResume = true;
    /**
     * Starts as flip, so a page change with no reason set beforehand is logged as a flip.
     */
    private int mLastSwitchReason = SWITCH_REASON_FLIP;

    /**
     * Set through setSwitchCategory and consumed by the next doRefreshList, which switches to it
     * with the navigation reason and then nulls it.
     */
    private CategoryItem mLastAddCategoryItem;
    /**
     * Updated only by the listener registered on API 18 and later; tryShowItemDislikeTip consults
     * it only on those versions.
     */
    private boolean isWindowFocus = false;

    private AppData mAppData;
    private boolean mNightMode = false;

    private WeakReference<Dialog> mDislikeDlgRef;
    /**
     * Pages registered through addIRecentFragment; checkDayNightMode calls refreshViews on each of
     * them.
     */
    private CallbackList<PageStateCallback> mRecentFragments = new CallbackList<>();
    private ItemContext mNetworkMonitor;
    private WebArticlePreloadHelper mPreloadHelper;
    /**
     * Set by onCategoryBadgeChanged while inactive; onResume refreshes all tabs and clears it.
     */
    private boolean mPendingCategoryBadgeChanged = false;
    private ISsFeedCallback mSsFeedCallback;

    /**
     * Kept so that openChannelManager and isAbleCreateScreen can tell whether the expand dialog is
     * already added.
     */
    private CategoryExpandDialog mCategoryExpandFragment;
    private View.OnClickListener mCategoryExpandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openChannelManager();
        }
    };
    //=================================user info related================================
    private ImageView mTopHead;

    private SpipeData mSpipe;
    private AvatarLoader mAvatarLoader;
    private DownloadSettings mTaskInfo;
    /**
     * Held weakly; onPopIconClick reads it right after initPopWindow stores it, while its own
     * local reference still keeps the popup alive.
     */
    private WeakReference<PopupWindow> mPopupWindowRef;
    /**
     * Shown while the user popup is open and hidden again when the popup is dismissed.
     */
    private ImageView mMask;
    protected View mRootView;

    //=================================user info related================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is restored from saved state, MinusScreenSdk.initDefault runs before
        // the singletons below are fetched.
        if (savedInstanceState != null) {
            MinusScreenSdk.initDefault(getActivity());
        }
        mRootView = LayoutInflater.from(getActivity()).inflate(getLayoutView(), container, false);
        mAppData = AppData.getInstance();
        mAppData.setAppActivity(this);
        mCategoryMgr = CategoryManager.getInstance();
        mNetworkMonitor = new ItemContext(getActivity());
        mPreloadHelper = new WebArticlePreloadHelper(getActivity(), mNetworkMonitor);

        mPager = (ViewPager) mRootView.findViewById(getViewPagerId());
        // The adapter shares mList, and every page selection it reports goes to
        // handleSwitchCategory for event logging.
        mAdapter = new CategoryPagerAdapter(getChildFragmentManager(), mList, mPager,
                new CategoryPagerAdapter.PageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        handleSwitchCategory(pos);
                    }
                });
        mAdapter.setInflater(this);
        mPager.setAdapter(mAdapter);

        // The tab strip, expand button and new-category tip are only looked up in multi-category
        // mode. Outside it these fields stay null, and every later use guards on them or on
        // multiCategoryEnabled.
        if (AbstractSdk.multiCategoryEnabled) {
            mTopCategoryBar = mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_category_layout"));
            mTopCategoryStrip = (CategoryTabStrip) mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_category_strip"));
            mExpandCategory = (ImageView) mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_icon_category"));
            mNewCategoryTip = (ImageView) mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_new_category_tip"));
            ViewUtils.setBackgroundResource(mTopCategoryBar, ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar"));
            mTopCategoryBar.getLayoutParams().height =
                    getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_top_category_height"));

            mTopCategoryStrip.setStyle(CategoryTabStrip.Style.Light);
            mExpandCategory.setImageResource(ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand"));
            mExpandCategory.setBackgroundResource(ResourcesId.inst().getId("drawable", "jrtt_shadow_addolder_titlebar"));
            mExpandCategory.setOnClickListener(mCategoryExpandClickListener);
            mNewCategoryTip.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip"), mNightMode));
            // Reselecting the visible tab refreshes the current page as a user action. Selecting
            // another tab records the click reason first, then moves the pager without animation,
            // ignoring any exception from setCurrentItem.
            mTopCategoryStrip.setOnTabClickListener(new CategoryTabStrip.OnTabClickListener() {
                @Override
                public void onTabReselected(int position) {
                    onCategoryRefresh(true);
                }

                @Override
                public void onTabSelected(int position) {
                    // Must come before setCurrentItem, so that handleSwitchCategory, reached from
                    // the adapter's page listener, logs a click rather than a flip.
                    mLastSwitchReason = SWITCH_REASON_CLICK;
                    try {
                        mPager.setCurrentItem(position, false);
                    } catch (Exception e) {

                    }
                }
            });
            mTopCategoryStrip.setViewPager(mPager);
            // Only refreshes the tab at the newly selected position; the call to super keeps the
            // watcher's own scroll handling.
            mTopCategoryStrip.setOnPageChangeListener(new PageScrollWatcher() {
                @Override
                public void onPageSelected(int position) {
                    onPageChanged(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });
        } else {
            // Outside multi-category mode the bar is hidden if the layout has it, and the strip,
            // expand button and tip stay null.
            mTopCategoryBar = mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_category_layout"));
            if (null != mTopCategoryBar) {
                mTopCategoryBar.setVisibility(View.GONE);
            }
        }

        if (null == mSpipe) {
            mSpipe = SpipeData.getInstance();
        }
        mTaskInfo = new DownloadSettings();
        // Width and height read the same dimension, so the avatar is square.
        int largeAvatarWidth = getActivity().getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_head_size"));
        int largeAvatarHeight = getActivity().getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_head_size"));
        if (mAvatarLoader == null) {
            mAvatarLoader = new AvatarLoader(ResourcesId.inst().getId("drawable", "jrtt_mine_titlebar_btn"), mTaskInfo, new AvatarImageProvider(getActivity()), largeAvatarWidth, false, largeAvatarHeight, true);
        }
        refreshAvatar(false);
        // Registration comes before notifyListeners, so this fragment is among the listeners
        // notified and receives the current category state.
        mCategoryMgr.addListener(this);
        mCategoryMgr.notifyListeners();
        mAppData.setCallback(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Window focus is tracked only on API 18 and later, where this listener type is
            // available.
            mRootView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    isWindowFocus = hasFocus;
                }
            });
        }

        // mTopHead gets a click listener below without a null check, so the layout must contain
        // this view.
        mTopHead = (ImageView) mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_user_avatar"));
        mMask = (ImageView) mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_mask"));

        View topBarUserBar = mRootView.findViewById(ResourcesId.inst().getId("id", "jrtt_user_info_bar"));
        if (topBarUserBar != null) {
            topBarUserBar.setVisibility(AppData.shouldShowUserInfoBar() ? View.VISIBLE : View.GONE);
        }

        mTopHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUserAvatarClick();
            }
        });
        return mRootView;
    }

    /**
     * With logout set, shows the default drawable with no color filter and loads nothing.
     * Otherwise it loads the account avatar URL when logged in, applying the night color filter in
     * night mode, or hands the loader the url left unchanged when logged out. It does nothing
     * while the loader or the head view is null.
     */
    private void refreshAvatar(boolean logout) {
        if (mAvatarLoader != null && mTopHead != null) {
            String url = "";
            ColorFilter filter = ArticleSettings.getNightColorFilter();
            final boolean nightMode = mAppData.isNightMode();
            if (logout) {
                mTopHead.setColorFilter(null);
                mTopHead.setImageResource(ResourcesId.inst().getId("drawable", "jrtt_mine_titlebar_btn"));
            } else {
                if (mSpipe.isLoggedIn()) {
                    url = mSpipe.getAvatarUrl();
                    mTopHead.setColorFilter(nightMode ? filter : null);
                } else {
                    mTopHead.setColorFilter(null);
                }
                mAvatarLoader.loadAvatar(mTopHead, url);
            }
        }
    }

    private void onUserAvatarClick() {
        // SpipeData is fetched again on each click. A logged-in user gets the popup; otherwise the
        // SDK's onFragmentAttached is called with this fragment.
        mSpipe = SpipeData.getInstance();
        if (mSpipe.isLoggedIn()) {
            onPopIconClick(mMask);
        } else {
            MinusScreenSdk.getInstance().onFragmentAttached(this);
        }
    }

    /**
     * A new popup is built on every click. The given view, the mask, is shown while the popup is
     * up and hidden on dismiss, unless the fragment has been destroyed by then.
     */
    private void onPopIconClick(final ImageView iconView) {
        if (!isViewValid()) {
            return;
        }
        initPopWindow(mAppData.isNightMode());
        PopupWindow popupWindow = mPopupWindowRef != null ? mPopupWindowRef.get() : null;
        if (popupWindow == null) {
            return;
        }

        popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isViewValid()) {
                    return;
                }
                ViewUtils.setViewVisibility(iconView, View.GONE);
            }
        });
        ViewUtils.setViewVisibility(iconView, View.VISIBLE);
    }

    /**
     * Builds a focusable, wrap-content popup (the final true) with a transparent background, so
     * the night-resolved item background shows through. Its only action, logout, opens the confirm
     * dialog and then closes the popup.
     */
    private void initPopWindow(final boolean nightMode) {
        Resources resources = getResources();
        int textColorRes = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_base_pop_text"), nightMode);
        int textColor = resources.getColor(textColorRes);
        View contentView = LayoutInflater.from(getActivity()).inflate(ResourcesId.inst().getId("layout", "jrtt_user_popup_layout"), null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int id = ResourcesId.inst().getId("drawable", "jrtt_base_pop_item_bg");
        id = NightModeManager.resolveColor(id, nightMode);
        ViewUtils.setViewBackground(contentView, id);

        final TextView logoutView = (TextView) contentView.findViewById(ResourcesId.inst().getId("id", "jrtt_log_out"));

        logoutView.setText(getString(ResourcesId.inst().getId("string", "jrtt_user_logout")));
        logoutView.setTextColor(textColor);
        logoutView.setVisibility(View.VISIBLE);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isViewValid()) {
                    return;
                }
                showLogoutDialog();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupWindowRef = new WeakReference<>(popupWindow);
    }

    /**
     * OK runs LogoutConfirmListener; Cancel has no listener and only closes the dialog. Touching
     * outside does not close it.
     */
    private void showLogoutDialog() {
        DialogInterface.OnClickListener listen = new LogoutConfirmListener();
        Context ctx = getActivity();
        AlertDialog.Builder builder = mAppData.createDialogBuilder(ctx);
        builder.setTitle(ctx.getString(ResourcesId.inst().getId("string", "jrtt_dlg_logout_title")));
        builder.setMessage(ctx.getString(ResourcesId.inst().getId("string", "jrtt_dlg_logout_content")));
        builder.setPositiveButton(ctx.getString(ResourcesId.inst().getId("string", "jrtt_label_ok")), listen);
        builder.setNegativeButton(ctx.getString(ResourcesId.inst().getId("string", "jrtt_label_cancel")), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView.
        NightModeManager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a category refresh that was deferred while the fragment was inactive.
        if (mPendingCategoryRefresh) {
            doRefreshList();
        }
        mNetworkMonitor.onResume();

        refreshNewCategoryTip();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only run while an activity is attached, since the hotword manager is obtained from
            // it.
            HotwordManager.getInstance(activity).refreshIfStale();
        }

        if (mPendingCategoryBadgeChanged) {
            if (mTopCategoryStrip != null) {
                mTopCategoryStrip.refreshAllTabs();
            }
            mPendingCategoryBadgeChanged = false;
        }

        // Night mode may have changed while the fragment was paused, so the theme is reapplied
        // only when the stored flag differs.
        boolean nightMode = mAppData.isNightMode();
        if (mNightMode != nightMode) {
            mNightMode = nightMode;
            tryRefreshTheme();
        }
        if (mIsFirstResume) {
            mIsFirstResume = false;
        }

        // Three seconds after resume, if the fragment is still active, the manager's max count is
        // set to the last fully visible tab position minus one. For example, position 5 gives
        // setMaxCount(4). onPause does the same.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive() && mTopCategoryStrip != null) {
                    mCategoryMgr.setMaxCount(mTopCategoryStrip.getLastFullVisibleChildPosition() - 1);
                }
            }
        }, 3000);

        refreshAvatar(false);
    }

    /**
     * Only the root background is themed outside multi-category mode, since the other views
     * exist only in multi-category mode.
     */
    protected void tryRefreshTheme() {
        mRootView.setBackgroundColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), mNightMode)));
        // The views styled here are looked up only in multi-category mode, so this branch relies
        // on them being non-null there.
        if (AbstractSdk.multiCategoryEnabled) {
            mTopCategoryStrip.setNightMode(mNightMode);
            ViewUtils.setBackgroundResource(mTopCategoryBar, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar"), mNightMode));
            mExpandCategory.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand"), mNightMode));
            mExpandCategory.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_shadow_addolder_titlebar"), mNightMode));
            mNewCategoryTip.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip"), mNightMode));
        }
    }

    /**
     * Returns true as soon as one category fails CategoryManager.isWithinLimit. A null or empty
     * collection returns false; for example, {"a","b"} with only "b" outside the limit returns
     * true.
     */
    private boolean hasNotFirstVisible(Collection<String> categories) {
        if (categories == null || categories.isEmpty()) {
            return false;
        }

        for (String category : categories) {
            if (!mCategoryMgr.isWithinLimit(category)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The red tip shows when any new, downloaded or newly subscribed category lies beyond the
     * limit. The mTopCategoryStrip check stands in for multi-category mode, the only mode where
     * mNewCategoryTip is set.
     */
    private void refreshNewCategoryTip() {
        final boolean showTip = (hasNotFirstVisible(mCategoryMgr.tipNewItems.keySet())
                || hasNotFirstVisible(mCategoryMgr.downloadItems.keySet())
                || hasNotFirstVisible(mCategoryMgr.subNewItems.keySet()));

        if (mTopCategoryStrip != null) {
            ViewUtils.setVisibility(mNewCategoryTip, showTip ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Rebuilds mList from selectedItems, adding allCategory at the front when no "__all__" entry
     * exists. It then repopulates the tabs, notifies the adapter and clears the pending flag. A
     * category queued by setSwitchCategory is switched to first. Otherwise, if the current index
     * now holds what was the next category, that page becomes primary. Example: [all, tech,
     * sports] with tech current at 1; tech is removed; index 1 now holds sports, which matches the
     * saved next category, so sports gets onSetAsPrimaryPage.
     */
    private void doRefreshList() {
        if (!isViewValid()) {
            return;
        }
        if (mCategoryMgr == null) {
            return;
        }

        List<CategoryItem> categoryList = new ArrayList<>();
        // Order follows the iteration order of selectedItems.values().
        categoryList.addAll(mCategoryMgr.selectedItems.values());

        // The next category is captured before mList is cleared, because after the rebuild the old
        // neighbour can no longer be found by index.
        final int nextIdx = mPager.getCurrentItem() + 1;
        CategoryItem nextCategory = null;
        if (nextIdx >= 0 && nextIdx < mList.size()) {
            nextCategory = mList.get(nextIdx);
        }
        final int currentIdx = mPager.getCurrentItem();
        CategoryItem currentCategory = null;
        // currentCategory is read from mList once it is rebuilt below, so positions match the pager
        // even after the "__all__" item is prepended.

        mList.clear();
        mList.addAll(categoryList);

        boolean hasAllCategory = false;
        for (CategoryItem item : mList) {
            if ("__all__".equals(item.category)) {
                hasAllCategory = true;
                break;
            }
        }
        // Added only when the manager has an allCategory and the selected items lack "__all__", so
        // it never appears twice.
        if (!hasAllCategory && mCategoryMgr.allCategory != null) {
            mList.add(0, mCategoryMgr.allCategory);
        }
        if (currentIdx >= 0 && currentIdx < mList.size()) {
            currentCategory = mList.get(currentIdx);
        }
        if (mTopCategoryStrip != null) {
            mTopCategoryStrip.populateTabs();
        }
        mAdapter.notifyDataSetChanged();
        mPendingCategoryRefresh = false;

        if (mLastAddCategoryItem != null) {
            // The navigation reason makes handleSwitchCategory log nothing for this programmatic
            // switch.
            switchCategory(mLastAddCategoryItem, SWITCH_REASON_NAVIGATION);
            mLastAddCategoryItem = null;
        } else if (nextCategory != null && currentCategory != null) {
            if (StringUtils.equal(nextCategory.category, currentCategory.category)) {
                // In this case the same pager index now shows what was the next category, so the
                // page at that index is made the primary page.
                if (isActive()) {
                    Fragment f = mAdapter.findFragmentAt(mPager.getCurrentItem());
                    if (f instanceof PageStateCallback) {
                        ((PageStateCallback) f).onSetAsPrimaryPage();
                    }
                }
            }
        }
    }

    protected int getLayoutView() {
        return ResourcesId.inst().getId("layout", "jrtt_stream_layout");
    }

    public int getViewPagerId() {
        return ResourcesId.inst().getId("id", "jrtt_view_pager");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves how many tabs fit fully on screen, as the last fully visible tab position minus
        // one, before the fragment leaves the foreground.
        if (mTopCategoryStrip != null) {
            mCategoryMgr.setMaxCount(mTopCategoryStrip.getLastFullVisibleChildPosition() - 1);
        }
    }

    /**
     * Logs tag "new_tab" for "__all__" and "category" otherwise, with label enter_click or
     * enter_flip; for other categories the category name is appended. Example: a tab click on
     * "tech" logs ("category", "enter_click_tech"). The navigation reason logs nothing. The reason
     * is then reset to flip. Out-of-range positions set it to 0, which a later page change logs as
     * a flip.
     */
    private void handleSwitchCategory(int pos) {
        if (pos < 0 || pos >= mList.size()) {
            mLastSwitchReason = 0;
            return;
        }

        CategoryItem item = mList.get(pos);
        // item.category is dereferenced here without a check, so every category in mList must have
        // a non-null name.
        if (item.category.equals("__all__")) {
            final String tag = "new_tab";

            if (mLastSwitchReason == SWITCH_REASON_CLICK) {
                onEvent(tag, "enter_click");
            } else if (mLastSwitchReason != SWITCH_REASON_NAVIGATION) {
                onEvent(tag, "enter_flip");
            }
        } else {
            final String tag = "category";

            if (mLastSwitchReason == SWITCH_REASON_CLICK) {
                onEvent(tag, "enter_click_" + item.category);
            } else if (mLastSwitchReason != SWITCH_REASON_NAVIGATION) {
                onEvent(tag, "enter_flip_" + item.category);
            }
        }
        mLastSwitchReason = SWITCH_REASON_FLIP;
    }

    /**
     * Asks the adapter's current page to reload. fromUser is true for tab reselection.
     */
    private void onCategoryRefresh(boolean fromUser) {
        PageStateCallback r = null;
        if (mAdapter != null) {
            r = mAdapter.getCurrentFragment();
        }
        if (r != null) {
            r.refreshList(fromUser);
        }
    }

    void onEvent(String tag, String label) {
        EventLogger.onEventSimple(getActivity(), tag, label);
    }

    /**
     * Bounds-checks the position and skips null items, then redraws only the tab at that position.
     */
    public void onPageChanged(int position) {
        if (position < 0 || position >= mList.size()) {
            return;
        }

        CategoryItem mLastItem = mList.get(position);
        if (mLastItem == null) {
            return;
        }

        if (mTopCategoryStrip != null) {
            mTopCategoryStrip.refreshTabAt(position);
        }
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before super so that no callback reaches views that are being
        // torn down.
        if (mCategoryMgr != null) {
            mCategoryMgr.removeListener(this);
        }
        NightModeManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the network monitor and drops any queued auto-close of the dislike tip.
        if (mNetworkMonitor != null) {
            mNetworkMonitor.onDestroy();
        }
        mHandler.removeMessages(MSG_CLOSE_DISLIKE_TIP);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after destruction are ignored.
        if (!isViewValid()) {
            return;
        }

        switch (msg.what) {
            case MSG_CLOSE_DISLIKE_TIP:
                hideDislikeTip();
                break;
            case MSG_ON_PULL_REFRESH:
                pullToRefresh();
                break;
        }
    }

    /**
     * Only pages that are ArticleRecentFragment instances support pull refresh; other page types
     * are skipped.
     */
    public void pullToRefresh() {
        if (mPager == null || mAdapter == null) {
            return;
        }
        int p = mPager.getCurrentItem();
        Fragment f = mAdapter.findFragmentAt(p);
        if (f instanceof ArticleRecentFragment) {
            ((ArticleRecentFragment) f).onPullRefresh(true);
        }
    }

    /**
     * Copies up to size top items from the current page into dst when that page is an
     * ArticleRecentFragment; otherwise dst is left unchanged.
     */
    public void getCurrentList(int size, List<FeedItem> dst) {
        PageStateCallback r = null;
        if (mAdapter != null) {
            r = mAdapter.getCurrentFragment();
        }
        if (r == null) {
            return;
        }
        if (r instanceof ArticleRecentFragment)
            ((ArticleRecentFragment) r).getTopItems(size, dst);
        return;
    }

    public Fragment getCurrentFragment() {
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.findFragmentAt(mPager.getCurrentItem());
    }

    /**
     * The dialog is not shown again while it is added. executePendingTransactions commits the show
     * at once, so isAdded is true right away for this guard and for isAbleCreateScreen. An
     * IllegalStateException from the transaction is logged, and in that case the open event is not
     * sent.
     */
    private void openChannelManager() {
        if ((mCategoryExpandFragment != null) && mCategoryExpandFragment.isAdded()) {
            return;
        }
        try {
            mCategoryExpandFragment = CategoryExpandDialog.newInstance(false);
            mCategoryExpandFragment.show(getChildFragmentManager(), "category_expand");
            getChildFragmentManager().executePendingTransactions();
            onEvent("channel_manage", "open");
        } catch (IllegalStateException e) {
            Logger.e(TAG, "exception in mExpandCategory.onclick : " + e.toString());
        }
    }

    public boolean isWindowFocus() {
        return isWindowFocus;
    }

    /**
     * True unless the category expand dialog is currently added.
     */
    public boolean isAbleCreateScreen() {
        return null == mCategoryExpandFragment || !mCategoryExpandFragment.isAdded();
    }

    /**
     * Works only while the fragment is active and not destroyed. It reapplies the theme if the
     * night mode changed, then asks every registered page to redraw whether or not the mode
     * changed.
     */
    public void checkDayNightMode() {
        if (isActive() && !isDestroyed2()) {
            boolean nightMode = mAppData.isNightMode();
            if (mNightMode != nightMode) {
                mNightMode = nightMode;
                tryRefreshTheme();
            }
            for (PageStateCallback r : mRecentFragments) {
                if (r != null) {
                    r.refreshViews();
                }
            }
        }
    }

    @Override
    public void switchCategory(CategoryItem target) {
        // Callers without a reason are logged as a flip.
        switchCategory(target, SWITCH_REASON_FLIP);
    }

    @Override
    public void switchCategory(CategoryItem target, int reason) {
        // The reason is stored even when no switch follows, so an unknown target or the current
        // page leaves it in place for the next page selection. The lookup uses CategoryItem
        // equality through indexOf.
        mLastSwitchReason = reason;
        if (mAdapter == null) {
            return;
        }

        final int idx = mList.indexOf(target);
        if (idx < 0) {
            return;
        }
        if (idx == mPager.getCurrentItem()) {
            return;
        }
        mPager.setCurrentItem(idx, false);
    }

    @Override
    public String getCategory() {
        // Falls back to "__all__" when the pager index is out of range or the item has no category
        // name.
        String category = "__all__";
        final int idx = mPager.getCurrentItem();
        if (idx >= 0 && idx < mList.size()) {
            final CategoryItem item = mList.get(idx);
            if (item != null && !TextUtils.isEmpty(item.category)) {
                category = item.category;
            }
        }
        return category;
    }

    @Override
    public void onLoadingStatusChanged(PageStateCallback r) {

    }

    @Override
    public boolean isPrimaryPage(PageStateCallback r) {
        // True only when the adapter reports r as its current page.
        return mAdapter != null && mAdapter.isCurrent(r);
    }

    @Override
    public void addIRecentFragment(PageStateCallback r) {
        // A null page is ignored. The feed callback reaches only ArticleRecentFragment pages
        // registered after setSsFeedCallback has been called.
        if (r == null) {
            return;
        }
        mRecentFragments.add(r);
        if (r instanceof ArticleRecentFragment && mSsFeedCallback != null) {
            ((ArticleRecentFragment) r).setFeedCallback(mSsFeedCallback);
        }
    }

    public WebArticlePreloadHelper getPreloadHelper() {
        return mPreloadHelper;
    }

    /**
     * The stored category is acted on only in the next doRefreshList.
     */
    public void setSwitchCategory(CategoryItem c) {
        mLastAddCategoryItem = c;
    }

    @Override
    public void inflate(Fragment f, int tabIdx) {

    }

    void hideDislikeTip() {
        if (!isViewValid()) {
            return;
        }
        // Cancels the pending auto-close first, then dismisses the dialog if the weak reference
        // still holds it and it is showing. Any exception from dismiss is swallowed.
        mHandler.removeMessages(MSG_CLOSE_DISLIKE_TIP);
        Dialog dialog = mDislikeDlgRef != null ? mDislikeDlgRef.get() : null;
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            // ignore the exception.
        }
    }

    @Override
    public void onCategoryListRefreshed() {
        if (!isViewValid()) {
            return;
        }
        if (isActive()) {
            doRefreshList();
        } else {
            mPendingCategoryRefresh = true;
        }
        refreshNewCategoryTip();
    }

    @Override
    public void onCategoryBadgeChanged() {
        if (!isViewValid()) {
            return;
        }

        if (isActive()) {
            if (mTopCategoryStrip != null) {
                mTopCategoryStrip.refreshAllTabs();
            }
            mPendingCategoryBadgeChanged = false;
        } else {
            mPendingCategoryBadgeChanged = true;
        }

        refreshNewCategoryTip();
    }

    @Override
    public void onCategorySubscribed(CategoryItem item) {
    }

    /**
     * On API 18 and later, nothing is shown without window focus. y is turned into window
     * coordinates by subtracting the top of the visible frame, then clamped to at least the
     * jrtt_title_bar_height dimension. Example: y 300 with a frame top of 60 gives 240; a result
     * of 100 against a dimension of 144 becomes 144. Any exception dismisses a dialog that is
     * already showing.
     */
    public void tryShowItemDislikeTip(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !isWindowFocus) {
            return;
        }
        Dialog dialog = null;
        try {
            Rect rc = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);
            y -= rc.top;

            final int statusBarHeight = getResources().getDimensionPixelSize(ResourcesId.inst().
                    getId("dimen", "jrtt_title_bar_height"));
            if (y < statusBarHeight) {
                y = statusBarHeight;
            }

            // The shown flag is set before the dialog is built, so it stays set even if creating
            // or showing the dialog throws.
            mAppData.setHasShowDislikeDialog(true);
            dialog = new DislikeTipDialog(getActivity(), x, y);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // Closing the dialog in any way cancels the queued auto-close message.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.removeMessages(MSG_CLOSE_DISLIKE_TIP);
                }
            });

            mDislikeDlgRef = new WeakReference<Dialog>(dialog);
            dialog.show();
            // Closes the tip automatically after 8000 ms through handleMsg and hideDislikeTip.
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DISLIKE_TIP, 8000);
        } catch (Exception e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                mHandler.removeMessages(MSG_CLOSE_DISLIKE_TIP);
            }
        }
    }

    @Override
    public boolean isActive() {
        // Reads the active state kept in the base fragment's mStatusActive.
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        // A view counts as valid until the base fragment marks it destroyed; isDestroyed2 returns
        // the opposite value.
        return !mStatusDestroyed;
    }

    public boolean isDestroyed2() {
        return mStatusDestroyed;
    }

    /**
     * Logs out only when a session exists, but always resets the avatar to the default drawable.
     */
    private class LogoutConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mSpipe != null && mSpipe.isLoggedIn()) {
                mSpipe.logout();
            }
            refreshAvatar(true);
        }
    }

    public void setSsFeedCallback(ISsFeedCallback callback) {
        // Not pushed to pages that are already registered; only later addIRecentFragment calls
        // pass it on.
        mSsFeedCallback = callback;
    }

    @Override
    public void notifyNightChange(boolean nightMode) {
        if (!isViewValid()) {
            return;
        }

        mNightMode = nightMode;
        tryRefreshTheme();
    }
}
