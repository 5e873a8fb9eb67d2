/*
 * Abstract base for feed items that adds a tag, an item type, counters (comment, digg, bury,
 * repin, like), the current user's flags and several timestamps to ArticleItem. extractFields
 * fills these from a server JSON object. applyStatsRefresh and mergeFrom then fold newer data into
 * an existing instance, mostly keeping the larger counter. needRefreshStats uses mStatsTimestamp
 * and mTryStatsTime to decide whether stats should be fetched again, and getItemKey builds an
 * identity string from the item or group id plus the tag.
 */
package com.ss.android.sdk.article.base.account.model;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

public abstract class SpipeItem extends ArticleItem {
    /**
     * 600000 ms is ten minutes between stats refreshes; the retry interval below is 20000 ms, or
     * 20 seconds.
     */
    public static final long STATS_REFRESH_INTERVAL = 600000L;
    public static final long STATS_RETRY_INTERVAL = 20000L;
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_AGGR_TYPE = "aggr_type";
    public static final String KEY_TAG = "tag";
    public static final String LEVEL = "level";
    public static final String KEY_BEHOT_TIME = "behot_time";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_COMMENT_COUNT = "comment_count";
    public static final String KEY_DIGG_COUNT = "digg_count";
    public static final String KEY_BURY_COUNT = "bury_count";
    public static final String KEY_REPIN_COUNT = "repin_count";
    public static final String KEY_USER_DIGG = "user_digg";
    public static final String KEY_USER_BURY = "user_bury";
    public static final String KEY_USER_REPIN = "user_repin";
    public static final String KEY_USER_LIKE = "user_like";
    public static final String KEY_USER_LIKE_COUNT = "like_count";
    public static final String KEY_USER_LIKE_DESC = "like_desc";
    public static final String KEY_ALERT_TEXT = "alert_text";
    public static final String KEY_INFO_FLAG = "info_flag";
    public static final String KEY_COMMENT_LIST = "comments";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_PGC_USER = "media_info";
    public static final String KEY_GALLARY_IMAGE_COUNT = "gallary_image_count";
    public static final String KEY_GALLARY_FLAG = "gallary_flag";
    
    /**
     * Single-bit values (1, 2, 4), so they can be combined with bitwise OR and tested with AND.
     */
    public static final int MASK_SHOW_LIKE = 1;
    public static final int MASK_SHOW_WEIXIN = 2;
    public static final int MASK_SHOW_MOMENTS = 4;
    
    public static final String KEY_USER_REPIN_TIME = "user_repin_time";
    public static final String KEY_IMPRESSION_TIMESTAMP = "impression_timestamp";
    public String mTag;
    
    public final ItemType mItemType;
    
    public int mLevel;
    
    public long mBehotTime;

    public String mShareUrl;
    public int mCommentCount;
    public int mDiggCount;
    public int mBuryCount;
    public int mRepinCount;
    public int mLikeCount;

    public boolean mUserDigg;
    public boolean mUserBury;
    public boolean mUserRepin;
    public boolean mUserLike;

    public boolean mBanComment = false;
    public boolean mDeleted = false;
    public long mUserRepinTime;
    
    public long mStatsTimestamp;
    public long mTryStatsTime;
    public long mReadTimestamp;
    public long mImpressionTimestamp;
    
    /** 是否是不感兴趣的新闻 **/
    public boolean mUserDislike;
    
    protected SpipeItem(ItemType type, long groupId) {
        super(groupId);
        mItemType = type;
    }
    
    public SpipeItem(ItemType type, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        mItemType = type;
    }
    
    /**
     * Refresh is needed when more than 600000 ms have passed since the last stats, unless an
     * attempt was recorded within the last 20000 ms. Example: mStatsTimestamp 0, now 700000,
     * mTryStatsTime 690000 gives a gap of 10000, which is under 20000, so the result is false. An
     * mTryStatsTime of 0 means no throttling.
     */
    public boolean needRefreshStats(long now) {
        boolean needRefresh = false;
        
        if (now - mStatsTimestamp > STATS_REFRESH_INTERVAL) {
            needRefresh = true;
            if (mTryStatsTime > 0 && now - mTryStatsTime < STATS_RETRY_INTERVAL) {
                needRefresh = false;
            }
        } 
        
        return needRefresh;
    }
    
    /**
     * apply stats to current object
     * @param stats
     * @return true if any data is updated
     */
    public boolean applyStatsRefresh(ItemStats stats) {
        // Digg, bury and like counts only grow. The comment count is replaced whenever it differs
        // and is non-negative, so it can drop: local 5 with stats 3 becomes 3, while stats -1 is
        // ignored. stats must be non-null.
        boolean refreshed = false;
        if (mDiggCount < stats.diggCount) {
            mDiggCount = stats.diggCount;
            refreshed = true;
        }
        if (mBuryCount < stats.buryCount) {
            mBuryCount = stats.buryCount;
            refreshed = true;
        }
        
        if (mLikeCount < stats.likeCount) {
            mLikeCount = stats.likeCount;
            refreshed = true;
        }
        if (mCommentCount != stats.commentCount && stats.commentCount >= 0) {
            mCommentCount = stats.commentCount;
            refreshed = true;
        }
        
        return refreshed;
    }
    
    /**
     * Subclasses return true to mark an item that skipDedup lets bypass deduplication.
     */
    public boolean isPhony() {
        return false;
    }
    
    @Override
    public boolean skipDedup() {
        return isPhony();
    }
    
    public ItemType getItemType() {
        return mItemType;
    }
    
    @Override
    public String getItemKey() {
        // The key is the item id when positive, otherwise the group id, followed by the tag, with
        // null treated as empty. Example: item id 0, group id 123, tag "news" gives "123news".
        String tag = mTag;
        if (tag == null) {
            tag = "";
        }
        return ((mItemId > 0) ? mItemId : mGroupId) + tag;
    }

    public String getTag() {
        return mTag;
    }
    
    public long getTopCommentId() {
        return 0;
    }

    /**
     * Extract the item fields from data.
     */
    public void extractFields(JSONObject data) {
        // Absent keys give tag "", share URL "" and zero counts. The user flags are true only for
        // values above 0. Repin flag, dislike and timestamps are not touched here.
        mTag = data.optString(KEY_TAG, "");
        mBehotTime = data.optLong(KEY_BEHOT_TIME);
        mShareUrl = data.optString(KEY_SHARE_URL);
        
        mCommentCount = data.optInt(KEY_COMMENT_COUNT);
        mDiggCount = data.optInt(KEY_DIGG_COUNT);
        mBuryCount = data.optInt(KEY_BURY_COUNT);
        mRepinCount = data.optInt(KEY_REPIN_COUNT);
        mLikeCount = data.optInt(KEY_USER_LIKE_COUNT);
        
        mUserDigg = data.optInt(KEY_USER_DIGG) > 0;
        mUserBury = data.optInt(KEY_USER_BURY) > 0;
        mUserLike = data.optInt(KEY_USER_LIKE) > 0;
        
    }
    
    /**
     * Returns "" when there is no share URL. tt_from values "weixin" and "weixin_moments" also add
     * wxshare_count=1, and utm_medium and utm_campaign are always appended.
     */
    public String getShareUrlWithFrom(String tt_from, String utm_source) {
        if(StringUtils.isEmpty(mShareUrl))
            return "";
        UrlBuilder builder = new UrlBuilder(mShareUrl);
        if(!StringUtils.isEmpty(tt_from)) {
            if("weixin".equals(tt_from) || "weixin_moments".equals(tt_from)){
                builder.addParam("wxshare_count", 1);
            }
            builder.addParam("tt_from", tt_from);
        }
        if(!StringUtils.isEmpty(utm_source)) {
            builder.addParam("utm_source", utm_source);
        }
        builder.addParam("utm_medium", "toutiao_android");
        builder.addParam("utm_campaign", "client_share");
        return builder.build();
    }
    
    protected void mergeFrom(SpipeItem other) {
        if (other == null) {
            return;
        }
        // The stats timestamp keeps whichever value is later.
        if (other.mStatsTimestamp > mStatsTimestamp) {
            mStatsTimestamp = other.mStatsTimestamp;
        }
        // Level, behot time and share URL are overwritten even when the other item's values are
        // empty or null.
        mLevel = other.mLevel;
        mBehotTime = other.mBehotTime;
        mShareUrl = other.mShareUrl;

        // only take the other's digg/bury state if none is set here.
        if (!mUserDigg && !mUserBury) {
            mUserDigg = other.mUserDigg;
            mUserBury = other.mUserBury;
        }
        if (mBuryCount < other.mBuryCount) {
            mBuryCount = other.mBuryCount;
        }
        if (mDiggCount < other.mDiggCount) {
            mDiggCount = other.mDiggCount;
        }
        // If both flags end up set, digg wins and bury is cleared.
        if (mUserDigg && mUserBury) {
            mUserBury = false;
        }
        // A set user flag implies a count of at least 1: mUserDigg true with mDiggCount 0 becomes
        // 1.
        if (mUserDigg && mDiggCount <= 0) {
            mDiggCount = 1;
        }
        if (mUserBury && mBuryCount <= 0) {
            mBuryCount = 1;
        }
        
        // Unlike digg and bury, the like flag is taken from the other item unconditionally, so it
        // can turn off.
        mUserLike = other.mUserLike;
        if (mLikeCount < other.mLikeCount) {
            mLikeCount = other.mLikeCount;
        }
        if (mUserLike && mLikeCount <= 0) {
            mLikeCount = 1;
        }
        // Repin and comment counts are copied as-is and can decrease.
        mRepinCount = other.mRepinCount;
        
        mCommentCount = other.mCommentCount;
        
        // Merging can only turn dislike on, never clear it.
        if(other.mUserDislike){
            mUserDislike = other.mUserDislike;
        }
        
        if (other.mUserRepin) {
            // do not overwrite mUserRepin if it is false.
            mUserRepin = other.mUserRepin;
            if (other.mUserRepinTime > 0) {
                mUserRepinTime = other.mUserRepinTime;
            }
        }
        
        // Read and impression timestamps each keep the later value.
        if (mReadTimestamp < other.mReadTimestamp) {
            mReadTimestamp = other.mReadTimestamp;
        }
        
        if (mImpressionTimestamp < other.mImpressionTimestamp) {
            mImpressionTimestamp = other.mImpressionTimestamp;
        }
    }
    
}
