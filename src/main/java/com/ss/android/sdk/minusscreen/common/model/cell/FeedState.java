/*
 * Mutable record of one feed's state. It holds fixed feed and category ids, paging flags and a
 * cursor, the loaded article lists, scroll position, cache markers, header and share data, typed
 * cell slots, and an article's detail counters. It has no methods, so every rule lives in the code
 * that writes to it. The lists are final and start empty, so callers change them in place instead
 * of replacing them.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import com.ss.android.sdk.article.base.app.comment.CommentList;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.UserInfo;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于描述一个feed流状态
 */

public class FeedState {

    /**
     * Only the two ids are required; every other field starts at its declared default.
     */
    public FeedState(long feedId, long categoryId) {
        this.feedId = feedId;
        this.categoryId = categoryId;
    }

    public final long feedId;

    public final long categoryId;

    public String categoryName;

    public boolean hasMore = false;

    public boolean isLoading = false;

    public String nextCursor;

    public CommentList commentSettings = null;

    public int pageIndex;

    public long lastRefreshTime;

    public final List<Article> articles = new ArrayList<>();

    public final List<Article> topArticles = new ArrayList<>();
    public final List<Article> pinnedArticles = new ArrayList<>();

    public String errorMessage = null;

    public int errorCode = 0;

    /**
     * Key/value pairs. cellCount below is a separate number, and nothing here ties it to the size
     * of this list.
     */
    public final List<StringPair> cells = new ArrayList<>();

    public int cellCount = 0;

    public final List<UserInfo> userRelations = new ArrayList<>();

    public boolean isEmpty;
    public boolean isFinished;
    /**
     * These positions start at -1, before any position has been recorded.
     */
    public int lastPosition = -1;
    public int firstVisible = -1;
    public int lastVisible = -1;
    public int scrollOffset = -1;
    public boolean isShown;
    public boolean isReady;
    public boolean needsRefresh;

    public boolean isCached = false;
    /**
     * Stays -1 until a version is stored; isCached starts false.
     */
    public int cacheVersion = -1;

    public String title = null;
    public String subtitle = null;
    public String iconUrl = null;
    public String shareUrl = null;
    public String source = null;
    public String coverUrl = null;
    public boolean isSponsored = false;
    /**
     * Each slot starts null and holds the class named by its type, whatever the field name says:
     * feedArticle holds an ImageOnlyCell, and shopItem holds an AdCell.
     */
    public PlainCell mediaInfo = null;
    public TextImageCell textImageCell = null;
    public ImageOnlyCell feedArticle = null;
    public TextImageListCell multiImageCell = null;
    public AdCell shopItem = null;
    public RatedAdItem extraData = null;

    /**
     * pageTitle and searchKeyword start empty, while keyword starts null.
     */
    public String pageTitle = "";
    public String searchKeyword = "";
    public String keyword;

    public long startTime;

    public long endTime;

    public int sortType;

    public String tag;

    public boolean isTop;

    public String moreUrl;

    public ImageInfo coverImage;

    public String extra;

    public boolean isLocked = false;

    public String actionUrl;

    public String shareTitle;

    public String shareText = null;

    // The article info answer (ArticleQueryThread.fetchArticleInfo), as the detail page reads it.
    public String webviewTrackKey;
    public String context;
    public String script;
    public String openUrl;
    public String likeFriendsText;
    public String displayUrl;
    public String displayTitle;
    public String actionDesc;
    public String linkText;
    public String linkUrl;
    public String forumText;
    public String forumUrl;
    /**
     * The detail flags and strings default to false and null.
     */
    public boolean banComment;
    public boolean deleted;
    public boolean isActivity;
    public boolean relatedVideoShowIcon;
    public boolean userDigg;
    public boolean userBury;
    public boolean userLike;
    public boolean showLike;
    public boolean showWeixinShare;
    public boolean showMomentShare;
    public boolean hasForumLink;
    public int flags;
    public int repinUserCount;
    /** The counts stay -1 when the answer has none. */
    public int diggCount = -1;
    public int buryCount = -1;
    public int repinCount = -1;
    public int commentCount = -1;
    public int likeCount = -1;
}
