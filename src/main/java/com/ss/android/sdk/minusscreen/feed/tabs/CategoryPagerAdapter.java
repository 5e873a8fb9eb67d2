/*
 * Supplies the fragments for a ViewPager, one page per category in the given list, and gives the
 * tab strip the names and items it needs. Fragments are tagged and given ids by category key
 * rather than by index, so a page keeps its identity when the list is reordered. setPrimaryItem
 * tracks the page that is shown through a weak reference. It tells PageStateCallback pages when
 * they stop or start being the primary page and reports each new selection to the
 * PageChangeListener. isCurrent and getCurrentFragment read that tracked page.
 */
package com.ss.android.sdk.minusscreen.feed.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ss.android.common.app.BaseFragmentPagerAdapter;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.PageStateCallback;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleWebFragment;
import com.ss.android.sdk.minusscreen.feed.view.CategoryTabStrip;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Pager adapter hosting one fragment per category.
 */
public class CategoryPagerAdapter extends BaseFragmentPagerAdapter implements CategoryTabStrip.CategoryItemProvider {

    private List<CategoryItem> categories;

    private AppData settings;

    private ViewPager viewPager;

    private PageChangeListener pageListener;

    WeakReference<Object> currentPage;
    /**
     * Starts at -1 so the first setPrimaryItem call always logs.
     */
    int primaryPosition = -1;
    private Field transactionField = null;

    /**
     * When set, getItem hands every page it builds to this hook together with its category type.
     */
    private FragmentInflater inflater;

    public interface FragmentInflater {
        void inflate(Fragment fragment, int type);
    }

    public void setInflater(FragmentInflater i) {
        inflater = i;
    }


    public interface PageChangeListener {
        void onPageSelected(int position);
    }

    public CategoryPagerAdapter(FragmentManager fm, List<CategoryItem> categories, ViewPager viewPager, PageChangeListener listener) {
        super(fm);
        this.categories = categories;
        settings = AppData.getInstance();
        this.viewPager = viewPager;
        pageListener = listener;

        try {
            transactionField = BaseFragmentPagerAdapter.class.getDeclaredField("b");
            transactionField.setAccessible(true);
        } catch (Exception e) {
            Logger.d("CateAdapter", "get mCurTransaction Field exception: " + e);
        }
    }


    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        // Types 1, 3 and 4 give an ArticleRecentFragment, and type 5 with a non-empty web_url
        // gives an ArticleWebFragment. Any other case leaves ret null and returns null.
        CategoryItem item = categories.get(position);
        Logger.log("CateAdapter", "getItem " + item.category);
        Bundle args = new Bundle();
        args.putString("category", item.category);
        args.putInt("categorytype", item.type);
        args.putBoolean("use_info_structure", true);
        if (item.type == 4) {
            ret = new ArticleRecentFragment();
        } else if (item.type == 3) {
            ret = new ArticleRecentFragment();
        } else if (item.type == 1) {
            ret = new ArticleRecentFragment();
        } else if (item.type == 5) {
            if (!StringUtils.isEmpty(item.web_url)) {
                boolean is_webview_dark_mode = settings.isNightMode();
                // Night mode maps to tt_daymode=0 and day mode to tt_daymode=1.
                int daymode = (is_webview_dark_mode) ? 0 : 1;
                String url = item.web_url;
                StringBuilder append = new StringBuilder(url);
                // The parameter goes after a '#'. A URL with no '#' (or one that starts with '#')
                // gets a new one, so "page" in day mode becomes "page#tt_daymode=1". A URL with a
                // '#' further in gets '&', so "page#a" in night mode becomes
                // "page#a&tt_daymode=0".
                if (null == url || url.indexOf('#') <= 0) {
                    append.append("#");
                } else {
                    append.append("&");
                }
                append.append("tt_daymode=").append(daymode);
                url = append.toString();
                boolean support_js = item.supportJs();
                // This category always has JS support on, whatever its own flag says.
                if ("worldcup_subject".equals(item.category)) {
                    support_js = true;
                }
                args.putBoolean("support_js", support_js);
                args.putString("bundle_url", url);
                args.putBoolean("bundle_no_hw_acceleration", true);
                ret = new ArticleWebFragment();
            }
        }
        if (ret != null) {
            ret.setArguments(args);
        }

        // tambah action udah inflate nya
        if (inflater != null) {
            inflater.inflate(ret, item.type);
        }

        return ret;
    }


    /**
     * Also removes the destroyed fragment from the pending transaction.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof Fragment) {
            try {
                Fragment f = (Fragment) object;
                if (b != null) {
                    b.remove(f);
                }
            } catch (Exception e) {
                Logger.d("CateAdapter", "destroyItem remove fragment exception: " + e);
            }
        }
    }

    /**
     * Find category position by Fragment instance.
     */
    @Override
    public int getItemPosition(Object object) {
        // The page's key is matched to a category by value, so a fragment that moved in the list
        // reports its new index. A page with no matching category returns POSITION_NONE, which
        // makes the ViewPager remove it.
        if (object instanceof PageStateCallback) {
            String pageKey = ((PageStateCallback) object).getPageKey();
            if (!StringUtils.isEmpty(pageKey)) {
                int idx = 0;
                for (CategoryItem cate : categories) {
                    if (pageKey.equals(cate.category)) {
                        return idx;
                    }
                    idx++;
                }
            }
        }
        return PagerAdapter.POSITION_NONE;
    }


    /**
     * Ids stay in this map for the life of the adapter, including ids of categories that have
     * since left the list.
     */
    private HashMap<String, Integer> categoryIds = new HashMap<>();
    private int nextCategoryId = 1;

    /**
     * Returns a stable id per category; "__all__" always gets 0.
     */
    @Override
    public long getItemId(int position) {
        // Ids are given out the first time each category is asked for, counting up from 1. For
        // example, asking for "news", then "video", then "news" again returns 1, 2, 1. An index
        // outside the list returns the index itself.
        if (position >= 0 && position < categories.size()) {
            CategoryItem cate = categories.get(position);
            if ("__all__".equals(cate.category)) {
                // do not change __all__'s id.
                return 0;
            }
            Integer id = categoryIds.get(cate.category);
            if (id != null) {
                return id;
            } else {
                id = nextCategoryId;
                categoryIds.put(cate.category, id);
                nextCategoryId++;
                return id;
            }
        }
        return position;
    }


    @Override
    protected String makeFragmentName(int position) {
        if (position >= 0 && position < categories.size()) {
            CategoryItem cate = categories.get(position);
            // The tag comes from the category key, for example "cate_video", so a category finds
            // its existing fragment again at any index.
            return "cate_" + cate.category;
        } else {
            return super.makeFragmentName(position);
        }
    }


    @SuppressWarnings("unused")
    public Fragment findFragmentAt(int position) {
        String name = makeFragmentName(viewPager.getId(), position);
        return fragmentManager.findFragmentByTag(name);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The ViewPager calls this often, so it logs only when the position changes.
        if (primaryPosition != position) {
            Logger.log("CateAdapter", "setPrimaryItem " + position);
        }
        try {
            super.setPrimaryItem(container, position, object);
            primaryPosition = position;

            if (object != null) {
                // The steps run in order when the primary page changes. The previous page is told
                // it is no longer primary, the listener gets the new position, the weak reference
                // is replaced, and then the new page is told it is primary. A repeat call for the
                // same object does none of these.
                Object lastPrimary = (currentPage != null) ? currentPage.get() : null;
                if (lastPrimary != object && lastPrimary instanceof PageStateCallback) {
                    ((PageStateCallback) lastPrimary).onUnsetAsPrimaryPage();
                }
                if (lastPrimary != object) {
                    if (pageListener != null) {
                        pageListener.onPageSelected(position);
                    }


                    // The reference is weak, so the adapter does not keep a destroyed fragment in
                    // memory.
                    currentPage = new WeakReference<>(object);
                    if (object instanceof PageStateCallback) {
                        ((PageStateCallback) object).onSetAsPrimaryPage();
                    }

                }
            } else {
                // A null object clears the tracked page, so getCurrentFragment then returns null.
                currentPage = null;
            }
        } catch (Throwable t) {
            // ignore;
        }
    }


    public boolean isCurrent(PageStateCallback pageState) {
        boolean ret = (pageState != null && currentPage != null && pageState == currentPage.get());

        // If the tracked reference does not match, an ArticleRecentFragment still counts as
        // current when its page key equals the category at the ViewPager's current index. This
        // covers the time before setPrimaryItem has run for it.
        if (!ret && viewPager != null) {
            if (pageState instanceof ArticleRecentFragment) {
                String key = ((ArticleRecentFragment) pageState).getPageKey();
                int pos = viewPager.getCurrentItem();
                if (pos >= 0 && pos < categories.size() && key != null && key.equals(categories.get(pos).category)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public PageStateCallback getCurrentFragment() {

        PageStateCallback cate = null;


        if (currentPage != null) {
            Object cp = currentPage.get();
            if (cp instanceof PageStateCallback) {
                cate = (PageStateCallback) cp;
            }
        }

        return cate;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getCategoryName(position);
    }

    @Override
    public String getCategoryName(int position) {
        // An out-of-range position gives an empty title instead of throwing.
        if (position >= 0 && position < categories.size()) {
            CategoryItem cate = categories.get(position);
            return cate.getDisplayName();
        } else {
            return "";
        }
    }


    @Override
    public CategoryItem getCategory(int position) {
        // An out-of-range position returns null, so callers must check for it.
        if (position >= 0 && position < categories.size()) {
            CategoryItem cate = categories.get(position);
            return cate;
        } else {
            return null;
        }
    }

}
