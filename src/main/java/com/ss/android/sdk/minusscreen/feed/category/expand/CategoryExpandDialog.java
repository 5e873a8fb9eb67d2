/*
 * Full-screen dialog for managing the subscribed channel list: it inflates a draggable channel
 * grid, a guide splash, a collapse icon and an undo text, then wires their handlers in
 * onActivityCreated. Taps on the grid either open a browser page for more channels, toggle items
 * through ChannelCategoryAdapter, or pick a channel and close. The close icon, a dialog cancel and
 * picking a channel all go through dismissWithAnimation, which fades out, dismisses, tells the
 * host CategorySwitcher which channel to show and then saves through saveChannelList. The
 * CategoryManager singleton is shared state: this fragment listens to it for refreshes and writes
 * the subscribed categories back to it.
 */
package com.ss.android.sdk.minusscreen.feed.category.expand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.TaskThread;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.app.CategorySwitcher;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.DayModeUrlHelper;
import com.ss.android.sdk.minusscreen.common.browser.MiscBrowserActivity;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.feed.category.ChannelCategoryAdapter;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.DragGridView;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.ChildAnimationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CategoryManager.CategoryListener so the grid is refreshed through
 * onCategoryListRefreshed whenever the manager reports a new list.
 */
public class CategoryExpandDialog extends DialogFragment implements CategoryManager.CategoryListener {
    /**
     * Bundle key under which newInstance stores whether the optimize guide splash should show.
     */
    private static final String ARG_SHOW_OPTIMIZE_SPLASH = "show_optimize_splash";
    /**
     * Package-private, like rootView, so ExpandPreDrawListener can fade it in.
     */
    ImageView collapseIcon;
    private ImageView bottomCover;
    private DragGridView channelGrid;
    private View splashView;
    private TextView splashCancelView;
    private TextView splashButton;
    private ImageView splashImage;
    private ChannelCategoryAdapter adapter;
    private CategoryManager manager;
    private TextView restoreText;

    /**
     * Channel tapped outside edit mode; when set, the fade-out end switches the host to it instead
     * of to the adapter's last added category.
     */
    private CategoryItem selectedItem;
    /**
     * Set by item taps and long presses; saveChannelList also ORs in adapter.orderChanged and
     * returns early while this stays false, and on close it chooses setSwitchCategory over
     * switchCategory.
     */
    private boolean changed = false;
    /**
     * Guards dismissWithAnimation against starting a second fade while one is running; reset in
     * the animation end callback.
     */
    private boolean dismissing = false;
    /**
     * Cached copy of adapter.isEditMode(), re-read from the adapter before each decision rather
     * than trusted.
     */
    private boolean editMode;
    // 1 after the "more channels" page was opened, reset to 0 on pause
    private int moreChannelState = 0;
    /**
     * Read once from AppData in onActivityCreated, then passed to the adapter and to the
     * more-channels page URL.
     */
    private boolean nightMode;

    View rootView;
    private AppData config;

    /**
     * The flag goes into the arguments Bundle, so the framework restores it when it recreates the
     * fragment.
     */
    public static CategoryExpandDialog newInstance(final boolean showSplash) {
        final CategoryExpandDialog fragment = new CategoryExpandDialog();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_OPTIMIZE_SPLASH, showSplash);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, which builds the Dialog with getTheme(); the style is
        // resolved by name through ResourcesId.
        setStyle(STYLE_NORMAL, ResourcesId.inst().getId("style", "JRTT_TransparentTheme"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Every view is looked up by resource name at runtime through ResourcesId rather than by
        // generated constants.
        rootView = inflater.inflate(
                ResourcesId.inst().getId("layout", "jrtt_category_expand_fragment_new"),
                container, false);
        collapseIcon = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_icon_collapse"));
        bottomCover = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_cover_image"));
        channelGrid = (DragGridView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_dragGridView"));
        splashView = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_optimize_splash"));
        splashCancelView = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_optimize_splash_cancle"));
        splashButton = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_optimize_splash_button"));
        splashImage = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_optimize_splash_text_image"));
        restoreText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_restore_text"));
        return rootView;
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        config = AppData.getInstance();
        // Night colours are applied only when enabled; the inflated layout already carries the day
        // look.
        nightMode = config.isNightMode();
        if (nightMode) {
            applyNightMode(true);
        }
        manager = CategoryManager.getInstance();
        requestRecommendCategories();

        // Cancelling the guide hides the splash with isEdit false, so the undo text is never shown
        // on this path.
        splashCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logChannelManage("guide_jump");

                hideSplash(false);
            }
        });

        collapseIcon.setOnClickListener(closeClickListener);

        // Accepting the guide hides the splash with isEdit true, which shows the undo text when
        // the adapter holds pending changes.
        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logChannelManage("guide_improve");

                hideSplash(true);
            }
        });

        // Undo applies the adapter's pending changes through resetEditMode, clearing any grid
        // animation first unless a drag is in progress, then hides itself and logs "regret".
        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.hasPendingChanges()) {
                    if (!channelGrid.isDragging()) {
                        channelGrid.clearAnimation();
                    }

                    resetEditMode();
                }

                restoreText.setVisibility(View.INVISIBLE);
                logChannelManage("regret");
            }
        });

        adapter = new ChannelCategoryAdapter(getActivity(), channelGrid, nightMode, config);
        channelGrid.setAreHeadersSticky(false);
        // Clicks on the edit button inside a section header are reported through this view id.
        channelGrid.setHeaderClickViewId(ResourcesId.inst().getId("id", "jrtt_edit_btn"));
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int count = adapter.getCount();
                if (adapter == null || position < 0 || position >= count) {
                    return;
                }
                final CategoryItem item = adapter.getCategoryItem(position);
                if (item == null) {
                    return;
                }
                editMode = adapter.isEditMode();
                // Items with an empty category are ignored entirely.
                if (!StringUtils.isEmpty(item.category)) {
                    // The "__more__" pseudo item leaves edit mode, opens MiscBrowserActivity on
                    // the category group page and saves edits so far with isRefresh false.
                    if ("__more__".equals(item.category)) {
                        if (editMode) {
                            toggleEditMode();
                        }
                        restoreText.setVisibility(View.INVISIBLE);
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        final Intent intent = new Intent(activity, MiscBrowserActivity.class);
                        // The URL carries the current day or night mode so the page matches the
                        // dialog's theme.
                        intent.setData(Uri.parse(DayModeUrlHelper.appendDayMode(ApiUrls.ARTICLE_CATEGORY_GROUP_PAGE_PATH, nightMode)));
                        intent.putExtra("title",
                                getString(ResourcesId.inst().getId("string", "jrtt_search_category_title")));
                        intent.putExtra("from", 3);
                        intent.putExtra("show_toolbar", true);
                        intent.putExtra("swipe_mode", 2);
                        startActivity(intent);
                        moreChannelState = 1;
                        logChannelManage("more_channel");

                        saveChannelList(false);
                    } else if (editMode || position >= adapter.getHeaderItemCount(1L)) {
                        restoreText.setVisibility(View.INVISIBLE);

                        // "__all__" is fixed in place and cannot be toggled.
                        if ("__all__".equals(item.category)) {
                            return;
                        }

                        adapter.onItemClick(position);
                        changed = true;
                    } else {
                        selectedItem = item;
                        logChannelAction("click_mine", selectedItem.category);
                        dismissWithAnimation();
                    }
                }
            }
        });
        // Only positions inside the user's section respond: the first long press enters edit mode.
        // Returning true consumes the event, so no click follows it.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (adapter == null) {
                    return true;
                }
                final int selectCount = adapter.getHeaderItemCount(1L);
                if (position < 0 || position >= selectCount) {
                    return true;
                }
                editMode = adapter.isEditMode();
                if (!editMode) {
                    logChannelManage("long_press");
                    toggleEditMode();
                }
                adapter.getCategoryItem(position);
                changed = true;
                return true;
            }
        });
        // setOverScrollMode exists only from API 9, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            channelGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // A drag starts after the item is held for 500 ms.
        channelGrid.setDragResponseMS(500L);
        channelGrid.setAdapter(adapter);
        // Items shift with a 400 ms translate animation across a 4-column layout when positions
        // change; the listener reacts to none of its events.
        channelGrid.setChildAnimationController(new ChildAnimationController.Builder().setColumnCount(4)
                .setDuration(400)
                .setAnimationType(ChildAnimationController.ANIMATION_TRANSLATE)
                .setTextViewId(ResourcesId.inst().getId("id", "jrtt_text_item"))
                .setResources(getResources())
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                })
                .setGridView(channelGrid)
                .build());
        // Registered last, once the adapter exists, because onCategoryListRefreshed refreshes it.
        // It is removed in dismissWithAnimation and in onDestroyView.
        manager.addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added on every start; it removes itself on the first pre-draw, so the fade-in plays
        // again only after the next onStart.
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ExpandPreDrawListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the user has left for the more-channels page and come back.
        if (moreChannelState == 1) {
            moreChannelState = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // manager is null when onActivityCreated never ran; dismissWithAnimation may already have
        // removed this listener.
        if (manager != null) {
            manager.removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * NightModeManager.resolveColor picks the day or night variant of each resource id, used here
     * for colours and drawables alike.
     */
    private void applyNightMode(boolean enable) {
        ViewUtils.setBackgroundColor(rootView,
                NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_category_edit_background"), enable));
        collapseIcon
                .setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_category_edit_close"), enable));
        bottomCover
                .setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_add_channels_bg"), enable));
        restoreText.setTextColor(getResources().getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi5"), enable)));
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Overriding cancel routes the back key and other dialog cancels through the fade-out
        // instead of an immediate dismiss.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void cancel() {
                dismissWithAnimation();
            }
        };
    }

    /**
     * The listener is removed at once, so a list refresh arriving during the 100 ms fade no longer
     * refreshes the adapter.
     */
    private void dismissWithAnimation() {
        if (dismissing) {
            return;
        }
        manager.removeListener(this);
        try {
            final AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.f),
                    ObjectAnimator.ofFloat(collapseIcon, "alpha", 1.0f, 0.f));
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After dismissing, a picked channel is handed to the host: setSwitchCategory
                    // when the list changed, otherwise switchCategory with source 3. Without a
                    // pick, the last category added in the adapter is switched to and logged as
                    // "enter_flip_" plus its name; the list is then saved with isRefresh true.
                    dismissing = false;
                    dismissAllowingStateLoss();
                    CategorySwitcher switcher = config.getAppActivity();
                    if (switcher != null && selectedItem != null) {
                        if (changed) {
                            switcher.setSwitchCategory(selectedItem);
                        } else {
                            switcher.switchCategory(selectedItem, 3);
                        }
                    } else if (switcher != null && adapter != null) {
                        CategoryItem ci = adapter.getLastAddedCategory();
                        if (ci != null) {
                            EventLogger.onEventSimple(getActivity(), "category",
                                    ("enter_flip_" + ci.category));
                            switcher.setSwitchCategory(ci);
                        }
                    }
                    saveChannelList(true);
                }
            });
            animSet.setDuration(100);
            animSet.start();
        } catch (Throwable ignored) {
        }
        // Set after start(); the end callback runs when the 100 ms fade finishes and clears it
        // again.
        dismissing = true;
    }

    /**
     * Flips the adapter's own edit state rather than the cached field, and hides the undo text
     * either way.
     */
    private void toggleEditMode() {
        if (adapter == null) {
            return;
        }
        editMode = adapter.isEditMode();
        editMode = !editMode;
        adapter.setEditMode(editMode);
        restoreText.setVisibility(View.INVISIBLE);
    }

    /**
     * Events are dropped when the host activity is gone or finishing, or the label is empty.
     */
    private void logChannelManage(final String label) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(label)) {
            return;
        }
        EventLogger.onEventSimple(activity, "channel_manage", label);
    }

    /**
     * Sends the category as a "channel_name" extra; an empty category sends nothing and JSON
     * errors are swallowed.
     */
    private void logChannelAction(final String label, final String category) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(label)) {
            return;
        }
        if (!StringUtils.isEmpty(category)) {
            try {
                final JSONObject params = new JSONObject();
                params.put("channel_name", category);
                EventLogger.onEventWithExtras(activity, "channel_manage", label, 0, 0, params);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Collects the first section's selected items plus "__all__", logs them and hands them to
     * CategoryManager, which then notifies its listeners.
     */
    private void saveChannelList(final boolean isRefresh) {
        // Saves even when this fragment saw no clicks, as long as the adapter reports a reordering
        // from dragging.
        changed = changed | (adapter != null && adapter.orderChanged);
        if (!changed) {
            return;
        }
        List<CategoryItem> items = null;
        if (adapter != null) {
            items = adapter.getHeaderItems(1L);
        }
        if (items != null) {
            final List<String> subscribedList = new ArrayList<>();
            for (final CategoryItem item : items) {
                // Example: items [__all__, tech selected, sports unselected] give ["__all__",
                // "tech"], since "__all__" is kept whatever its selected flag.
                if (item != null && (item.selected || "__all__".equals(item.category))) {
                    subscribedList.add(item.category);
                }
            }
            // An empty list, or one holding only "__all__", is logged as "save_empty" but still
            // saved.
            if (subscribedList.isEmpty() || subscribedList.size() == 1 && subscribedList.contains("__all__")) {
                logChannelManage("save_empty");
            }
            try {
                final JSONArray jsonArray = new JSONArray();
                for (final String category : subscribedList) {
                    jsonArray.put(category);
                }
                final JSONObject extra = new JSONObject();
                // The list is sent as a JSON string under the key as spelled here.
                extra.put("subcribed_list",
                        jsonArray.toString());
                EventLogger.onEventWithExtras(getActivity(), "channel_manage", "close_list", 0, 0,
                        extra);
            } catch (final Exception e) {
            }
            manager.saveSubscribed(subscribedList, isRefresh);
            manager.notifyListeners();
        }
    }

    /**
     * Restores the adapter's state via applyPendingChanges; does nothing before the views and
     * adapter exist.
     */
    private void resetEditMode() {
        if (channelGrid == null || adapter == null) {
            return;
        }
        adapter.applyPendingChanges();
    }

    /**
     * Fades the splash, its image and its button over 100 ms, then removes the splash from layout.
     */
    private void hideSplash(final boolean isEdit) {
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(splashView, "alpha", 1.0f,
                0.f), ObjectAnimator.ofFloat(splashImage, "alpha", 1.0f, 0.f),
                ObjectAnimator.ofFloat(splashButton, "alpha", 1.0f, 0.f));
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                splashView.setVisibility(View.GONE);

                if (isEdit && adapter != null && adapter.hasPendingChanges()) {
                    if (!channelGrid.isDragging()) {
                        channelGrid.clearAnimation();
                    }

                    restoreText.setVisibility(isEdit && adapter.hasPendingChanges() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        animSet.setDuration(100);
        animSet.start();
    }

    /**
     * Initialised with the fragment, so it already exists when onActivityCreated attaches it to
     * the collapse icon.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logChannelManage("close");
            dismissWithAnimation();
        }
    };

    @Override
    public void onCategoryListRefreshed() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    /**
     * Does nothing without an activity or network; otherwise runs manager.release() on a
     * background TaskThread named "recommend_category".
     */
    private void requestRecommendCategories() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                manager.release();
            }
        };
        new TaskThread(runnable, "recommend_category", true).start();

    }

    private Map<String, String> extraParams = new HashMap<>();
    private Map<String, String> logParams = new HashMap<>();
}
