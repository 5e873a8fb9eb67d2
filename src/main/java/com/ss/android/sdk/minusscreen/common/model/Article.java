package com.ss.android.sdk.minusscreen.common.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils.NetworkType;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.ImageUrl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article of the feed, also used for related articles and the detail page.
 */
public class Article extends SpipeItem {

    /**
     * Answers of the download confirmation shown by showDownloadDialog.
     */
    public interface DownloadCallback {
        void onConfirm();

        void onCancel();

        /**
         * The dialog was closed without a button, by back or a touch outside.
         */
        void onDismiss();
    }

    /** article_type of an article that is a web page, loaded from mArticleUrl. */
    private static final int ARTICLE_TYPE_WEB = 1;
    /** natant_level of an article that opens straight in the browser. */
    private static final int NATANT_LEVEL_WEB_VIEW = 4;
    /** preload_web values: never, on wifi only, on any network. */
    private static final int PRELOAD_WEB_NONE = 0;
    private static final int PRELOAD_WEB_WIFI = 1;
    private static final int PRELOAD_WEB_ANY = 2;

    public String mTitle;
    public String mSource;
    public String mAbstract;
    public String mKeywords;
    public String mRecommendReason;

    public String mArticleUrl;
    public String mOpenUrl;
    public String mOpenPageUrl;
    public String mAppSchema;

    public ImageInfo mLargeImage;
    public ImageInfo mMiddleImage;
    public List<ImageInfo> mImageInfoList;

    public boolean mHasImage;
    public boolean mHasVideo;
    public int mVideoDuration;
    public boolean mListPlay;
    public String mVideoId;
    public boolean mShowRelatedImage;

    public int mArticleType;
    public int mNatantLevel;
    public int mPreloadWeb;
    public int mDisplayType;
    public int mGroupType;
    public long mSubjectGroupId;
    public long mItemVersion;
    public long mTopicGroupId;
    public int mRebackFlag;

    public CommentItem mComment;

    /* local state, never read from the feed JSON */
    public String mExtJson;
    public boolean mContentLoaded;
    public long mWebTypeTryLoadTime;
    public long mWebTcLoadTime;

    public Article(long groupId, long itemId, int aggrType) {
        super(ItemType.ARTICLE, groupId, itemId, aggrType);
    }

    /**
     * Text, links and flags are always overwritten; a missing key gives "" or 0. The images keep
     * their old value when their key is absent, like FeedArticle. The comment is always reset.
     */
    @Override
    public void extractFields(JSONObject data) {
        super.extractFields(data);
        mTitle = data.optString("title");
        mSource = data.optString("source");
        mAbstract = data.optString("abstract");
        mKeywords = data.optString("keywords");
        mRecommendReason = data.optString("recommend_reason");

        mArticleUrl = data.optString("article_url");
        mOpenUrl = data.optString("open_url");
        mOpenPageUrl = data.optString("open_page_url");
        mAppSchema = data.optString("app_schema");

        // Large and middle images need their size, because the layout scales by it (a zero width
        // would divide by zero). Each image is parsed on its own, so one bad image does not stop
        // the others.
        try {
            JSONObject imgObj = data.optJSONObject("large_image");
            if (imgObj != null) {
                mLargeImage = ImageInfo.fromJson(imgObj, true);
            }
        } catch (Exception e) {
        }
        try {
            JSONObject imgObj = data.optJSONObject("middle_image");
            if (imgObj != null) {
                mMiddleImage = ImageInfo.fromJson(imgObj, true);
            }
        } catch (Exception e) {
        }
        try {
            JSONArray imgList = data.optJSONArray("image_list");
            if (imgList != null) {
                mImageInfoList = ImageInfo.parseImageList(imgList, false);
            }
        } catch (Exception e) {
        }

        mHasImage = optFlag(data, "has_image");
        mHasVideo = optFlag(data, "has_video");
        mVideoDuration = data.optInt("video_duration");
        mListPlay = optFlag(data, "list_play");
        mVideoId = data.optString("video_id");
        mShowRelatedImage = optFlag(data, "show_related_image");

        mArticleType = data.optInt("article_type");
        mNatantLevel = data.optInt("natant_level");
        mPreloadWeb = data.optInt("preload_web");
        mDisplayType = data.optInt("display_type");
        mGroupType = data.optInt("group_type");
        mSubjectGroupId = data.optLong("subject_group_id");
        mItemVersion = data.optLong("item_version");
        mTopicGroupId = data.optLong("topic_group_id");
        mRebackFlag = data.optInt("reback_flag");

        // Kept only for a positive comment id, so a re-parse without a usable comment leaves none.
        mComment = null;
        JSONObject commentObj = data.optJSONObject("comment");
        if (commentObj != null) {
            try {
                CommentItem comment = new CommentItem();
                comment.extractFields(commentObj);
                if (comment.id > 0) {
                    mComment = comment;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flags come as 0/1 or as true/false; both are accepted.
     */
    private static boolean optFlag(JSONObject data, String key) {
        return data.optBoolean(key) || data.optInt(key) > 0;
    }

    /**
     * A null argument is a no-op. The base counters and user state merge as in mergeFrom. The
     * article's own fields are overwritten, references shared, not cloned. Of the local state, the
     * two web load times keep the larger value, mContentLoaded and mDeleted are only switched on,
     * and mExtJson is taken only when the other one has it.
     */
    public void updateItemFields(Article other) {
        if (other == null) {
            return;
        }
        mergeFrom(other);
        mTitle = other.mTitle;
        mSource = other.mSource;
        mAbstract = other.mAbstract;
        mKeywords = other.mKeywords;
        mRecommendReason = other.mRecommendReason;

        mArticleUrl = other.mArticleUrl;
        mOpenUrl = other.mOpenUrl;
        mOpenPageUrl = other.mOpenPageUrl;
        mAppSchema = other.mAppSchema;

        mLargeImage = other.mLargeImage;
        mMiddleImage = other.mMiddleImage;
        mImageInfoList = other.mImageInfoList;

        mHasImage = other.mHasImage;
        mHasVideo = other.mHasVideo;
        mVideoDuration = other.mVideoDuration;
        mListPlay = other.mListPlay;
        mVideoId = other.mVideoId;
        mShowRelatedImage = other.mShowRelatedImage;

        mArticleType = other.mArticleType;
        mNatantLevel = other.mNatantLevel;
        mPreloadWeb = other.mPreloadWeb;
        mDisplayType = other.mDisplayType;
        mGroupType = other.mGroupType;
        mSubjectGroupId = other.mSubjectGroupId;
        mItemVersion = other.mItemVersion;
        mTopicGroupId = other.mTopicGroupId;
        mRebackFlag = other.mRebackFlag;

        mComment = other.mComment;

        if (other.mDeleted) {
            mDeleted = true;
        }
        if (other.mContentLoaded) {
            mContentLoaded = true;
        }
        if (mWebTypeTryLoadTime < other.mWebTypeTryLoadTime) {
            mWebTypeTryLoadTime = other.mWebTypeTryLoadTime;
        }
        if (mWebTcLoadTime < other.mWebTcLoadTime) {
            mWebTcLoadTime = other.mWebTcLoadTime;
        }
        if (!StringUtils.isEmpty(other.mExtJson)) {
            mExtJson = other.mExtJson;
        }
    }

    public boolean hasVideo() {
        return mHasVideo;
    }

    /**
     * A video that plays inside the list rather than on its own page.
     */
    public boolean isListPlay() {
        return mHasVideo && mListPlay;
    }

    public boolean showRelatedImage() {
        return mShowRelatedImage;
    }

    /**
     * A web-type article is a web page at mArticleUrl rather than content from the server.
     */
    public boolean isWebType() {
        return mArticleType == ARTICLE_TYPE_WEB;
    }

    /**
     * Natant level 4 opens the article URL in the browser instead of the detail page; it needs a
     * non-empty article URL.
     */
    public boolean shouldOpenWithWebView() {
        return mNatantLevel == NATANT_LEVEL_WEB_VIEW && !StringUtils.isEmpty(mArticleUrl);
    }

    /**
     * Whether the web page of a web-type article should be fetched ahead. Never without a network
     * or once a load has succeeded (mWebTcLoadTime set). Otherwise force says yes, and preload_web
     * decides: 1 only on wifi, 2 on any network, anything else never. The 30 second retry pause is
     * left to the caller.
     */
    public boolean needPreloadWeb(NetworkType type, boolean force) {
        if (!isWebType() || type == null || type == NetworkType.NONE) {
            return false;
        }
        if (mWebTcLoadTime > 0) {
            return false;
        }
        if (force) {
            return true;
        }
        switch (mPreloadWeb) {
            case PRELOAD_WEB_WIFI:
                return type == NetworkType.WIFI;
            case PRELOAD_WEB_ANY:
                return true;
            case PRELOAD_WEB_NONE:
            default:
                return false;
        }
    }

    /**
     * Server content of a live, non-web article that is not known to be loaded yet.
     */
    public boolean needPreloadContent() {
        return !mContentLoaded && !mDeleted && !isWebType();
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    /**
     * Plain articles that carry a topic (a positive topic_group_id) are left out of the feed.
     */
    public boolean hasTopic() {
        return mTopicGroupId > 0;
    }

    /**
     * The server recommends this article again (reback_flag positive).
     */
    public boolean isReback() {
        return mRebackFlag > 0;
    }

    public boolean hasImpression() {
        return mImpressionTimestamp > 0;
    }

    public void setImpressionTimestamp(long timestamp) {
        mImpressionTimestamp = timestamp;
    }

    /**
     * The first fetch URL of the middle image, else of the first list image, else of the large
     * image. Null when there is no image or the chosen one has no URL.
     */
    public String getSharedImageUrl() {
        ImageInfo image = mMiddleImage;
        if (image == null && mImageInfoList != null && !mImageInfoList.isEmpty()) {
            image = mImageInfoList.get(0);
        }
        if (image == null) {
            image = mLargeImage;
        }
        if (image == null) {
            return null;
        }
        List<ImageUrl> urls = ImageInfo.extractImageUrlList(image.mUri, image.mUrlList);
        return urls.isEmpty() ? null : urls.get(0).url;
    }

    /**
     * Asks before an app download. The title is the app name when there is one; the message is
     * the given one, or the stock download question when it is empty. openUrl and webUrl are the
     * ad's links and are not shown. Confirm and cancel buttons call onConfirm and onCancel; back or
     * a touch outside calls onDismiss. A null context shows nothing.
     */
    public static void showDownloadDialog(Context context, String openUrl, String appName, String message,
                                          String webUrl, final DownloadCallback callback) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isEmpty(appName)) {
            builder.setTitle(appName);
        }
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(ResourcesId.inst().getId("string", "jrtt_file_download_confirm"));
        }
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_label_confirm"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_label_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        builder.show();
    }
}
