/*
 * Binds an article's comment list for a detail screen on top of CommentAdapter. Comment rows get
 * night-aware colors and drawables, a clamped font size, a delete button and the current account's
 * name and avatar on the user's own comments, and click handlers. Section and footer rows are
 * themed in the same way. visibilityCache maps each comment id to its last known expanded state:
 * binding seeds it, updateVisibilityStates flips it and starts or ends impressions, and recycling
 * a row drops it. The constructor registers themeListener with AppData, and onDestroy is what
 * removes it.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentMode;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.post.ItemWrapper;
import com.ss.android.sdk.minusscreen.detail.helper.DetailActionHelper.ItemProvider;
import com.ss.android.sdk.minusscreen.detail.ui.view.EllipsisTextView;

import java.util.HashMap;

public class ArticleCommentAdapter extends CommentAdapter {
    /**
     * Filter put on the avatar when the holder is in night mode; it is cleared otherwise.
     */
    final ColorFilter highlightFilter;
    AppData themeManager;
    Article article;
    /**
     * Top padding in pixels for every section header after the first, resolved once in the
     * constructor.
     */
    int sectionTopPadding = 0;
    /**
     * While false, onBindSectionHolder leaves section padding untouched.
     */
    boolean paddingEnabled = false;
    /**
     * Must be true, along with mVisible, before shouldRecordImpression reports a row as shown.
     */
    public boolean commentsEnabled = false;

    /**
     * Receives delete and comment-count clicks; it is null unless a listener is passed in or the
     * context implements the interface.
     */
    protected CommentActionListener actionListener;

    /**
     * Scratch buffer of x and y reused by playDiggAnimation, so no array is created for each
     * animation.
     */
    private final int[] location = new int[2];
    /**
     * Keyed by comment id as a string; the value is whether the row was last seen as expanded,
     * meaning at or above the section top.
     */
    public HashMap<String, Boolean> visibilityCache = new HashMap<>();
    private SpipeData accountManager = SpipeData.getInstance();

    public interface CommentActionListener {
        void onDeleteClick(CommentItem item);

        void onCommentCountClick(CommentItem item);
    }

    /**
     * Assigns the explicit listener after the delegated constructor runs, so it replaces a context
     * that also implements CommentActionListener.
     */
    public ArticleCommentAdapter(Context context, CommentMode mode,
                                 OnPopIconClickListener popIconListener, CommentActionListener listener) {
        this(context, mode, popIconListener);
        actionListener = listener;
    }

    public ArticleCommentAdapter(Context context, CommentMode mode,
                                 OnPopIconClickListener popIconListener) {
        // Marks the adapter as already loaded and then looks up the section padding dimension by
        // resource name.
        super(context, null, mode, false, popIconListener);
        highlightFilter = AppData.getNightColorFilter();
        themeManager = AppData.getInstance();
        mHasLoaded = true;
        sectionTopPadding = context.getResources()
                .getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_comment_section_top_padding"));
        visibilityCache = new HashMap<>();

        // Falls back to the hosting context as the listener when it implements the interface.
        if (context instanceof CommentActionListener) {
            actionListener = (CommentActionListener) context;
        }
        // Every constructor registers here, so onDestroy must run to unregister.
        themeManager.addChangeListener(themeListener);
        themeManager.isEssayCommentDetailEnabled();
        collapsed = true;
    }

    /**
     * Set in the constructor; while true the reply button stays hidden, content is not
     * line-limited, and itemClickListener ignores clicks.
     */
    private boolean collapsed;
    public void setPaddingEnabled(boolean e) {
        paddingEnabled = e;
    }


    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public int getAvatarDrawableId() {
        return ResourcesId.inst().getId("drawable", "jrtt_use_comment");
    }

    @Override
    protected boolean useInlineDigg() {
        return false;
    }

    @Override
    protected void bindCommentHolder(CommentHolder holder) {
        super.bindCommentHolder(holder);

        boolean night = themeManager.isNightMode();
        Resources res = mContext.getResources();

        // Uses the holder's own night flag rather than the theme manager's one read above.
        holder.mAvatar.setColorFilter(holder.mNightMode ? highlightFilter : null);
        if (holder.mExtraText1 != null) {
            holder.mExtraText1.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), night)));
            holder.mExtraText1.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_btn"), night), 0, 0, 0);
        }
        if (holder.mDiggLayout != null) {
            holder.mDiggCount
                    .setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_digg_btn"), night), 0, 0, 0);
            holder.mDiggCount.setTextColor(res
                    .getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), night)));
            holder.mDiggAnim.setTextColor(res
                    .getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), night)));
        }
        if (holder.mExtraText2 != null) {
            holder.mExtraText2.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst()
                    .getId("color", "jrtt_detailactivity_comment_delete_text_color"), night)));
        }
        if (holder.mDivider != null) {
            holder.mDivider.setBackgroundColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), night)));
        }
        ViewUtils.setBackgroundResource(holder.mMarkView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_profile_follow_vyellow"), night));
        ViewUtils.setBackgroundResource(holder.mRootView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), night));

        if (holder.mReplyText != null) {
            holder.mReplyText.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_update_comment_more_text_selector"), night)));
        }
    }

    @Override
    protected void onBindCommentHolder(int position, final View view, CommentHolder holder) {
        int textSizeIndex = themeManager.getFontSizePref();
        // The preference indexes TEXT_SIZE_LEVELS_3, so anything outside 0 to 3 falls back to 0;
        // for example a stored 5 gives index 0.
        if (textSizeIndex < 0 || textSizeIndex > 3) {
            textSizeIndex = 0;
        }
        final CommentItem comment = holder.mComment;
        if (holder.mExtraText1 != null) {
            holder.mExtraText1 = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_count"));
            holder.mExtraText1.setText(String.valueOf(holder.mComment.commentCount));
            holder.mExtraText1.setVisibility(View.GONE);
            holder.mExtraText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in viewer with a block relation to the author gets a toast instead
                    // of the listener call; the tip stays 0 if neither the blocking nor the
                    // blocked flag is set.
                    if (accountManager != null && accountManager.isLoggedIn() && comment != null && comment.hasBlockRelation()) {
                        int tipResId = 0;
                        if (comment.userInfo.isBlocking()) {
                            tipResId = ResourcesId.inst().getId("string", "jrtt_user_toast_has_blocking");
                        } else if (comment.userInfo.isBlocked()) {
                            tipResId = ResourcesId.inst().getId("string", "jrtt_user_toast_has_blocked");
                        }

                        ViewUtils.showToast(mContext, tipResId);
                        return;
                    }
                    if (comment.commentCount > 0 && mHidden) {
                    }
                    if (actionListener != null)
                        actionListener.onCommentCountClick(comment);
                }
            });
        }
        // The reply button is looked up once per holder; later binds reuse the cached view.
        if (holder.mReplyText == null) {
            holder.mReplyText = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_btn_view_all"));
            if (collapsed) {
                ViewUtils.setVisibility(holder.mReplyText, View.GONE);
                // When collapsed the full text is shown, so no "view all" button is needed.
                holder.mContent.setMaxLines(Integer.MAX_VALUE);
            } else {
                holder.mReplyText.setOnClickListener(itemClickListener);
                // Otherwise the button's visibility follows the content's ellipsis state through
                // ellipsisListener.
                if (holder.mContent instanceof EllipsisTextView) {
                    ((EllipsisTextView) holder.mContent).setOnEllipsisStatusChangeListener(ellipsisListener);
                }
            }
        }
        holder.mReplyText.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_3[textSizeIndex]);
        holder.mExtraText2 = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_delete"));
        // When the comment belongs to the logged-in user, the name and avatar are replaced with
        // the account's current values.
        if (bindDeleteButton(holder.mExtraText2, comment)) {
            holder.mName.setText(SpipeData.getInstance().getUserName());
            loadAvatar(mAvatarLoader, SpipeData.getInstance().getAvatarUrl(), holder.mAvatar);
        }
        holder.mContent.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_3[textSizeIndex]);

        bindCommentHolder(holder);

        // The impression check doubles as the initial visibility state, and putDefaultState writes
        // it only for comments not yet in the cache.
        boolean isCommentExpanded = shouldRecordImpression(position, holder);
        putDefaultState(holder, isCommentExpanded);

        holder.mContent.setOnClickListener(itemClickListener);
        // ellipsisListener recovers the holder from this tag on the content view.
        holder.mContent.setTag(holder);
        view.setOnClickListener(itemClickListener);
        // Tagging the row with its comment lets itemClickListener find it from the row or from a
        // clicked child.
        view.setTag(ResourcesId.inst().getId("id", "jrtt_detail_activity_comment_item_tag"), comment);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View itemView) {
            if (collapsed) {
                return;
            }
            boolean isBanComment = false;
            if (mContext instanceof ItemProvider) {
                isBanComment = ((ItemProvider) mContext).getItem().mBanComment;
            }
            if (!isBanComment) {
                Object object = itemView.getTag(ResourcesId.inst().getId("id", "jrtt_detail_activity_comment_item_tag"));
                // A click on a child such as the content view carries no comment tag, so the
                // parent row's tag is tried next.
                if (object == null && itemView.getParent() instanceof View) {
                    object = ((View) itemView.getParent()).getTag(ResourcesId
                            .inst().getId("id", "jrtt_detail_activity_comment_item_tag"));
                }
                if (object != null) {
                    if (mHidden) {
                        CommentItem comment = (CommentItem) object;
                        FeedItem feedItem = FeedItem.fromComment(comment);
                        if (feedItem != null && feedItem.group != null && article != null) {
                            feedItem.group.thumbUrl = article.getSharedImageUrl();
                            feedItem.group.title = article.mTitle;
                            ItemWrapper wrapper
                                    = new ItemWrapper<>(feedItem);
                        }

                    }
                }
            }
        }
    };

    private boolean bindDeleteButton(View view, final CommentItem comment) {
        // True only when the view exists, the user is logged in, the comment is non-null and the
        // comment's userId equals the account id.
        boolean isMine = view != null && accountManager.isLoggedIn() &&
                comment != null && accountManager.getUserId() == comment.userId;
        ViewUtils.setVisibility(view, isMine ? View.VISIBLE : View.GONE);
        if (isMine) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (actionListener != null)
                        actionListener.onDeleteClick(comment);
                }
            });
        }
        return isMine;
    }

    @Override
    protected void onBindSectionHolder(int position, View convertView,
                                       SectionHolder holder) {
        if (!paddingEnabled) {
            return;
        }
        // The first section sits flush; for example position 0 gets no padding, while position 2
        // gets sectionTopPadding on top.
        if (position == 0) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, sectionTopPadding, 0, 0);
        }
    }

    @Override
    public void onSectionBound(SectionHolder holder) {
        boolean night = themeManager.isNightMode();
        holder.mTitle.setTextColor(mContext.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text"), night)));
        holder.mAvatar.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon"), night));
    }

    @Override
    protected void onFooterBound(FooterHolder footerHolder) {
        boolean night = themeManager.isNightMode();
        footerHolder.mText.setTextColor(mContext.getResources()
                .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text"), night)));
        footerHolder.mText.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_section_footer_bg"), night));
        ViewUtils.setBackgroundResource(footerHolder.mDivider, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), night));
    }

    @Override
    public boolean shouldRecordImpression(int position, BaseCommentHolder commentHolder) {
        // Both the adapter's visibility flag and commentsEnabled must be set; either false means
        // no impression.
        if (!mVisible || !commentsEnabled) {
            return false;
        }
        return true;
    }

    public boolean isCommentPosition(int position) {
        // View type 0 is treated as a comment row; sections and footers use other types.
        return getItemViewType(position) == 0;
    }

    /**
     * The argument is an index among the list's visible children, not an adapter position; the
     * result is null when there is no list, no child at that index, or no CommentHolder tag.
     */
    public CommentHolder getCommentViewHolder(int visisbleChildIndex) {
        ListView listView = getListView();
        if (listView == null) {
            return null;
        }
        View child = listView.getChildAt(visisbleChildIndex);
        if (child == null) {
            return null;
        }
        Object tag = child.getTag();
        return tag instanceof CommentHolder ? (CommentHolder) tag : null;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        super.onMovedToScrapHeap(view);
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof CommentHolder) {
            // Removing the entry lets a later bind seed a fresh state for that comment; rows
            // without a usable id are skipped.
            String commentKey = getCommentKey((CommentHolder) tag);
            if (StringUtils.isEmpty(commentKey)) {
                return;
            }
            visibilityCache.remove(commentKey);
        }
    }

    @Override
    protected void playDiggAnimation(CommentHolder viewHolder) {
        if (viewHolder == null || viewHolder.mDiggCount == null
                || viewHolder.mDiggAnim == null || viewHolder.mRootView == null) {
            return;
        }
        // The anim view is placed with coordinates relative to mRootView, so it only plays when it
        // is a direct child of that root.
        if (viewHolder.mRootView != viewHolder.mDiggAnim.getParent()) {
            return;
        }
        ViewUtils.getRelativeLocation(viewHolder.mRootView, viewHolder.mDiggCount, location, true);
        viewHolder.mDiggAnim.playAt(location[0], location[1]);
    }

    public void updateVisibilityStates(int sectionTop) {
        ListView listView = mListViewRef.get();
        if (listView == null) {
            return;
        }
        // Positions are converted between list and adapter space, where adapter position i is list
        // position i + headerCount and visible child i + headerCount - first.
        int headerCount = listView.getHeaderViewsCount();
        int beginIndex = listView.getFirstVisiblePosition();
        int endIndex = listView.getLastVisiblePosition() - headerCount;
        // For example, with 1 header, first visible 3 and last 8: endIndex is 7 and adjustedIndex
        // is -2, so i=2 maps to child 0; smaller i give negative child indexes, getChildAt returns
        // null for those, and they are skipped.
        int adjustedIndex = headerCount - beginIndex;
        for (int i = 0; i <= endIndex; i++) {
            if (!isCommentPosition(i)) {
                continue;
            }
            CommentHolder holder = getCommentViewHolder(i + adjustedIndex);
            if (holder == null) {
                continue;
            }
            View rootView = holder.mRootView;
            if (rootView == null) {
                continue;
            }
            // Seeding false for unseen comments ensures the cache lookup below finds an entry to
            // compare against.
            putDefaultState(holder, false);
            String key = getCommentKey(holder);
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            // A row counts as expanded when its top is at or above sectionTop; for example
            // sectionTop 500 and top 320 gives true.
            boolean expanded = sectionTop >= rootView.getTop();
            // Only a change of state is stored and dispatched, so an impression starts or ends
            // once per transition.
            if (expanded != visibilityCache.get(key)) {
                visibilityCache.remove(key);
                visibilityCache.put(key, expanded);
                dispatchStateChange(holder, expanded);
            }
        }
    }

    /**
     * true starts an impression for the holder and false ends it.
     */
    private void dispatchStateChange(BaseCommentHolder holder, boolean expanded) {
        if (expanded) {
            recordImpression(holder);
        } else {
            endImpression(holder);
        }
    }

    /**
     * Writes only when the comment has no entry yet, so an existing state is never overwritten
     * here; a null map is recreated first.
     */
    private void putDefaultState(CommentHolder holder, boolean expanded) {
        if (holder == null) {
            return;
        }
        if (visibilityCache == null) {
            visibilityCache = new HashMap<>();
        }
        String key = getCommentKey(holder);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (!visibilityCache.containsKey(key)) {
            visibilityCache.put(key, expanded);
        }
    }

    /**
     * Returns the comment id as a string, or null for a missing holder or comment or an id of zero
     * or less; callers skip tracking on null.
     */
    private String getCommentKey(CommentHolder holder) {
        if (holder == null) {
            return null;
        }
        CommentItem comment = holder.mComment;
        if (comment == null) {
            return null;
        }
        if (comment.id <= 0) {
            return null;
        }
        return String.valueOf(comment.id);
    }

    @Override
    protected void onAvatarOrNameClick(CommentHolder holder, boolean click) {
        if (holder == null || holder.mComment == null) {
            return;
        }
        // The event is logged only when AppData enables user click logging; click selects
        // "click_avatar", otherwise "click_name".
        if (!themeManager.isUserClickLogEnabled()) {
            return;
        }
        String key = click ?
                ("click_avatar") :
                ("click_name");
        EventLogger.onEventSimple(mContext, "comment", key);
        CommentItem comment = holder.mComment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in the constructor.
        themeManager.removeChangeListener(themeListener);
    }

    AppData.ChangeListener themeListener = new AppData.ChangeListener() {
        @Override
        public void onChange() {

        }
    };




    /**
     * Shows the reply button only while the content is ellipsized, and finds the holder through
     * the tag set on the content in onBindCommentHolder.
     */
    protected EllipsisTextView.EllipsisStatusListener ellipsisListener = new EllipsisTextView.EllipsisStatusListener() {
        @Override
        public void onEllipsisStatusChanged(TextView view, boolean ellipsized) {
            if (view == null) {
                return;
            }
            if (view.getTag() instanceof CommentHolder) {
                CommentHolder holder = (CommentHolder) view.getTag();
                ViewUtils.setVisibility(holder.mReplyText, ellipsized ? View.VISIBLE : View.GONE);

            }
        }
    };
}
