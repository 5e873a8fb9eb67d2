/*
 * Feeds a ListView with article comments in one of three layouts picked by CommentMode. The first
 * is a plain list of recent comments. The second has hot and recent sections, each under a header
 * row. The third has friend, hot and recent sections, where the friend and hot sections can end in
 * a load-more footer. Callers set the comment lists and paging state, then call
 * notifyDataSetChanged, which recomputes the cached section boundaries that getItemViewType,
 * getComment and getView map positions through. Row views are recycled per view type and keep
 * their widgets in holders whose listeners send digg, avatar, name, pop-icon and footer clicks
 * back into the adapter, while lifecycle callbacks drive the owned avatar loader, impressions and
 * the comment controller.
 */
package com.ss.android.sdk.article.base.app.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.impression.BaseCommentAdapter;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.app.impression.CommentController;
import com.ss.android.sdk.article.base.app.impression.CommentManager;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.ui.ActionAnimView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LifecycleListener so the host screen can forward pause, resume, hide and destroy,
 * which this adapter passes on to its avatar loader and impression tracking.
 */
public class CommentAdapter extends BaseCommentAdapter implements LifecycleListener {
    /**
     * Fixed at construction. In getCount and getItemViewType, any mode other than TRIPLE_SECTION
     * and DUAL_SECTION falls through to the single-list branch that shows only mRecentComments.
     */
    final CommentMode mMode;
    final boolean mRoundAvatar;
    /**
     * True only when the constructor built its own AvatarLoader. Pause, resume and destroy are
     * forwarded only in that case, so a loader passed in by the caller stays under the caller's
     * control.
     */
    final boolean mOwnsAvatarLoader;
    /**
     * Handed to the owned AvatarLoader and released in onDestroy.
     */
    final DownloadSettings mReleaser;
    final BaseImageManager mDownloader;
    ArticleContextHost mHost;
    protected final AvatarLoader mAvatarLoader;
    /**
     * Day and night digg text color lists, chosen in bindCommentHolder by the holder's night flag.
     */
    final ColorStateList mDiggTextColors;
    final ColorStateList mDiggTextColorsNight;
    /**
     * Both section formats take one integer: a comment count for the recent header and the hot
     * count for the top header in dual-section mode.
     */
    final String mSectionFormat;
    final String mSectionTopFormat;
    /**
     * When false, the last hot row in dual-section mode hides its divider so the recent header
     * follows it directly.
     */
    final boolean mShowLastHotDivider;
    protected final ColorFilter mNightColorFilter;
    protected final OnPopIconClickListener mClickListener;
    final int mNicknameColor;
    final int mDiggIncreaseColor;
    final int mTimeColor;
    final int mContentColor;
    final int mNicknameColorNight;
    final int mDiggIncreaseColorNight;
    final int mTimeColorNight;
    final int mContentColorNight;
    final int mSectionColor;
    final int mSectionColorNight;
    protected String mTopicId;
    protected final String mDiggFormat;
    /**
     * Paging state for the friend and hot sections. An error code of 12 shows the no-network
     * footer text, any other positive code shows the unknown-error text, and 0 means no error.
     */
    boolean mFriendLoading = false;
    boolean mHotLoading = false;
    boolean mFriendHasMore = false;
    boolean mHotHasMore = false;
    int mFriendError = 0;
    int mHotError = 0;
    protected OnLoadMoreListener mLoadMoreListener;
    protected Context mContext;
    /**
     * None of the three lists is ever set to null by the setters, because each setter replaces
     * null with a new empty list. That lets the size and isEmpty calls elsewhere run without null
     * checks.
     */
    protected List<CommentItem> mRecentComments;
    protected List<CommentItem> mFriendComments;
    protected List<CommentItem> mHotComments;
    protected ArticleSettings mSettings;
    LayoutInflater mInflater;
    RelativeTimeFormatter mTimeFormatter;
    /**
     * Supplies the group id logged with digg clicks and passed to CommentActionThread.
     */
    SpipeItem mItem;
    /**
     * mFriendSectionEnd is the first position after the friend section, which is where the hot
     * header sits. mHotSectionEnd is the first position after the hot section, which is the recent
     * header. Both are valid only while mPositionsCached is true.
     */
    int mFriendSectionEnd;
    int mHotSectionEnd;
    /**
     * Used only by the dual-section recent header, which shows the larger of this value and the
     * number of loaded recent comments.
     */
    int mTotalCount;
    boolean mPositionsCached;
    protected boolean mHidden;
    protected boolean mHasLoaded;

    /**
     * Called with true when the friend footer is clicked and with false when the hot footer is
     * clicked.
     */
    public static interface OnLoadMoreListener {
        public void onLoadMoreRequested(boolean queryFriends);
    }

    /**
     * Receives the comment, the holder's pop icon view and the row position. It is fired by the
     * pop icon and, when a resource flag allows, by the comment text too.
     */
    public static interface OnPopIconClickListener {
        public void onPopIconClick(CommentItem ci, View popIcon, int position);
    }

    /**
     * Holds the header views for dual-section mode. mNightMode starts false, so the title color is
     * applied on the first bind only when night mode is on.
     */
    protected static class DualSectionHolder {
        public boolean mNightMode = false;
        public TextView mTitle;
        public View mRootView;

        protected DualSectionHolder() {
        }
    }

    /**
     * Holds the header views for triple-section mode. mNightMode is compared with the current
     * theme so that onSectionBound runs only when the theme differs from the last bind.
     */
    public static class SectionHolder {
        public boolean mNightMode = false;
        public TextView mTitle;
        public ImageView mAvatar;
    }

    /**
     * Declared as an inner class so its click listener can reach the adapter. mPosition stays -1
     * until getFooterView binds a real footer position.
     */
    public class FooterHolder {
        public boolean mNightMode;
        public TextView mText;
        public int mPosition;
        public View mRootView;
        public View mDivider;
        public View.OnClickListener mOnClickListener;

        protected FooterHolder() {
            this.mNightMode = false;
            this.mPosition = -1;
            this.mOnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    CommentAdapter.this.checkLoadMore(FooterHolder.this.mRootView, FooterHolder.this.mPosition);
                }
            };
        }
    }

    /**
     * Caches one comment row's widgets and the comment and position it was last bound to. The
     * listeners read mComment and mPosition when clicked, so they always act on the current
     * binding of a recycled row.
     */
    public class CommentHolder extends BaseCommentHolder {
        public boolean mNightMode;
        public ImageView mAvatar;
        public TextView mName;
        public View mMarkView;
        public TextView mTime;
        public View mUserContainer;
        public View mDiggLayout;
        public View mRootView;
        public TextView mDiggCount;
        public TextView mContent;
        public ActionAnimView mDiggAnim;
        public TextView mReplyText;
        public View mDivider;
        public TextView mExtraText1;
        public TextView mExtraText2;
        public CommentItem mComment;
        public ImageView mPopIcon;
        public int mPosition;
        public final View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                CommentAdapter.this.onAvatarOrNameClick(CommentHolder.this, true);
            }
        };
        public final View.OnClickListener mNameClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                CommentAdapter.this.onAvatarOrNameClick(CommentHolder.this, false);
            }
        };
        /**
         * Logs the digg click with the article group id and the comment id, either of which falls
         * back to 0 when missing, then applies the digg through handleDiggClick.
         */
        public final View.OnClickListener mDiggClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                long group_id = 0;
                if (null != CommentAdapter.this.mItem) {
                    group_id = CommentAdapter.this.mItem.mGroupId;
                }
                long comment_id = 0;
                if (null != CommentHolder.this.mComment) {
                    comment_id = CommentHolder.this.mComment.id;
                }
                EventLogger.onEvent(CommentAdapter.this.mContext, "comment", "digg_button", group_id, comment_id);
                CommentAdapter.this.handleDiggClick(CommentHolder.this.mComment, CommentHolder.this);
            }
        };
        /**
         * Does nothing when no pop-icon listener was given to the constructor.
         */
        public final View.OnClickListener mContentClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (CommentAdapter.this.mClickListener != null) {
                    CommentAdapter.this.mClickListener.onPopIconClick(CommentHolder.this.mComment, CommentHolder.this.mPopIcon, CommentHolder.this.mPosition);
                }
            }
        };

        protected CommentHolder() {
            this.mNightMode = false;
        }
    }

    /**
     * Defaults to rounded avatars and no pop-icon listener.
     */
    public CommentAdapter(Context context, AvatarLoader avatarLoader, CommentMode mode) {
        this(context, avatarLoader, mode, true);
    }

    public CommentAdapter(Context context, AvatarLoader avatarLoader, CommentMode mode, boolean roundCommentUser) {
        this(context, avatarLoader, mode, roundCommentUser, null);
    }

    /**
     * Loads every color, format and flag from resources once here, so a change to those resources
     * takes effect only in a new adapter.
     */
    public CommentAdapter(Context context, AvatarLoader avatarLoader, CommentMode mode, boolean roundCommentUser, OnPopIconClickListener onPopIconClickListener) {
        this.mFriendSectionEnd = 0;
        this.mHotSectionEnd = 0;
        this.mPositionsCached = false;
        this.mHasLoaded = false;
        this.mRecentComments = new ArrayList();
        this.mFriendComments = new ArrayList();
        this.mHotComments = new ArrayList();
        this.mMode = mode;
        this.mRoundAvatar = roundCommentUser;
        this.mContext = context;
        // mHost is used by showToast to show toasts with an icon. Without it, toasts fall back to
        // text only.
        if (this.mContext instanceof ArticleContextHost) {
            this.mHost = (ArticleContextHost) this.mContext;
        } else {
            this.mHost = null;
        }
        this.mSettings = ArticleSettings.getInstance();
        this.mInflater = LayoutInflater.from(context);
        this.mNightColorFilter = ArticleSettings.getNightColorFilter();
        this.mClickListener = onPopIconClickListener;
        this.mTimeFormatter = new RelativeTimeFormatter(context);
        this.mDownloader = new BaseImageManager(context);
        Resources resources = context.getResources();
        // Only the self-built avatar loader uses avatarSize. A loader passed in keeps its own
        // size.
        int avatarSize = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_ss_new_avatar_size"));
        this.mReleaser = new DownloadSettings();
        if (avatarLoader != null) {
            this.mAvatarLoader = avatarLoader;
            this.mOwnsAvatarLoader = false;
        } else {
            this.mOwnsAvatarLoader = true;
            // getAvatarDrawableId is called from the constructor, so an override runs before the
            // subclass's own fields are initialized.
            int defaultDrawable = getAvatarDrawableId();
            this.mAvatarLoader = new AvatarLoader(defaultDrawable, this.mReleaser, this.mDownloader, avatarSize, false, resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_ss_new_avatar_radius")), this.mRoundAvatar);
        }
        this.mNicknameColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname"));
        this.mTimeColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_time"));
        this.mDiggTextColors = resources.getColorStateList(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"));
        this.mDiggIncreaseColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_anim_increase_text"));
        this.mContentColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_content"));
        this.mNicknameColorNight = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname_night"));
        this.mTimeColorNight = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_time_night"));
        this.mDiggTextColorsNight = resources.getColorStateList(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_night"));
        this.mDiggIncreaseColorNight = resources.getColor(ResourcesId.inst().getId("color", "jrtt_anim_increase_text_night"));
        this.mContentColorNight = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_content_night"));
        this.mDiggFormat = resources.getString(ResourcesId.inst().getId("string", "jrtt_ss_comment_digg_fmt"));
        this.mSectionFormat = resources.getString(ResourcesId.inst().getId("string", "jrtt_ss_comment_section_fmt"));
        this.mSectionTopFormat = resources.getString(ResourcesId.inst().getId("string", "jrtt_ss_comment_section_top_fmt"));
        this.mSectionColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_section"));
        this.mSectionColorNight = resources.getColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_section_night"));
        // Read here once and used in getView to decide whether the last hot row keeps its divider.
        this.mShowLastHotDivider = resources.getBoolean(ResourcesId.inst().getId("bool", "jrtt_comment_adapter2_show_last_hot_cell_divider"));
    }

    public void setTopicId(String topicId) {
        this.mTopicId = topicId;
    }

    public void setItem(SpipeItem item) {
        this.mItem = item;
    }

    /**
     * Has an effect only when an avatar loader exists, which the constructor always provides.
     */
    public void setImageLoadEnabled(boolean enabled) {
        if (this.mAvatarLoader != null) {
            this.mAvatarLoader.setAllowLoad(enabled);
        }
    }

    /**
     * This setter and the other two list setters do not clear mPositionsCached, so
     * notifyDataSetChanged must follow before the list lays out rows again.
     */
    public void setRecentComments(List<CommentItem> recentComments) {
        if (recentComments == null) {
            this.mRecentComments = new ArrayList();
        } else {
            this.mRecentComments = recentComments;
        }
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public void setHotComments(List<CommentItem> hotComments) {
        if (hotComments == null) {
            this.mHotComments = new ArrayList();
        } else {
            this.mHotComments = hotComments;
        }
    }

    public void setFriendComments(List<CommentItem> friendComments) {
        if (friendComments == null) {
            this.mFriendComments = new ArrayList();
        } else {
            this.mFriendComments = friendComments;
        }
    }

    /**
     * True when all three lists are empty, whatever the mode, even though NORMAL mode shows only
     * recent comments.
     */
    public boolean isAllEmpty() {
        return this.mRecentComments.isEmpty() && this.mFriendComments.isEmpty() && this.mHotComments.isEmpty();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    /**
     * Takes lists and has-more flags from the status. flags[0] is the friend loading flag and
     * flags[1] the hot one. Both error codes are cleared, so a stale error footer is not shown for
     * new data.
     */
    public void setCommentData(CommentStatus status) {
        if (status == null) {
            status = new CommentStatus(0L);
        }
        this.mFriendComments = status.friendComments.items;
        this.mHotComments = status.hotComments.items;
        this.mRecentComments = status.recentComments.items;
        this.mFriendHasMore = status.friendComments.hasMore;
        this.mFriendLoading = status.flags[0];
        this.mHotHasMore = status.hotComments.hasMore;
        this.mHotLoading = status.flags[1];
        this.mFriendError = 0;
        this.mHotError = 0;
    }

    /**
     * An error is dropped while its section is loading, so the footer shows the loading text
     * instead of an error.
     */
    public void setLoadingState(boolean friendHasMore, boolean friendLoading, int friendError, boolean hotHasMore, boolean hotLoading, int hotError) {
        this.mFriendHasMore = friendHasMore;
        this.mFriendLoading = friendLoading;
        this.mHotHasMore = hotHasMore;
        this.mHotLoading = hotLoading;
        this.mFriendError = friendLoading ? 0 : friendError;
        this.mHotError = hotLoading ? 0 : hotError;
    }

    /**
     * Computed fresh on every call instead of from the cached ends. In triple mode each non-empty
     * section adds a header plus its items, and friend and hot also add a footer when they have
     * more. For example, 2 friends with more, 3 hot without more and 4 recent give 4 + 4 + 5 = 13
     * rows.
     */
    public int getCount() {
        if (this.mMode == CommentMode.TRIPLE_SECTION) {
            int count = 0;
            if (!this.mFriendComments.isEmpty()) {
                count = 0 + (this.mFriendComments.size() + 1);
                if (this.mFriendHasMore) {
                    count++;
                }
            }
            if (!this.mHotComments.isEmpty()) {
                count += this.mHotComments.size() + 1;
                if (this.mHotHasMore) {
                    count++;
                }
            }
            if (!this.mRecentComments.isEmpty()) {
                return count + (this.mRecentComments.size() + 1);
            }
            return count;
        } else if (this.mMode != CommentMode.DUAL_SECTION) {
            return this.mRecentComments.size();
        } else {
            // Dual mode: each non-empty section adds one header row, for example 2 hot and 3
            // recent give 3 + 4 = 7.
            int hotSize = 0;
            if (!this.mHotComments.isEmpty()) {
                hotSize = this.mHotComments.size() + 1;
            }
            int recentSize = 0;
            if (!this.mRecentComments.isEmpty()) {
                recentSize = this.mRecentComments.size() + 1;
            }
            return hotSize + recentSize;
        }
    }

    /**
     * Must cover every value getItemViewType can return: 0, 1 and 2 in triple mode, 0 and 1 in
     * dual mode, and only 0 otherwise.
     */
    public int getViewTypeCount() {
        if (this.mMode == CommentMode.TRIPLE_SECTION) {
            return 3;
        }
        if (this.mMode == CommentMode.DUAL_SECTION) {
            return 2;
        }
        return 1;
    }

    // Caches where the friend and hot sections end (header, items and optional footer) in triple-section mode.
    protected void updatePositions() {
        // Runs only once per notifyDataSetChanged, because the flag stays set until that method
        // clears it. With 2 friends and more to load, the friend section spans header 0, items 1
        // and 2 and footer 3, so mFriendSectionEnd is 4. An empty friend list gives 0 and no
        // footer even if has-more is set.
        if (!this.mPositionsCached && this.mMode == CommentMode.TRIPLE_SECTION) {
            this.mFriendSectionEnd = this.mFriendComments.isEmpty() ? 0 : this.mFriendComments.size() + 1;
            if (this.mFriendSectionEnd > 0 && this.mFriendHasMore) {
                this.mFriendSectionEnd++;
            }
            // An empty hot list makes the hot section zero-length, so both ends are equal and the
            // recent header follows the friend section directly. With 3 hot comments after a
            // friend end of 4, mHotSectionEnd is 8.
            this.mHotSectionEnd = this.mHotComments.isEmpty() ? this.mFriendSectionEnd : ((this.mFriendSectionEnd + this.mHotComments.size()) + 1);
            if (this.mHotSectionEnd > this.mFriendSectionEnd && this.mHotHasMore) {
                this.mHotSectionEnd++;
            }
            this.mPositionsCached = true;
        }
    }

    // 0: comment row, 1: section header, 2: section footer
    public int getItemViewType(int position) {
        // Continuing the example with friend end 4 and hot end 8: 0 is a header, 1 and 2 are rows
        // and 3 is a footer, 4 is the hot header and 5 to 7 are rows. Position 7 is not a footer
        // because the hot section has no more. 8 is the recent header and 9 onward are rows.
        if (this.mMode == CommentMode.TRIPLE_SECTION) {
            updatePositions();
            if (position <= 0) {
                return 1;
            }
            // Checked before the friend range so that, when the hot section is empty, the shared
            // end position is still reported as the recent header.
            if (position >= this.mHotSectionEnd) {
                return position == this.mHotSectionEnd ? 1 : 0;
            } else if (position < this.mFriendSectionEnd) {
                if (position != this.mFriendSectionEnd - 1) {
                    return 0;
                }
                if (this.mFriendHasMore) {
                    return 2;
                }
                return 0;
            } else if (position == this.mFriendSectionEnd) {
                return 1;
            } else {
                if (position != this.mHotSectionEnd - 1) {
                    return 0;
                }
                if (this.mHotHasMore) {
                    return 2;
                }
                return 0;
            }
        } else if (this.mMode != CommentMode.DUAL_SECTION) {
            return 0;
        } else {
            // With 2 hot comments, hotSize is 3, so positions 0 and 3 are headers. Without hot
            // comments, hotSize is 0 and only position 0 is a header.
            int hotSize = 0;
            if (!this.mHotComments.isEmpty()) {
                hotSize = this.mHotComments.size() + 1;
            }
            if (hotSize <= 0 || position < hotSize) {
                return position == 0 ? 1 : 0;
            } else {
                return position == hotSize ? 1 : 0;
            }
        }
    }

    /**
     * Only NORMAL mode has no header or footer rows.
     */
    public boolean areAllItemsEnabled() {
        return this.mMode == CommentMode.NORMAL;
    }

    /**
     * In sectioned modes only comment rows react to taps. Headers and footers are disabled, and
     * footers handle their own clicks through FooterHolder.
     */
    public boolean isEnabled(int position) {
        if (this.mMode == CommentMode.NORMAL) {
            return true;
        }
        updatePositions();
        return getItemViewType(position) == 0;
    }

    /**
     * Maps a list position to a comment by removing header and footer offsets, returning null for
     * positions that hold no comment or lie past the end of a list.
     */
    public CommentItem getComment(int position) {
        if (position < 0) {
            return null;
        }
        int recentPos;
        if (this.mMode == CommentMode.TRIPLE_SECTION) {
            updatePositions();
            // This position is the recent header, which has no comment.
            if (position == this.mHotSectionEnd) {
                return null;
            }
            if (position <= this.mHotSectionEnd) {
                if (position < this.mFriendSectionEnd) {
                    // The friend header takes position 0, so item i is at position i + 1. The
                    // footer maps to an index equal to the list size and so returns null.
                    recentPos = position - 1;
                    if (recentPos >= this.mFriendComments.size()) {
                        return null;
                    }
                    return this.mFriendComments.get(recentPos);
                }
                // The hot header takes position mFriendSectionEnd, which gives index -1 and
                // returns null, for example position 5 with a friend end of 4 maps to hot index 0.
                recentPos = (position - this.mFriendSectionEnd) - 1;
                if (recentPos < 0 || recentPos >= this.mHotComments.size()) {
                    return null;
                }
                return this.mHotComments.get(recentPos);
            }
            // Skips everything up to and including the recent header, for example position 9 with
            // a hot end of 8 maps to recent index 0.
            position -= this.mHotSectionEnd + 1;
        } else if (this.mMode == CommentMode.DUAL_SECTION) {
            int hotSize = 0;
            if (!this.mHotComments.isEmpty()) {
                hotSize = this.mHotComments.size() + 1;
            }
            // Both header rows return null. With no hot comments, hotSize is 0, so both checks
            // catch position 0.
            if (position == 0 || position == hotSize) {
                return null;
            }
            if (position < hotSize) {
                recentPos = position - 1;
                if (recentPos >= this.mHotComments.size()) {
                    return null;
                }
                return this.mHotComments.get(recentPos);
            } else if (position >= hotSize) {
                // Recent comments start one past their header, for example position 4 with hotSize
                // 3 gives index 0.
                position -= hotSize + 1;
            }
        }
        if (position >= this.mRecentComments.size()) {
            return null;
        }
        return this.mRecentComments.get(position);
    }

    /**
     * Ids are only positions, so they change whenever rows shift.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clears the cache first so updatePositions recomputes the ends from the current lists and
        // flags before the list asks for rows again.
        this.mPositionsCached = false;
        updatePositions();
        super.notifyDataSetChanged();
    }

    /**
     * Sends header and footer positions to their own builders. Every other row is bound as a
     * comment: the holder is created or reused, filled from getComment, themed, given dual-mode
     * backgrounds, then the avatar is loaded and the impression recorded.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentHolder holder;
        updatePositions();
        int type2;
        if (this.mMode == CommentMode.TRIPLE_SECTION) {
            type2 = getItemViewType(position);
            if (type2 == 1) {
                return getSectionView(position, convertView, parent);
            }
            if (type2 == 2) {
                return getFooterView(position, convertView, parent);
            }
        } else if (this.mMode == CommentMode.DUAL_SECTION && getItemViewType(position) == 1) {
            return getDualSectionView(position, convertView, parent);
        }
        // The tag is cast to CommentHolder without a check, which relies on the ListView recycling
        // views only within the view type reported by getItemViewType.
        if (convertView == null) {
            convertView = this.mInflater.inflate(getCommentLayoutId(), parent, false);
            holder = new CommentHolder();
            holder.mRootView = convertView;
            holder.mDivider = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
            holder.mAvatar = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_avatar"));
            holder.mName = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_user"));
            holder.mMarkView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_mark_v"));
            holder.mTime = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_time"));
            holder.mUserContainer = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_user_container"));
            holder.mDiggLayout = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_layout"));
            holder.mDiggCount = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_count"));
            holder.mContent = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_content"));
            // A long press on the comment text opens a one-item dialog that copies the text to the
            // clipboard.
            holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(final View v) {
                    AlertDialog.Builder builder = CommentAdapter.this.mSettings.createDialogBuilder(CommentAdapter.this.mContext);
                    builder.setTitle(ResourcesId.inst().getId("string", "jrtt_comment_dlg_op_title"));
                    builder.setItems(new String[]{CommentAdapter.this.mContext.getString(ResourcesId.inst().getId("string", "jrtt_comment_dlg_op_cppy"))}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (v instanceof TextView) {
                                ClipboardUtils.copyText(CommentAdapter.this.mContext, "", ((TextView) v).getText());
                            }
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                    // Returning true consumes the long press after the copy dialog is
                    // shown.
                    return true;
                }
            });
            holder.mDiggAnim = (ActionAnimView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_anim"));
            holder.mPopIcon = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_popicon"));
            if (holder.mDiggLayout != null) {
                holder.mDiggLayout.setOnClickListener(holder.mDiggClickListener);
            }
            if (holder.mPopIcon != null) {
                holder.mPopIcon.setOnClickListener(holder.mContentClickListener);
            }
            holder.mAvatar.setOnClickListener(holder.mAvatarClickListener);
            holder.mName.setOnClickListener(holder.mNameClickListener);
            holder.mUserContainer.setOnClickListener(holder.mNameClickListener);
            // The comment text also opens the pop-icon action only when this boolean resource is
            // true.
            if (this.mContext.getResources().getBoolean(ResourcesId.inst().getId("bool", "jrtt_comment_adapter2_register_content_click_event"))) {
                holder.mContent.setOnClickListener(holder.mContentClickListener);
            }
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        CommentItem ci = getComment(position);
        holder.mComment = ci;
        holder.mPosition = position;
        // A missing comment leaves the recycled row showing its old content but rebinds mComment
        // to null, so its digg listener does nothing.
        if (ci == null) {
            Logger.d("CommentAdapter", "exception item is null");
            return convertView;
        }
        if (ci != null) {
            holder.mName.setText(ci.userName);
        }
        if (ci.userVerified) {
            holder.mMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.mMarkView.setVisibility(View.INVISIBLE);
        }
        // Creation time is in seconds.
        holder.mTime.setText(this.mTimeFormatter.formatRelativeTime(ci.createTime * 1000));
        holder.mDiggCount.setText(String.format(this.mDiggFormat, new Object[]{Integer.valueOf(ci.diggCount)}));
        // The day digg icon is set on every bind. bindCommentHolder swaps in the night icon
        // afterwards when a theme refresh runs.
        if (this.mSettings.isDiggIconOnLeft()) {
            holder.mDiggCount.setCompoundDrawablesWithIntrinsicBounds(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg"), 0, 0, 0);
        } else {
            holder.mDiggCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg"), 0);
        }
        // After the user has dugg, the count view is disabled, which selects the disabled color
        // from the digg color state list.
        holder.mDiggCount.setEnabled(!ci.userDigg);
        holder.mContent.setText(ci.text);
        // Theme colors are reapplied only when the settings ask for a refresh, and the holder's
        // night flag is updated along with them.
        if (this.mSettings.shouldRefreshTheme()) {
            holder.mNightMode = this.mSettings.isNightMode();
            bindCommentHolder(holder);
        }
        if (this.mMode == CommentMode.DUAL_SECTION) {
            boolean isLast;
            boolean showDivider;
            int hotSize = 0;
            if (!this.mHotComments.isEmpty()) {
                hotSize = this.mHotComments.size() + 1;
            }
            int count = getCount();
            boolean nightMode = holder.mNightMode;
            if (position + 1 == count) {
                isLast = true;
            } else {
                isLast = false;
            }
            // The divider is hidden on the last row of the list and, unless the resource flag
            // allows it, on the last hot row. With 2 hot comments that is position 2, because 2 +
            // 1 equals hotSize 3.
            if (isLast || (position + 1 == hotSize && !this.mShowLastHotDivider)) {
                showDivider = false;
            } else {
                showDivider = true;
            }
            // type2 is reused here to hold a background drawable id. The last row gets the
            // bottom-cap background and the others get the middle background.
            type2 = 0;
            if (isLast) {
                if (nightMode) {
                    type2 = ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment_night");
                } else {
                    type2 = ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment");
                }
            } else if (nightMode) {
                type2 = ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment_night");
            } else {
                type2 = ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment");
            }
            ViewUtils.setBackgroundResource(holder.mRootView, type2);
            if (holder.mDivider != null) {
                holder.mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            }
        }
        String avatarUrl = ci.avatarUrl;
        if (this.mAvatarLoader != null) {
            loadAvatar(this.mAvatarLoader, avatarUrl, holder.mAvatar);
        }
        // Keys the impression by comment id, then records it only when the base class reports that
        // it should be recorded for this position.
        holder.initImpression(20, String.valueOf(ci.id));
        if (shouldRecordImpression(position, holder)) {
            recordImpression(holder);
        }
        onBindCommentHolder(position, convertView, holder);
        return convertView;
    }

    /**
     * Skips the load for an empty URL, so a recycled avatar view keeps whatever image it had
     * before.
     */
    protected void loadAvatar(AvatarLoader loader, String avatarUrl, ImageView imageView) {
        if (loader != null && !TextUtils.isEmpty(avatarUrl) && imageView != null) {
            loader.loadAvatar(imageView, avatarUrl);
        }
    }

    /**
     * Hooks for subclasses. These three run at the end of binding a comment, dual header or triple
     * header row, and do nothing here.
     */
    protected void onBindCommentHolder(int position, View convertView, CommentHolder holder) {
    }

    protected void onBindDualSectionHolder(int position, View convertView, DualSectionHolder holder) {
    }

    protected void onBindSectionHolder(int position, View convertView, SectionHolder holder) {
    }

    protected View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder = null;
        // A recycled view with another kind of tag is dropped and a fresh section view is
        // inflated.
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof SectionHolder) {
                holder = (SectionHolder) obj;
            } else {
                convertView = null;
            }
        }
        if (convertView == null) {
            convertView = this.mInflater.inflate(getTripleSectionLayoutId(), parent, false);
            holder = new SectionHolder();
            holder.mTitle = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_section_text"));
            holder.mAvatar = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_avatar"));
            convertView.setTag(holder);
        }
        int titleId;
        // The hot title goes on the hot header, which sits at mFriendSectionEnd and is position 0
        // when there are no friend comments. The friend title goes on position 0 only when friends
        // exist. Every other header is the recent one.
        if (position == this.mFriendSectionEnd && !this.mHotComments.isEmpty()) {
            titleId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_hot");
        } else if (position == 0 && !this.mFriendComments.isEmpty()) {
            titleId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_friend");
        } else {
            titleId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_recent");
        }
        holder.mTitle.setText(titleId);
        boolean nightMode = this.mSettings.isNightMode();
        // onSectionBound runs only when the theme differs from the holder's last state, so a new
        // holder in day mode never triggers it.
        if (holder.mNightMode != nightMode) {
            holder.mNightMode = nightMode;
            onSectionBound(holder);
        }
        onBindSectionHolder(position, convertView, holder);
        return convertView;
    }

    protected View getDualSectionView(int position, View convertView, ViewGroup parent) {
        String title;
        int max;
        DualSectionHolder holder = null;
        // The tag is cast without a check because dual mode recycles headers only among header
        // rows.
        if (convertView == null) {
            convertView = this.mInflater.inflate(getSectionLayoutId(), parent, false);
            holder = new DualSectionHolder();
            holder.mRootView = convertView;
            holder.mTitle = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_section_text"));
            convertView.setTag(holder);
        } else {
            holder = (DualSectionHolder) convertView.getTag();
        }
        // The top header at position 0 with hot comments shows the hot count. The recent header
        // shows mTotalCount, raised to the loaded recent count if that is larger, for example a
        // total of 0 with 5 loaded shows 5.
        if (this.mHotComments.isEmpty() || position != 0) {
            title = this.mSectionFormat;
            max = this.mTotalCount;
            if (max < this.mRecentComments.size()) {
                max = this.mRecentComments.size();
            }
        } else {
            title = this.mSectionTopFormat;
            max = this.mHotComments.size();
        }
        holder.mTitle.setText(String.format(title, new Object[]{Integer.valueOf(max)}));
        boolean nightMode = this.mSettings.isNightMode();
        if (holder.mNightMode != nightMode) {
            holder.mNightMode = nightMode;
            holder.mTitle.setTextColor(nightMode ? this.mSectionColorNight : this.mSectionColor);
        }
        int rootResId = 0;
        int tvResId = 0;
        // The first header gets the top-cap background and first title style, and a later header
        // gets the middle-bar background and second title style.
        if (position == 0) {
            if (nightMode) {
                rootResId = ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment_night");
            } else {
                rootResId = ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment");
            }
            tvResId = ResourcesId.inst().getId("drawable", "jrtt_bg_comment_section_text1");
        } else {
            if (nightMode) {
                rootResId = ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment_night");
            } else {
                rootResId = ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment");
            }
            tvResId = ResourcesId.inst().getId("drawable", "jrtt_bg_comment_section_text2");
        }
        // With no hot comments the only header is at position 0, yet it still uses the second
        // title background.
        if (this.mHotComments.size() == 0) {
            tvResId = ResourcesId.inst().getId("drawable", "jrtt_bg_comment_section_text2");
        }
        ViewUtils.setBackgroundResource(holder.mRootView, rootResId);
        ViewUtils.setBackgroundResource(holder.mTitle, tvResId);
        onBindDualSectionHolder(position, convertView, holder);
        return convertView;
    }

    protected View getFooterView(int position, View convertView, ViewGroup parent) {
        FooterHolder holder = null;
        // As in getSectionView, a view whose tag is not a FooterHolder is thrown away and
        // re-inflated.
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof FooterHolder) {
                holder = (FooterHolder) obj;
            } else {
                convertView = null;
            }
        }
        if (convertView == null) {
            convertView = this.mInflater.inflate(getFooterLayoutId(), parent, false);
            holder = new FooterHolder();
            holder.mRootView = convertView;
            holder.mText = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_text"));
            holder.mText.setOnClickListener(holder.mOnClickListener);
            holder.mDivider = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
            convertView.setTag(holder);
        }
        if (position == this.mFriendSectionEnd - 1) {
            // In debug builds, a footer request for a section without more to load fails at once,
            // because getItemViewType should never have produced one.
            if (Logger.debug() && !this.mFriendHasMore) {
                throw new IllegalStateException("getSectionFooter while friend section has_more is false " + position);
            }
            int textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_more_friend");
            // Loading text takes priority over errors. Otherwise the error code picks the
            // no-network or unknown-error text over the default load-more text.
            if (this.mFriendLoading) {
                textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_loading");
            } else {
                if (this.mFriendError == 12) {
                    textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_error_no_network");
                } else if (this.mFriendError > 0) {
                    textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_error_unknown");
                }
                // The error is cleared after it is shown once, so the next bind of this footer
                // shows the load-more text again.
                this.mFriendError = 0;
            }
            holder.mText.setText(textId);
            // Saved so the click listener can pass the position to checkLoadMore.
            holder.mPosition = position;
        } else if (position == this.mHotSectionEnd - 1) {
            if (Logger.debug() && !this.mHotHasMore) {
                throw new IllegalStateException("getSectionFooter while hot section has_more is false " + position);
            }
            int textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_more_hot");
            if (this.mHotLoading) {
                textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_loading");
            } else {
                if (this.mHotError == 12) {
                    textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_error_no_network");
                } else if (this.mHotError > 0) {
                    textId = ResourcesId.inst().getId("string", "jrtt_ss_comment_section_error_unknown");
                }
                this.mHotError = 0;
            }
            holder.mText.setText(textId);
            holder.mPosition = position;
        } else if (Logger.debug()) {
            throw new IllegalStateException("getSectionFooter while position is invalid: " + position);
        }
        boolean nightMode = this.mSettings.isNightMode();
        if (holder.mNightMode != nightMode) {
            holder.mNightMode = nightMode;
            onFooterBound(holder);
        }
        return convertView;
    }

    /**
     * Applies day or night colors, icons, divider and avatar filter from holder.mNightMode, which
     * the caller must set first.
     */
    protected void bindCommentHolder(CommentHolder holder) {
        boolean nightMode = holder.mNightMode;
        holder.mName.setTextColor(nightMode ? this.mNicknameColorNight : this.mNicknameColor);
        holder.mTime.setTextColor(nightMode ? this.mTimeColorNight : this.mTimeColor);
        holder.mDiggCount.setTextColor(nightMode ? this.mDiggTextColorsNight : this.mDiggTextColors);
        int diggIconResId = nightMode ? ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_night") : ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg");
        if (holder.mDiggAnim != null) {
            holder.mDiggAnim.setTextColor(nightMode ? this.mDiggIncreaseColorNight : this.mDiggIncreaseColor);
        }
        holder.mContent.setTextColor(nightMode ? this.mContentColorNight : this.mContentColor);
        // With inline digg, the icon becomes the count view's background instead of a compound
        // drawable. The layout check means rows without a digg layout keep their icon as is.
        if (useInlineDigg() && holder.mDiggLayout != null) {
            ViewUtils.setBackgroundResource(holder.mDiggCount, diggIconResId);
        } else if (holder.mDiggLayout != null) {
            if (this.mSettings.isDiggIconOnLeft()) {
                holder.mDiggCount.setCompoundDrawablesWithIntrinsicBounds(diggIconResId, 0, 0, 0);
            } else {
                holder.mDiggCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, diggIconResId, 0);
            }
        }
        if (holder.mDivider != null) {
            holder.mDivider.setBackgroundResource(nightMode ? ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment_night") : ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment"));
        }
        // A null filter removes the night tint when returning to day mode.
        holder.mAvatar.setColorFilter(nightMode ? this.mNightColorFilter : null);
    }

    protected void onSectionBound(SectionHolder holder) {
    }

    protected void onFooterBound(FooterHolder holder) {
    }

    /**
     * Logs which of the avatar and the name was clicked, only when a comment is bound and the
     * settings allow user-click logging.
     */
    protected void onAvatarOrNameClick(CommentHolder holder, boolean avatar) {
        String eventLabel;
        if (holder != null && holder.mComment != null && this.mSettings.isUserClickLogEnabled()) {
            if (avatar) {
                eventLabel = "click_avatar";
            } else {
                eventLabel = "click_name";
            }
            EventLogger.onEventSimple(this.mContext, "comment", eventLabel);
        }
    }

    /**
     * Releases download settings and stops the avatar loader only if this adapter built it. The
     * comment controller is released under the same mTopicId that getCommentController used to
     * obtain it.
     */
    public void onDestroy() {
        if (this.mReleaser != null) {
            this.mReleaser.release();
        }
        if (this.mOwnsAvatarLoader) {
            this.mAvatarLoader.onStop();
        }
        if (this.mCommentController != null && !StringUtils.isEmpty(this.mTopicId)) {
            CommentManager.getInstance().releaseController(this.mCommentController, this.mTopicId);
        }
    }

    public void onPause() {
        if (this.mOwnsAvatarLoader) {
            this.mAvatarLoader.onPause();
        }
    }

    /**
     * Stops impression tracking and marks the adapter hidden until onResume.
     */
    public void onHide() {
        pauseImpression();
        mVisible = false;
    }

    public void onResume() {
        if (this.mOwnsAvatarLoader) {
            this.mAvatarLoader.onResume();
        }
        mVisible = true;
        // Impressions resume only when there are recent comments.
        if (!this.mRecentComments.isEmpty()) {
            resumeImpression();
        }
    }

    /**
     * Layout and resource getters that subclasses can override to change the look without changing
     * the binding logic.
     */
    public int getCommentLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_new_comment_row");
    }

    public int getAvatarDrawableId() {
        return this.mRoundAvatar ? ResourcesId.inst().getId("drawable", "jrtt_ss_avatar_rounded")
                : ResourcesId.inst().getId("drawable", "jrtt_ss_avatar_rounded");
    }

    public int getSectionLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_comment_section");
    }

    public int getTripleSectionLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_comment_triple_section");
    }

    public int getFooterLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_comment_section_footer");
    }

    /**
     * Subclasses return true to draw the digg icon as the count's background.
     */
    protected boolean useInlineDigg() {
        return false;
    }

    /**
     * Searches the visible rows for the holder bound to commentItem. If none matches, the last
     * comment holder seen is passed on, and handleDiggClick then notices the mismatch and
     * refreshes the whole list.
     */
    public void refreshCommentItem(CommentItem commentItem, ListView listView) {
        if (listView != null) {
            int childCount = listView.getChildCount();
            CommentHolder holder = null;
            for (int i = 0; i < childCount; i++) {
                Object obj = listView.getChildAt(i).getTag();
                if (obj instanceof CommentHolder) {
                    holder = (CommentHolder) obj;
                    if (holder.mComment == commentItem) {
                        break;
                    }
                }
            }
            if (holder != null) {
                handleDiggClick(commentItem, holder);
            }
        }
    }

    /**
     * Without a host, the icon is dropped and only the text toast is shown.
     */
    private void showToast(int iconRes, int descRes) {
        if (this.mHost != null) {
            this.mHost.showToast(iconRes, descRes);
        } else {
            ViewUtils.showToast(this.mContext, descRes);
        }
    }

    /**
     * Refuses with a toast when the user is logged in and wrote the comment, or has already dugg
     * or buried it, and returns false. Otherwise it updates the flag and count locally, logs the
     * action, sends it in the background only when a network is available, and returns true either
     * way.
     */
    public boolean diggOrBury(CommentItem comment, boolean digg) {
        SpipeData spipeData = SpipeData.getInstance();
        if (spipeData.isLoggedIn() && spipeData.getUserId() == comment.userId) {
            showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_hint_digg_self_comment"));
            return false;
        } else if (comment.userDigg) {
            showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_hint_digg"));
            EventLogger.onEventSimple(this.mContext, "comment", "already_digg");
            return false;
        } else if (comment.userBury) {
            showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_hint_bury"));
            EventLogger.onEventSimple(this.mContext, "comment", "already_bury");
            return false;
        } else {
            String action;
            if (digg) {
                action = "digg";
                comment.userDigg = true;
                comment.diggCount++;
                EventLogger.onEventSimple(this.mContext, "comment", "digg_button");
            } else {
                action = "bury";
                comment.userBury = true;
                comment.buryCount++;
                showToast(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_bury"), ResourcesId.inst().getId("string", "jrtt_ss_comment_bury_ok"));
                EventLogger.onEventSimple(this.mContext, "comment", "bury_button");
            }
            if (NetworkUtils.isNetworkAvailable(this.mContext)) {
                new CommentActionThread(this.mContext, null, action, comment, this.mItem).start();
            }
            return true;
        }
    }

    /**
     * Sets the digg-clicked setting before checking the binding. If the holder now shows another
     * comment, the row is redrawn by refreshing the list instead of being updated in place.
     */
    protected void handleDiggClick(CommentItem ci, CommentHolder holder) {
        if (ci == null || holder == null) {
            return;
        }
        this.mSettings.setDiggClicked(this.mContext, true);
        if (holder == null || holder.mComment != ci) {
            notifyDataSetChanged();
        } else if (diggOrBury(ci, true)) {
            holder.mDiggCount.setEnabled(!ci.userDigg);
            holder.mDiggCount.setText(String.format(this.mDiggFormat, new Object[]{Integer.valueOf(ci.diggCount)}));
            if (this.mSettings.isDiggAnimEnabled() && holder.mDiggAnim != null) {
                playDiggAnimation(holder);
            }
        }
    }

    protected void playDiggAnimation(CommentHolder holder) {
        if (holder != null && holder.mDiggAnim != null) {
            holder.mDiggAnim.play();
        }
    }

    /**
     * Re-checks that the position is still a footer whose section has more before asking the
     * listener to load. A footer left from an older layout therefore does nothing.
     */
    void checkLoadMore(View view, int position) {
        if ((position == this.mFriendSectionEnd - 1 && this.mFriendHasMore || position == this.mHotSectionEnd - 1 && this.mHotHasMore) && this.mLoadMoreListener != null) {
            this.mLoadMoreListener.onLoadMoreRequested(position == this.mFriendSectionEnd - 1);
        }
    }

    public int getFriendSectionEnd() {
        return this.mFriendSectionEnd;
    }

    public int getHotSectionEnd() {
        return this.mHotSectionEnd;
    }

    /**
     * Gets the controller lazily from the shared CommentManager, keyed by mTopicId, so the topic
     * id should be set before the first call.
     */
    @Override
    public CommentController getCommentController() {
        if (this.mCommentController == null) {
            this.mCommentController = CommentManager.getInstance().getController(2, this.mTopicId);
        }
        return this.mCommentController;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    /**
     * Returns the same value as getComment, null for header and footer rows included.
     */
    public Object getItem(int position) {
        return getComment(position);
    }
}
