/*
 * Shows and pages the comment list for one item. init resolves the item from the intent or the
 * account data, seeds commentState from a cached CommentStatus, builds the adapter and footer, and
 * decides whether to load. Each load runs in a CommentLoader that posts its result to the
 * WeakHandler; handleMsg passes it to onCommentsLoaded, which drops any response whose request id
 * no longer matches the latest id for its list. commentSection points at one of commentState's
 * lists, and scroll paging and the footer follow it. Posting goes through the CommentDialog, and
 * onBackPressed writes commentState back to the cache that init reads.
 */
package com.ss.android.sdk.article.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.quickaction.QuickAction;
import com.ss.android.common.quickaction.QuickActionPopup;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.LifecycleHelper;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.AccountHelper;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.app.LoadStatusView;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentDialog;
import com.ss.android.sdk.article.base.app.comment.CommentLoadRequest;
import com.ss.android.sdk.article.base.app.comment.CommentLoader;
import com.ss.android.sdk.article.base.app.comment.CommentList;
import com.ss.android.sdk.article.base.app.comment.CommentMode;
import com.ss.android.sdk.article.base.app.comment.CommentStatus;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.detail.helper.CommentManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CommentActivity extends BaseThemeActivity
        implements LifecycleHelper.NightModeListener,
        WeakHandler.HandlerCallback, CommentAdapter.OnPopIconClickListener,
        CommentAdapter.OnLoadMoreListener, CommentDialog.CommentSuccessListener, ArticleContextHost,
        CommentManager.CommentDeleteListener {
    /**
     * May be null; each use checks for null and falls back to a plain CommentDialog and
     * CommentAdapter.
     */
    protected CommentActivity.CommentComponentFactory commentFactory = null;

    /**
     * The category comes from getEventTag, so a subclass that overrides getEventTag moves every
     * menu, click and back event sent through here.
     */
    protected void logEvent(String event) {
        EventLogger.onEventSimple(this, this.getEventTag(), event);
    }

    protected String getEventTag() {
        return "comment";
    }

    /**
     * Supplies a replaceable adapter, poster and night-mode styling; init calls bindActivity
     * before createCommentPoster.
     */
    public interface CommentComponentFactory {
        void bindActivity(Activity activity);

        void applyNightMode(boolean nightMode, TextView footerTextView);

        CommentAdapter createCommentAdapter(Context context, CommentMode commentMode, CommentAdapter.OnPopIconClickListener popIconClickListener);

        CommentDialog createCommentPoster(Activity activity);
    }

    protected SpipeData accountManager;
    protected SpipeItem spipeItem;
    /**
     * Placeholder with group id 0; init replaces it with one keyed by the item's group id.
     */
    protected CommentStatus commentState = new CommentStatus(0L);
    /**
     * init replaces this with a reference to one of commentState's lists, so writes through
     * commentSection also change commentState.
     */
    protected CommentList commentSection = new CommentList();
    protected ListView listView;
    protected CommentAdapter commentAdapter;
    protected CommentDialog commentPoster;
    /**
     * True only in NORMAL mode; it makes commentSection the hot list and changes how addNewComment
     * refreshes the list.
     */
    protected boolean isNormalMode;
    /**
     * Guards loadMoreComments against a second main-list request. It is cleared by the matching
     * response or when addNewComment abandons the request.
     */
    protected boolean isLoadingMore;
    protected CommentActivity.CommentFooterHolder footerHolder;
    protected TextView footerText;
    protected boolean isCommentBanned;
    protected boolean isFirstResume;
    /**
     * Set true in init; the scroll listener only pages while it is set.
     */
    protected boolean canLoadMore;
    protected TextView writeButton;
    protected ProgressBar progressBar;
    protected boolean fromFakeIntent;
    protected QuickAction diggAction;
    protected QuickAction buryAction;
    protected QuickAction repostAction;
    protected CommentMode commentMode;
    protected QuickActionPopup.OnActionSelectedListener menuListener;
    /**
     * In triple-section mode this decides whether the next main load is the combined first load,
     * and it gates section paging in onLoadMoreRequested.
     */
    protected boolean hasCachedComments;
    protected int lastPosition;
    /**
     * The comment a menu was opened on. Digg/bury, repost and the login-result path consume it and
     * clear it.
     */
    protected CommentItem selectedComment;
    protected View emptyView;
    protected View sofaView;
    protected boolean swipeEnabled;
    protected boolean useAnimation;
    /**
     * Each new request increments its id, and onCommentsLoaded drops a response whose id is older.
     * moreRequestId is for the main list, topRequestId for friend paging, bottomRequestId for hot
     * paging.
     */
    protected int moreRequestId;
    protected int topRequestId;
    protected int bottomRequestId;
    protected boolean commentPending;
    protected LifecycleHelper lifecycleHelper;
    /**
     * Held weakly so the delayed dismiss does not keep the hint dialog alive.
     */
    WeakReference<Dialog> hintDialogRef;
    final Runnable dismissHintRunnable;
    protected final WeakHandler handler;
    /**
     * Set when AccountHelper handles an activity result; onResume clears it.
     */
    private boolean pendingResult;
    private String gdExtJson;
    private boolean logMoreComment;

    public CommentActivity() {
        this.fromFakeIntent = false;
        this.commentMode = CommentMode.TRIPLE_SECTION;
        this.isCommentBanned = false;
        this.hasCachedComments = false;
        this.isFirstResume = true;

        this.lastPosition = -1;
        this.selectedComment = null;
        this.swipeEnabled = false;
        this.useAnimation = false;
        this.moreRequestId = 0;
        this.topRequestId = 0;
        this.bottomRequestId = 0;
        this.commentPending = false;
        this.pendingResult = false;
        this.logMoreComment = true;
        // Dismisses the hint only if the activity is not destroyed and the dialog still exists and
        // is showing. Any exception from the dismiss is swallowed.
        this.dismissHintRunnable = new Runnable() {
            public void run() {
                try {
                    if (!isDestroyed2() && CommentActivity.this.hintDialogRef != null) {
                        Dialog dialog = CommentActivity.this.hintDialogRef.get();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                } catch (Exception ignored) {
                }
            }
        };
        // The activity is the callback, so loader results posted here reach handleMsg.
        this.handler = new WeakHandler(this);
    }

    @Override
    protected int getLayout() {
        // Layout and view ids throughout are looked up by name through ResourcesId.
        return ResourcesId.inst().getId("layout", "jrtt_ss_comment_activity");
    }

    @Override
    protected boolean useSwipe() {
        // During super.init this reflects the use_swipe extra; once init has found an item it sets
        // swipeEnabled to true.
        return this.swipeEnabled;
    }

    /**
     * Subclass hook. The returned factory may be null.
     */
    protected CommentActivity.CommentComponentFactory createCommentFactory() {
        return this.mSdkAppData.getCommentComponentFactory(this);
    }

    @Override
    protected void init() {
        // The swipe and animation extras are read before super.init, so those fields hold the
        // intent values while the base init runs.
        boolean allowImage = true;
        Intent intent = this.getIntent();
        if (intent != null) {
            allowImage = intent.getBooleanExtra("allow_network_image", true);
            this.swipeEnabled = intent.getBooleanExtra("use_swipe", false);
            this.useAnimation = intent.getBooleanExtra("use_anim", false);
        }

        super.init();
        this.commentFactory = this.createCommentFactory();
        this.accountManager = SpipeData.getInstance();
        this.spipeItem = this.accountManager.getCurrentItem();
        // A groupId of -1 means the intent names no item, and the account's current item is kept.
        long groupId = -1L;
        long itemId = 0;
        int aggrType = 0;
        ItemType itemType = ItemType.ARTICLE;
        if (intent != null) {
            this.fromFakeIntent = false;
            groupId = intent.getLongExtra("intent_fake_groupid", -1L);
            itemId = intent.getLongExtra("intent_fake_item_id", 0L);
            aggrType = intent.getIntExtra("intent_fake_aggr_type", 0);
            // ItemType.fromValue may yield null; the check below then skips replacing the item.
            itemType = ItemType.fromValue(intent.getIntExtra("intent_fake_itemtype", 4));
            this.gdExtJson = intent.getStringExtra("gd_ext_json");
            if (intent.getBooleanExtra("use_dual_mode", false)) {
                this.commentMode = CommentMode.DUAL_SECTION;
            }
        }

        // A new item is built only when the intent gives a positive group id that differs from the
        // current item's group id or type. For example, current group 5 with intent group 7 builds
        // an ArticleItem for group 7.
        if (groupId > 0L && (this.spipeItem == null || this.spipeItem.mGroupId != groupId || this.spipeItem.mItemType != itemType) && itemType != null) {
            this.spipeItem = this.mSdkAppData.getSpipeItem(new ArticleItem(groupId, itemId, aggrType), itemType);
        }

        // Without an item the activity finishes, and none of the views or adapter below are set
        // up.
        if (this.spipeItem == null) {
            this.finish();
        } else {
            JSONObject extras = null;
            // Malformed JSON is ignored, and the events are then logged with null extras.
            if (!StringUtils.isEmpty(this.gdExtJson)) {
                try {
                    extras = new JSONObject(this.gdExtJson);
                } catch (Exception ignored) {
                }
            }

            EventLogger.onEventWithExtras(this, "enter_comment", null, this.spipeItem.mGroupId, 0L, extras);
            EventLogger.onEventWithExtras(this, this.getEventTag(), "enter", 0L, 0L, extras);
            this.lifecycleHelper = new LifecycleHelper(this, this);
            this.isFirstResume = true;
            this.isNormalMode = false;
            if (this.commentMode == CommentMode.NORMAL) {
                this.isNormalMode = true;
            }

            this.isLoadingMore = false;
            this.canLoadMore = true;
            // Binding happens before createCommentPoster, so the factory can use the activity when
            // it builds the poster.
            if (this.commentFactory != null) {
                this.commentFactory.bindActivity(this);
                this.commentPoster = this.commentFactory.createCommentPoster(this);
            }

            if (this.commentPoster == null) {
                this.commentPoster = new CommentDialog(this);
            }

            this.commentPoster.setSuccessListener(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The base class's right-side progress bar is reused as the loading indicator.
            this.progressBar = this.mRightProgress;
            this.writeButton = (TextView) this.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_write_comment"));
            this.writeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommentActivity.this.onWriteCommentClick();
                }
            });
            this.setSofaClickListener(this.sofaView);
            // The ids 1, 2 and 3 given here are the ones menuListener switches on.
            this.diggAction = new QuickAction(1, this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg")), null);
            this.buryAction = new QuickAction(2, this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury")), null);
            this.repostAction = new QuickAction(3, this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_repost")), null);
            this.menuListener = new QuickActionPopup.OnActionSelectedListener() {
                public void onActionSelected(QuickActionPopup popup, int index, int id) {
                    if (id == 1) {
                        CommentActivity.this.onDiggOrBuryMenu(true);
                    } else if (id == 2) {
                        CommentActivity.this.onDiggOrBuryMenu(false);
                    } else if (id == 3) {
                        CommentActivity.this.onRepostMenu();
                    }

                }
            };
            // Swipe is enabled whatever the use_swipe extra said.
            this.swipeEnabled = true;
            this.commentState = new CommentStatus(this.spipeItem.mGroupId);
            this.hasCachedComments = false;
            // A cached status restores the ban flag, the total and all three lists, and marks the
            // cache as present.
            CommentStatus cacheState = this.mSdkAppData.getCachedCommentStatus(this.spipeItem);
            if (cacheState != null) {
                if (Logger.isDebug()) {
                    Logger.debug("CommentActivity", "get cached comments: " + this.spipeItem.mGroupId);
                }

                // The cached status stores the ban in its commentBanned field.
                this.isCommentBanned = cacheState.commentBanned;
                this.hasCachedComments = true;
                this.commentState.totalCount = cacheState.totalCount;
                this.updateSection(this.commentState.friendComments, cacheState.friendComments);
                this.updateSection(this.commentState.hotComments, cacheState.hotComments);
                this.updateSection(this.commentState.recentComments, cacheState.recentComments);
            }

            // The item's own ban flag can only switch the ban on here, never off.
            if (this.spipeItem.mBanComment) {
                this.isCommentBanned = true;
            }

            // A negative totalCount means unknown, so the item's own count is used.
            if (this.commentState.totalCount < 0) {
                this.commentState.totalCount = this.spipeItem.mCommentCount;
            }

            // Normal mode pages the hot list; the other modes page the recent list.
            this.commentSection = this.isNormalMode ? this.commentState.hotComments : this.commentState.recentComments;
            if (this.commentFactory != null) {
                this.commentAdapter = this.commentFactory.createCommentAdapter(this, this.commentMode, this);
            } else {
                this.commentAdapter = new CommentAdapter(this, null, this.commentMode);
            }

            this.commentAdapter.setLoadMoreListener(this);
            this.commentAdapter.setItem(this.spipeItem);
            this.listView = (ListView) this.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_list"));
            // The footer is inflated against the list for layout params but not attached. It is
            // added as a non-selectable footer, so item clicks never report it.
            View footerView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_ss_new_comment_footer"), this.listView, false);
            View footerViewContainer = footerView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_footer_content"));
            this.footerHolder = new CommentActivity.CommentFooterHolder(footerViewContainer);
            this.footerText = (TextView) footerView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_more"));
            this.listView.addFooterView(footerView, null, false);
            // Subclass hook, called after the footer exists and before the adapter receives its
            // lists.
            this.onSectionsReady();
            // In NORMAL mode commentSection is the hot list, so the hot items go into the
            // adapter's recent slot.
            this.commentAdapter.setRecentComments(this.commentSection.items);
            if (this.commentMode != CommentMode.NORMAL) {
                this.commentAdapter.setHotComments(this.commentState.hotComments.items);
            }

            if (this.commentMode == CommentMode.TRIPLE_SECTION) {
                this.commentAdapter.setFriendComments(this.commentState.friendComments.items);
            }

            // Pushes the initial has-more and loading state of the friend and hot sections with no
            // errors.
            this.updateSectionCounts(0, 0);
            if (this.commentState.totalCount > 0) {
                this.commentAdapter.setTotalCount(this.commentState.totalCount);
            }

            this.commentAdapter.setImageLoadEnabled(allowImage);
            this.registerLifeCycleMonitor(this.commentAdapter);
            this.commentAdapter.setListView(this.listView);
            this.listView.setAdapter(this.commentAdapter);
            this.listView.setRecyclerListener(this.commentAdapter);
            // Registers for delete notifications; onDestroy unregisters.
            CommentManager.getInstance(this).commentListeners.add(this);
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView scrollView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (CommentActivity.this.spipeItem != null) {
                        if (!CommentActivity.this.isLoadingMore) {
                            if (CommentActivity.this.commentState != null) {
                                if (CommentActivity.this.canLoadMore) {
                                    // Pages when the last row is visible and the section has more
                                    // and a network is available. For example, first 5 plus
                                    // visible 10 reaches total 15. totalItemCount includes the
                                    // footer.
                                    if (firstVisibleItem + visibleItemCount >= totalItemCount && CommentActivity.this.commentSection.hasMore && NetworkUtils.isNetworkAvailable(CommentActivity.this)) {
                                        CommentActivity.this.loadMoreComments();
                                    }

                                }
                            }
                        }
                    }
                }
            });
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Header rows are subtracted so the position indexes the adapter.
                    position -= CommentActivity.this.listView.getHeaderViewsCount();
                    CommentActivity.this.showCommentMenu(view, position);
                }
            });
            this.footerHolder.hide();
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.GONE);
            }

            // Triple-section mode without a cache runs the combined first load; with a cache it
            // loads nothing and only shows the empty view if all three lists are empty. Other
            // modes load only when the section is empty and the total is not known to be zero. For
            // example, a total of 12 with an empty cached list triggers a load.
            if (this.commentMode == CommentMode.TRIPLE_SECTION) {
                if (!this.hasCachedComments) {
                    this.loadMoreComments();
                } else if (this.commentState.friendComments.items.isEmpty() && this.commentState.hotComments.items.isEmpty() && this.commentState.recentComments.items.isEmpty() && this.emptyView != null) {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            } else if (this.commentSection.items.isEmpty()) {
                if (this.commentState.totalCount == 0) {
                    if (this.emptyView != null) {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.loadMoreComments();
                }
            }

            this.refreshWriteButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean inited = this.fromFakeIntent && this.isFirstResume;
        if (this.isFirstResume) {
            this.isFirstResume = false;
            ArticleSettings settings = ArticleSettings.getInstance();
            // The usage hint is shown once and dismissed automatically after a delay
            if (!settings.isCommentHintShown()) {
                settings.setCommentHintShown(true);
                Dialog dialog = new Dialog(this, ResourcesId.inst().getId("style", "jrtt_slide_hint_dialog"));
                dialog.setContentView(ResourcesId.inst().getId("layout", "jrtt_comment_hint"));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
                this.hintDialogRef = new WeakReference<>(dialog);
                this.handler.postDelayed(this.dismissHintRunnable, 8000L);
            }
        }

        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.onResume();
        }

        this.pendingResult = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.onPause();
        }

    }

    @Override
    protected int getThemeMode() {
        // Day/night theming is on only when mSdkAppData.isDayMode() returns true.
        return this.mSdkAppData.isDayMode() ? THEME_MODE_DAYNIGHT : THEME_MODE_NONE;
    }

    @Override
    protected int getDayBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg");
    }

    @Override
    protected int getNightBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg_night");
    }

    @Override
    protected void onDayNightThemeChanged() {
        super.onDayNightThemeChanged();
        // Only in day-night mode: the factory styles the footer first, then the footer color is
        // set here, so that color wins.
        if (this.mThemeMode == THEME_MODE_DAYNIGHT) {
            if (this.commentFactory != null) {
                this.commentFactory.applyNightMode(this.mIsNightMode, this.footerText);
            }

            int textColor = this.mIsNightMode ? ResourcesId.inst().getId("color", "jrtt_list_footer_text_night") : ResourcesId.inst().getId("color", "jrtt_list_footer_text");
            if (this.footerText != null) {
                this.footerText.setTextColor(this.getResources().getColor(textColor));
            }

            this.commentAdapter.notifyDataSetChanged();
        }
    }

    public void toggleNightMode() {
        if (this.isActive()) {
            // Flips the stored night setting and re-applies the theme, only while the activity is
            // active.
            boolean nightMode = this.mSdkAppData.isNightMode();
            this.mSdkAppData.setNightMode(!nightMode);
            this.tryRefreshTheme();
        }
    }

    protected void refreshWriteButton() {
        // A banned item disables the button and shows the ban hint instead of the write hint.
        this.writeButton.setEnabled(!this.isCommentBanned);
        if (this.isCommentBanned) {
            this.writeButton.setText(ResourcesId.inst().getId("string", "jrtt_ss_ban_comment_hint"));
        } else {
            this.writeButton.setText(ResourcesId.inst().getId("string", "jrtt_ss_write_comment_hint"));
        }

    }

    /**
     * Ignores calls once destroyed, without an item, or for a null item or one with empty text.
     */
    public void addNewComment(CommentItem item) {
        if (!this.isDestroyed2()) {
            if (this.spipeItem != null) {
                if (item != null) {
                    if (!StringUtils.isEmpty(item.text)) {
                        if (this.emptyView != null) {
                            this.emptyView.setVisibility(View.GONE);
                        }
                        // New comments go to the head of recentComments, and in normal mode also
                        // hotComments, so the item lands in whichever list commentSection points at.
                        this.commentState.recentComments.items.add(0, item);
                        if (this.commentMode == CommentMode.NORMAL) {
                            this.commentState.hotComments.items.add(0, item);
                        }

                        // The total only rises to the section size and is not otherwise
                        // incremented. For example, a total of 3 with 4 items after the insert
                        // becomes 4.
                        if (this.commentState.totalCount < this.commentSection.items.size()) {
                            this.commentState.totalCount = this.commentSection.items.size();
                            this.spipeItem.mCommentCount = this.commentState.totalCount;
                        }

                        // Outside normal mode the adapter is refreshed. In normal mode, an
                        // in-flight page is abandoned instead: bumping moreRequestId makes its
                        // response stale and clears the loading flag.
                        if (!this.isNormalMode) {
                            this.commentAdapter.notifyDataSetChanged();
                        } else if (this.isLoadingMore) {
                            ++this.moreRequestId;
                            this.isLoadingMore = false;
                        }

                        // Jumps to the top so the new comment is visible, except in triple-section
                        // mode.
                        if (this.commentMode != CommentMode.TRIPLE_SECTION) {
                            this.listView.setSelection(0);
                        }

                    }
                }
            }
        }
    }

    /**
     * CommentManager's answer to a delete names the deleted comment: it leaves every list it is in
     * (a comment can be both hot and recent) and the total drops by one.
     */
    public void onEntryDeleted(long commentId) {
        int removed = 0;
        while (this.commentState.containsId(commentId)) {
            removed++;
        }
        if (removed > 0) {
            // The total is floored at zero, so a total of 0 stays 0.
            this.commentState.totalCount = Math.max(0, this.commentState.totalCount - 1);
            this.spipeItem.mCommentCount = this.commentState.totalCount;
            this.commentAdapter.setTotalCount(this.commentState.totalCount);
            this.commentAdapter.notifyDataSetChanged();
        }
    }

    /** Only CommentManager.removeEntries asks, for entries that hold comments; a page holds none. */
    public void collectCommentIds(long entryId, Set<Long> deleteIds) {
    }

    @Override
    protected void onDestroy() {
        // The hint callback is removed and the delete listener unregistered before the base
        // teardown.
        this.handler.removeCallbacks(this.dismissHintRunnable);
        CommentManager.getInstance(this).commentListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 12, once the user is logged in and the poster is not already showing,
        // the poster opens as a repost of selectedComment if one is set, or as a plain comment.
        // The selection is then cleared.
        if (requestCode == 12) {
            if (this.spipeItem == null) {
                return;
            }

            if (this.accountManager.isLoggedIn() && !this.commentPoster.isShowing()) {
                String repost = null;
                long replyTo = 0L;
                if (this.selectedComment != null) {
                    repost = this.selectedComment.buildRepostText(this.accountManager);
                    replyTo = this.selectedComment.groupId;
                }

                this.commentPoster.show(this.spipeItem, repost, replyTo);
                this.selectedComment = null;
            }
        } else if (AccountHelper.handleActivityResult(requestCode, resultCode, data)) {
            this.pendingResult = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void onWriteCommentClick() {
        // The selection is cleared first, so the poster opens as a plain comment rather than a
        // repost.
        this.selectedComment = null;
        if (this.spipeItem == null) {
            return;
        }

        if (this.isCommentBanned) {
            return;
        }

        EventLogger.onEventSimple(this, "xiangping", "write_comment");
        // When not logged in, nothing opens here.
        if (this.accountManager.isLoggedIn()) {
            this.commentPoster.show(this.spipeItem, null, 0L);
        }
    }

    public void onPopIconClick(CommentItem item, View view, int position) {
    }

    /**
     * Triple-section paging of the top (friend) or bottom (hot) section. It does nothing until the
     * combined first load has cached comments, when the section is empty, or while that section
     * already has a request in flight (flags[0] for top, flags[1] for bottom).
     */
    public void onLoadMoreRequested(boolean isTopComment) {
        if (!this.isDestroyed2()) {
            if (this.commentMode == CommentMode.TRIPLE_SECTION) {
                if (this.hasCachedComments) {
                    int topErrorCode = 0;
                    int bottomErrorCode = 0;
                    if (isTopComment) {
                        if (this.commentState.friendComments.items.isEmpty()) {
                            return;
                        }

                        if (this.commentState.flags[0]) {
                            return;
                        }
                    } else {
                        if (this.commentState.hotComments.items.isEmpty()) {
                            return;
                        }

                        if (this.commentState.flags[1]) {
                            return;
                        }
                    }

                    // Without a network, the section gets error code 12 in the adapter and no
                    // request is made.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        if (isTopComment) {
                            topErrorCode = 12;
                        } else {
                            bottomErrorCode = 12;
                        }
                    } else {
                        // 20 comments per page.
                        int pageCount = 20;
                        int requestId;
                        int offset;
                        int loadType;
                        if (isTopComment) {
                            ++this.topRequestId;
                            this.commentState.flags[0] = true;
                            requestId = this.topRequestId;
                            // Paging continues from the section's offset, 20 items at a time.
                            offset = this.commentState.friendComments.offset;
                            // onCommentsLoaded routes sortType 3 to the friend section and
                            // sortType 1 to the hot section by these values.
                            loadType = 3;
                        } else {
                            ++this.bottomRequestId;
                            this.commentState.flags[1] = true;
                            requestId = this.bottomRequestId;
                            offset = this.commentState.hotComments.offset;
                            loadType = 1;
                        }

                        // The request's last argument is true only in triple-section mode.
                        CommentLoadRequest request = new CommentLoadRequest(requestId, this.spipeItem, loadType, offset, pageCount, 0L, this.commentMode == CommentMode.TRIPLE_SECTION);
                        (new CommentLoader(this, this.handler, request)).start();
                    }

                    // Runs on both paths, so the adapter shows either the new in-flight flag or
                    // the error code.
                    this.updateSectionCounts(topErrorCode, bottomErrorCode);
                    this.commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pushes each section's has-more state, in-flight flag and error code to the adapter. Callers
     * pass 0 when there is no error.
     */
    void updateSectionCounts(int likeErrorCode, int replyErrorCode) {
        boolean loadingTopComment = this.commentState.flags[0];
        boolean loadingBottomComment = this.commentState.flags[1];
        // The friend section is the top one and the hot section the bottom one.
        this.commentAdapter.setLoadingState(this.commentState.friendComments.hasMore, loadingTopComment, likeErrorCode, this.commentState.hotComments.hasMore, loadingBottomComment, replyErrorCode);
    }

    protected void setLogMoreComment(boolean log) {
        this.logMoreComment = log;
    }

    /**
     * Does nothing while a main-list load is in flight; the footer's retry relies on this too.
     */
    protected void loadMoreComments() {
        if (!this.isLoadingMore) {
            this.isLoadingMore = true;
            // The progress bar is hidden rather than shown; the footer shows the loading state.
            this.progressBar.setVisibility(View.GONE);
            if (this.logMoreComment) {
                EventLogger.onEventSimple(this, "xiangping", "more_comment");
            }

            this.footerHolder.showLoading();
            int pageCount = 20;
            int commentOffset = this.commentSection.offset;
            long topCommentId = 0L;
            ++this.moreRequestId;
            // A top comment id is sent only for the first page, at offset 0.
            if (commentOffset == 0 && this.spipeItem != null) {
                topCommentId = this.spipeItem.getTopCommentId();
            }

            int loadType;
            // The type is 1 or 2 in NORMAL mode depending on isNormalMode, -1 in DUAL_SECTION
            // mode, and in triple-section mode 2 after the combined load or -2 for the combined
            // first load.
            if (this.commentMode == CommentMode.NORMAL) {
                loadType = this.isNormalMode ? 1 : 2;
            } else if (this.commentMode == CommentMode.DUAL_SECTION) {
                loadType = -1;
            } else if (this.hasCachedComments) {
                loadType = 2;
            } else {
                // First load in triple-section mode fetches all sections at once
                loadType = -2;
                // The combined first load starts from offset 0 whatever the section offset says.
                commentOffset = 0;
            }

            CommentLoadRequest request = new CommentLoadRequest(this.moreRequestId, this.spipeItem, loadType, commentOffset, pageCount, topCommentId, this.commentMode == CommentMode.TRIPLE_SECTION);
            (new CommentLoader(this, this.handler, request)).start();
        }
    }

    public void handleMsg(Message msg) {
        // Results that arrive after the views are no longer valid are dropped.
        if (this.isViewValid()) {
            boolean success = false;
            switch (msg.what) {
                // 1003 falls through to 1004 with success set, so both codes reach
                // onCommentsLoaded and only the flag differs.
                case 1003:
                    success = true;
                case 1004:
                    if (msg.obj instanceof CommentLoadRequest) {
                        this.onCommentsLoaded(success, (CommentLoadRequest) msg.obj);
                    }

                    return;
                default:
            }
        }
    }

    /**
     * Replaces target's contents with source's; target is the list being written. A null source
     * empties target and disables it. Afterwards offset is at least the item count, and an empty
     * list never has more.
     */
    void updateSection(CommentList target, CommentList source) {
        target.items.clear();
        if (source != null) {
            target.items.addAll(source.items);
            target.hasMore = source.hasMore;
            target.offset = source.offset;
        }

        // For example, a source with 10 items and offset 0 leaves target.offset at 10.
        if (target.offset < target.items.size()) {
            target.offset = target.items.size();
        }

        if (target.items.isEmpty()) {
            target.hasMore = false;
        }

    }

    /**
     * Only the items AppUtil.mergeUniqueItems returns are appended, and a page that yields none
     * stops further loading. offset still grows by the requested page size, not by the number
     * added: offset 20 with page size 20 becomes 40 even if only 5 new items came back, so the next
     * offset skips the whole page.
     */
    void appendSection(CommentList target, CommentList source, int count) {
        List<CommentItem> uniqueItems = AppUtil.mergeUniqueItems(target.items, source.items);
        if (!uniqueItems.isEmpty()) {
            target.items.addAll(uniqueItems);
            target.hasMore = source.hasMore;
        } else {
            target.hasMore = false;
        }

        // The offset grows by the page size even when the page is dropped.
        target.offset += count;
    }

    public void onCommentsLoaded(boolean success, CommentLoadRequest request) {
        if (this.spipeItem != null) {
            if (request != null) {
                // Responses from outdated requests are ignored
                if (this.commentMode == CommentMode.TRIPLE_SECTION && request.sortType == 3) {
                    if (this.topRequestId != request.requestId) {
                        return;
                    }

                    this.commentState.flags[0] = false;
                } else if (this.commentMode == CommentMode.TRIPLE_SECTION && request.sortType == 1) {
                    if (this.bottomRequestId != request.requestId) {
                        return;
                    }

                    this.commentState.flags[1] = false;
                } else {
                    if (this.moreRequestId != request.requestId) {
                        return;
                    }

                    this.isLoadingMore = false;
                }

                this.progressBar.setVisibility(View.GONE);
                if (!success) {
                    // A failed main-list load shows a footer error chosen by error code (12, 14
                    // and 15 each have their own view; others get the generic one). A failed
                    // section page instead hands its code to the adapter for that section.
                    if (this.commentMode != CommentMode.TRIPLE_SECTION || request.sortType != 3 && request.sortType != 1) {
                        this.footerHolder.hide();
                        switch (request.errorCode) {
                            case 12:
                                this.footerHolder.showNetworkError();
                                break;
                            case 14:
                                this.footerHolder.showNetworkTimeout();
                                break;
                            case 15:
                                this.footerHolder.showNoConnection();
                                break;
                            default:
                                this.footerHolder.showUnknownError();
                        }

                    } else {
                        int error = 0;
                        int errorBottom = 0;
                        if (request.sortType == 3) {
                            error = request.errorCode;
                        } else {
                            errorBottom = request.errorCode;
                        }

                        this.updateSectionCounts(error, errorBottom);
                        this.commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A response can switch the ban on but never off.
                    if (request.banComment) {
                        this.isCommentBanned = request.banComment;
                    }

                    if (this.isCommentBanned && this.spipeItem != null) {
                        this.spipeItem.mBanComment = true;
                    }

                    this.refreshWriteButton();
                    // init reads commentState.commentBanned back from the cached status into
                    // isCommentBanned.
                    this.commentState.commentBanned = this.isCommentBanned;
                    this.commentAdapter.setHidden(request.detailNoComment);
                    boolean needRefresh = true;
                    // In triple-section mode, sortType -2 replaces all three lists, while 3 and 1
                    // append to one section. Any other type, such as the cached main load with
                    // type 2, falls through to the main-list path below.
                    if (this.commentMode == CommentMode.TRIPLE_SECTION) {
                        needRefresh = false;
                        if (request.sortType == -2) {
                            this.updateSection(this.commentState.friendComments, request.friendComments);
                            this.updateSection(this.commentState.hotComments, request.hotComments);
                            this.updateSection(this.commentState.recentComments, request.recentComments);
                            // A negative totalCount leaves the known total untouched. Otherwise
                            // the total is raised to at least the number of recent items.
                            if (request.totalNumber >= 0) {
                                this.commentState.totalCount = request.totalNumber;
                                if (this.commentState.totalCount < this.commentState.recentComments.items.size()) {
                                    this.commentState.totalCount = this.commentState.recentComments.items.size();
                                }

                                if (this.spipeItem != null) {
                                    this.spipeItem.mCommentCount = this.commentState.totalCount;
                                }
                            }

                            this.hasCachedComments = true;
                            // The footer follows commentSection, which is the recent list in
                            // triple-section mode.
                            if (this.commentSection.hasMore) {
                                this.footerHolder.showMore();
                            } else {
                                this.footerHolder.hide();
                                if (this.commentState.friendComments.items.isEmpty() && this.commentState.hotComments.items.isEmpty() && this.commentState.recentComments.items.isEmpty() && this.emptyView != null) {
                                    this.emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (request.sortType == 3) {
                            this.appendSection(this.commentState.friendComments, request.friendComments, request.count);
                        } else if (request.sortType == 1) {
                            this.appendSection(this.commentState.hotComments, request.hotComments, request.count);
                        } else {
                            needRefresh = true;
                        }
                    }

                    if (!needRefresh) {
                        this.updateSectionCounts(0, 0);
                        this.commentAdapter.notifyDataSetChanged();
                    } else {
                        this.footerHolder.hide();
                        // The first successful load stamps the status once; later loads keep that
                        // time.
                        if (this.commentState.timestamp <= 0L) {
                            this.commentState.timestamp = System.currentTimeMillis();
                        }

                        // For example, request offset 20 with count 20 sets the next offset to 40,
                        // however many items survive the merge.
                        this.commentSection.offset = request.offset + request.count;
                        // The section size before merging; an empty page falls back to it as the
                        // total.
                        int oldTotalCount = this.commentSection.items.size();
                        CommentList list;
                        // A sortType 1 response carries its page in hotComments; every other type
                        // reads recentComments.
                        if (request.sortType == 1) {
                            list = request.hotComments;
                        } else {
                            list = request.recentComments;
                        }

                        if (list != null && !list.items.isEmpty()) {
                            // In dual-section mode the first page also carries the hot items,
                            // which replace hotComments. Later pages leave it alone.
                            if (this.commentMode == CommentMode.DUAL_SECTION && request.offset == 0 && request.hotComments != null && !request.hotComments.items.isEmpty()) {
                                this.updateSection(this.commentState.hotComments, request.hotComments);
                            }

                            // Only items mergeUniqueItems returns are appended.
                            List<CommentItem> uniqueItems = AppUtil.mergeUniqueItems(this.commentSection.items, list.items);
                            this.commentSection.items.addAll(uniqueItems);
                            int validCount = this.commentSection.items.size();
                            this.commentSection.hasMore = list.hasMore;
                            int total;
                            // The server total wins only when it exceeds what is held. For
                            // example, a server total of 50 with 40 held keeps 50 and the server's
                            // has-more flag. A server total of 30 with 40 held uses 40 and stops
                            // paging.
                            if (request.totalNumber > validCount) {
                                total = request.totalNumber;
                            } else {
                                this.commentSection.hasMore = false;
                                total = validCount;
                            }

                            this.commentAdapter.setTotalCount(total);
                            this.commentState.totalCount = total;
                            this.spipeItem.mCommentCount = total;
                            if (this.commentSection.hasMore) {
                                this.footerHolder.showMore();
                            }

                            this.commentAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page stops paging and resets the totals to the number held
                            // before the request.
                            this.spipeItem.mCommentCount = oldTotalCount;
                            this.commentSection.hasMore = false;
                            this.commentState.totalCount = oldTotalCount;
                            if (this.commentState.friendComments.items.isEmpty() && this.commentState.hotComments.items.isEmpty() && this.commentState.recentComments.items.isEmpty() && this.emptyView != null) {
                                this.emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            }
        }
    }

    protected void onDiggOrBuryMenu(boolean digg) {
        if (this.selectedComment != null) {
            if (digg) {
                this.logEvent("digg_menu");
            } else {
                this.logEvent("bury_menu");
            }

            // The selection is cleared before acting, so a second call does nothing.
            CommentItem item = this.selectedComment;
            this.selectedComment = null;
            // Digg refreshes the item's row through refreshCommentItem; bury calls diggOrBury with
            // false and redraws the whole list.
            if (digg) {
                this.commentAdapter.refreshCommentItem(item, this.listView);
            } else {
                this.commentAdapter.diggOrBury(item, digg);
                this.commentAdapter.notifyDataSetChanged();
            }

        }
    }

    protected void onRepostMenu() {
        if (this.selectedComment != null) {
            if (this.spipeItem == null) {
                return;
            }

            this.logEvent("repost_menu");
            CommentItem item = this.selectedComment;
            // When not logged in, selectedComment stays set.
            if (this.accountManager.isLoggedIn()) {
                String repost = item.buildRepostText(this.accountManager);
                this.commentPoster.show(this.spipeItem, repost, item.groupId);
                this.selectedComment = null;
            }

        }
    }

    void showCommentMenu(View anchor, int position) {
        if (this.commentAdapter != null) {
            // Positions outside the adapter, such as the negative ones left after subtracting
            // headers, are ignored.
            if (position >= 0) {
                if (position < this.commentAdapter.getCount()) {
                    this.mSdkAppData.setCommentClicked(this, true);
                    CommentItem comment = this.commentAdapter.getComment(position);
                    if (comment != null) {
                        this.logEvent("click_comment");
                        this.selectedComment = comment;
                        String diggLabel, buryLabel;
                        // A comment the user already digged or buried gets the "exist" label for
                        // that action.
                        if (comment.userDigg) {
                            diggLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg_exist"));
                            buryLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury"));
                        } else if (comment.userBury) {
                            diggLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg"));
                            buryLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury_exist"));
                        } else {
                            diggLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_digg"));
                            buryLabel = this.getString(ResourcesId.inst().getId("string", "jrtt_ss_action_bury"));
                        }

                        // The labels are used as format strings with the digg or bury count as the
                        // argument. For example, a diggCount of 7 fills in 7.
                        this.diggAction.setText(String.format(diggLabel, new Object[]{Integer.valueOf(comment.diggCount)}));
                        this.buryAction.setText(String.format(buryLabel, new Object[]{Integer.valueOf(comment.buryCount)}));
                        QuickActionPopup menu = new QuickActionPopup(this);
                        menu.addAction(this.diggAction);
                        menu.addAction(this.buryAction);
                        // Repost is offered only when commenting is not banned.
                        if (!this.isCommentBanned) {
                            menu.addAction(this.repostAction);
                        }

                        menu.setListener(this.menuListener);
                        menu.show(anchor);
                    }
                }
            }
        }
    }

    @Override
    protected void onBackBtnClick() {
        this.logEvent("back_button");
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The state saved here is what init's getCachedCommentStatus returns for this item the
        // next time.
        this.mSdkAppData.saveCommentStatus(this.spipeItem, this.commentState);
        if (!this.isFinishing()) {
            Intent intent = null;
            // When this is the task's only activity, the app's root intent is started after
            // finishing, so going back lands in the app.
            if (this.isTaskRoot()) {
                intent = IntentUtils.getRootIntent(this, this.getPackageName());
            }

            this.finish();
            if (intent != null) {
                this.startActivity(intent);
            } else if (this.useAnimation || this.swipeEnabled) {
                this.overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_left"),
                        ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
            }
        }
    }

    public void showToast(int iconId, int textId) {
        this.showCustomToast(iconId, this.getString(textId));
    }

    public LoadStatusView getFooterHolder() {
        return this.footerHolder;
    }

    public void setSofaClickListener(View sofaView) {
        if (sofaView == null) {
            return;
        }

        sofaView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommentActivity.this.onWriteCommentClick();
            }
        });
    }

    /**
     * Empty hook for subclasses; init calls it once the footer exists.
     */
    public void onSectionsReady() {
    }

    private class CommentFooterHolder extends LoadStatusView {
        public CommentFooterHolder(View view) {
            super(view);
        }

        @Override
        protected void onRetry() {
            // Retry restarts the main-list load; loadMoreComments ignores it while a load is in
            // flight.
            CommentActivity.this.loadMoreComments();
        }
    }
}
