package com.ss.android.sdk.minusscreen.common.sort;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.app.adapter.CommentAdapter;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.cell.ArticleCell;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;
import com.ss.android.sdk.minusscreen.common.model.forum.Forum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local SQLite store of the feed and of the user's state on its items.
 * <ul>
 * <li>feed_cell: the cells of each category list as the server sent them (their raw JSON), with
 * the read time and dislike recorded on this device. A category also keeps the time its list was
 * last saved.</li>
 * <li>item: one row per article or essay: its server fields as JSON plus what only this device
 * knows (read, impression and web load times, repin, dislike, deleted). Cells read back from
 * feed_cell take their counts and the user's state from here, which is kept at least as fresh as
 * the cell.</li>
 * <li>article_detail: article bodies with their ETag and max-age; entry: posts saved per user;
 * forum; search_history; item_action: actions recorded for later upload.</li>
 * </ul>
 * All methods are synchronized on the store and may be called from any thread; most callers use a
 * worker thread.
 */
public class ArticleStatsStore implements CommentAdapter {
    private static final String TAG = "ArticleStatsStore";
    private static final String DB_NAME = "ss_article_stats.db";
    private static final int DB_VERSION = 1;

    private static final int ITEM_ARTICLE = 0;
    private static final int ITEM_ESSAY = 1;

    /** Cells kept per category; older ones are dropped when a list is saved. */
    private static final int MAX_CELLS_PER_CATEGORY = 200;
    /** Words kept per search type. */
    private static final int MAX_HISTORY = 20;

    private static final String T_CELL = "feed_cell";
    private static final String T_CATEGORY = "category_meta";
    private static final String T_ITEM = "item";
    private static final String T_DETAIL = "article_detail";
    private static final String T_ENTRY = "entry";
    private static final String T_FORUM = "forum";
    private static final String T_HISTORY = "search_history";
    private static final String T_ACTION = "item_action";

    private static ArticleStatsStore instance;

    private final DbHelper helper;

    public static synchronized ArticleStatsStore getInstance(Context context) {
        if (instance == null) {
            instance = new ArticleStatsStore(context.getApplicationContext());
        }
        return instance;
    }

    private ArticleStatsStore(Context context) {
        this.helper = new DbHelper(context);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_CELL + " (cat TEXT NOT NULL, cell_key TEXT NOT NULL,"
                    + " cell_type INTEGER NOT NULL, behot_time INTEGER NOT NULL DEFAULT 0, cell_data TEXT,"
                    + " read_time INTEGER NOT NULL DEFAULT 0, disliked INTEGER NOT NULL DEFAULT 0,"
                    + " PRIMARY KEY (cat, cell_key, cell_type))");
            db.execSQL("CREATE INDEX idx_cell_time ON " + T_CELL + " (cat, behot_time)");
            db.execSQL("CREATE TABLE " + T_CATEGORY + " (cat TEXT PRIMARY KEY, top_time INTEGER,"
                    + " bottom_time INTEGER, save_time INTEGER)");
            db.execSQL("CREATE TABLE " + T_ITEM + " (item_type INTEGER NOT NULL, item_key TEXT NOT NULL,"
                    + " group_id INTEGER, item_id INTEGER, aggr_type INTEGER, behot_time INTEGER, data TEXT,"
                    + " read_time INTEGER DEFAULT 0, impression_time INTEGER DEFAULT 0,"
                    + " user_repin INTEGER DEFAULT 0, user_repin_time INTEGER DEFAULT 0,"
                    + " user_dislike INTEGER DEFAULT 0, web_load_time INTEGER DEFAULT 0,"
                    + " web_try_time INTEGER DEFAULT 0, content_loaded INTEGER DEFAULT 0,"
                    + " deleted INTEGER DEFAULT 0, ext_json TEXT, stats_time INTEGER DEFAULT 0,"
                    + " update_time INTEGER DEFAULT 0, PRIMARY KEY (item_type, item_key))");
            db.execSQL("CREATE INDEX idx_item_group ON " + T_ITEM + " (group_id, item_id)");
            db.execSQL("CREATE TABLE " + T_DETAIL + " (group_id INTEGER NOT NULL, item_id INTEGER NOT NULL,"
                    + " aggr_type INTEGER, content TEXT, etag TEXT, image_detail TEXT, thumb_image TEXT,"
                    + " fetch_time INTEGER, max_age INTEGER, PRIMARY KEY (group_id, item_id))");
            db.execSQL("CREATE TABLE " + T_ENTRY + " (user_id INTEGER NOT NULL, entry_id INTEGER NOT NULL,"
                    + " cell_type INTEGER, category TEXT, cell_data TEXT, content TEXT, save_time INTEGER,"
                    + " PRIMARY KEY (user_id, entry_id))");
            db.execSQL("CREATE TABLE " + T_FORUM + " (forum_id INTEGER PRIMARY KEY, name TEXT, avatar_url TEXT,"
                    + " banner_url TEXT, description TEXT, count_desc TEXT, participant_count INTEGER,"
                    + " follower_count INTEGER, url TEXT, talk_count INTEGER, share_url TEXT, share_content TEXT,"
                    + " timestamp INTEGER)");
            db.execSQL("CREATE TABLE " + T_HISTORY + " (search_type INTEGER NOT NULL, word TEXT NOT NULL,"
                    + " time INTEGER, PRIMARY KEY (search_type, word))");
            db.execSQL("CREATE TABLE " + T_ACTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " action INTEGER, item_key TEXT, category TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    // ---- category lists

    /**
     * Up to count cells of the category, newest first, below maxTime when it is positive. Disliked
     * cells are left out. hasMore[0] tells whether more cells are stored below the last one;
     * saveTime[0] is when the list was last saved, 0 if never.
     */
    public synchronized List<FeedItem> queryCategoryList(long maxTime, int count, String category,
                                                         boolean[] hasMore, long[] saveTime) {
        List<FeedItem> list = new ArrayList<FeedItem>();
        String cat = nonNull(category);
        if (count <= 0) {
            count = 20;
        }
        String where = "cat = ? AND disliked = 0" + (maxTime > 0 ? " AND behot_time < ?" : "");
        String[] args = maxTime > 0 ? new String[]{cat, String.valueOf(maxTime)} : new String[]{cat};
        Cursor c = db().query(T_CELL, new String[]{"cell_type", "behot_time", "cell_data", "read_time"},
                where, args, null, null, "behot_time DESC", String.valueOf(count + 1));
        boolean more = false;
        try {
            while (c.moveToNext()) {
                if (list.size() >= count) {
                    more = true;
                    break;
                }
                FeedItem item = restoreCell(cat, c.getInt(0), c.getLong(1), c.getString(2), c.getLong(3));
                if (item != null) {
                    list.add(item);
                }
            }
        } finally {
            c.close();
        }
        if (hasMore != null && hasMore.length > 0) {
            hasMore[0] = more;
        }
        if (saveTime != null && saveTime.length > 0) {
            saveTime[0] = querySaveTime(cat);
        }
        return list;
    }

    private long querySaveTime(String cat) {
        Cursor c = db().query(T_CATEGORY, new String[]{"save_time"}, "cat = ?", new String[]{cat},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /**
     * Saves a page of the category list the server sent, newest first. topTime and bottomTime
     * bound the part of the list the page answers for: stored cells in that range that the page
     * no longer has are dropped. A fresh load (the first page, asked without bounds) replaces the
     * whole stored list. Read times and dislikes already stored for a cell are kept. hasMore[0]
     * tells whether older cells stay stored below the page.
     */
    public synchronized void saveCategoryList(List<FeedItem> items, String category, long topTime,
                                              long bottomTime, boolean fresh, boolean[] hasMore) {
        String cat = nonNull(category);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            List<String[]> kept = new ArrayList<String[]>();
            String where;
            String[] args;
            if (fresh) {
                where = "cat = ? AND disliked = 0";
                args = new String[]{cat};
            } else {
                long low = Math.min(topTime, bottomTime);
                long high = Math.max(topTime, bottomTime);
                where = "cat = ? AND disliked = 0 AND behot_time >= ? AND behot_time <= ?";
                args = new String[]{cat, String.valueOf(low), String.valueOf(high)};
            }
            keepReadTimes(db, where, args, kept);
            db.delete(T_CELL, where, args);
            if (items != null) {
                for (FeedItem item : items) {
                    writeCell(db, cat, item);
                    writeItemOf(db, item);
                }
            }
            for (String[] row : kept) {
                db.execSQL("UPDATE " + T_CELL + " SET read_time = MAX(read_time, ?) WHERE cat = ? AND cell_key = ?"
                        + " AND cell_type = ?", new Object[]{Long.valueOf(row[2]), cat, row[0], row[1]});
            }
            ContentValues values = new ContentValues();
            values.put("cat", cat);
            values.put("top_time", topTime);
            values.put("bottom_time", bottomTime);
            values.put("save_time", System.currentTimeMillis());
            db.insertWithOnConflict(T_CATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            trimCategory(db, cat);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "save category list failed: " + e);
        } finally {
            db.endTransaction();
        }
        if (hasMore != null && hasMore.length > 0) {
            long bottom = Math.min(topTime, bottomTime);
            Cursor c = db.query(T_CELL, new String[]{"cell_key"}, "cat = ? AND behot_time < ?",
                    new String[]{cat, String.valueOf(bottom)}, null, null, null, "1");
            try {
                hasMore[0] = c.moveToFirst();
            } finally {
                c.close();
            }
        }
    }

    private static void keepReadTimes(SQLiteDatabase db, String where, String[] args, List<String[]> kept) {
        Cursor c = db.query(T_CELL, new String[]{"cell_key", "cell_type", "read_time"},
                where + " AND read_time > 0", args, null, null, null);
        try {
            while (c.moveToNext()) {
                kept.add(new String[]{c.getString(0), String.valueOf(c.getInt(1)), String.valueOf(c.getLong(2))});
            }
        } finally {
            c.close();
        }
    }

    private void trimCategory(SQLiteDatabase db, String cat) {
        db.execSQL("DELETE FROM " + T_CELL + " WHERE cat = ? AND rowid NOT IN (SELECT rowid FROM " + T_CELL
                + " WHERE cat = ? ORDER BY behot_time DESC LIMIT " + MAX_CELLS_PER_CATEGORY + ")",
                new Object[]{cat, cat});
    }

    /** Drops the stored list of the category. */
    public synchronized void clearCategory(String category) {
        String cat = nonNull(category);
        SQLiteDatabase db = db();
        db.delete(T_CELL, "cat = ?", new String[]{cat});
        db.delete(T_CATEGORY, "cat = ?", new String[]{cat});
    }

    /** Drops every stored list and article body; the user's state on items is kept. */
    public synchronized void clearCache() {
        SQLiteDatabase db = db();
        db.delete(T_CELL, null, null);
        db.delete(T_CATEGORY, null, null);
        db.delete(T_DETAIL, null, null);
    }

    /** The stored cell, or null. */
    public synchronized FeedItem queryFeedItem(String key, String category, int cellType) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        String cat = nonNull(category);
        Cursor c = db().query(T_CELL, new String[]{"behot_time", "cell_data", "read_time"},
                "cat = ? AND cell_key = ? AND cell_type = ?", new String[]{cat, key, String.valueOf(cellType)},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return restoreCell(cat, cellType, c.getLong(0), c.getString(1), c.getLong(2));
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Stores cells outside a list page (search results, a stream, an article read in full), each
     * under its own category, replacing the stored copy.
     */
    public synchronized void saveFeedItems(List<FeedItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                if (item == null) {
                    continue;
                }
                writeCell(db, nonNull(item.category), item);
                writeItemOf(db, item);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "save feed items failed: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the cell under its category, replacing the stored copy. */
    public synchronized void saveItem(FeedItem item) {
        if (item == null) {
            return;
        }
        writeCell(db(), nonNull(item.category), item);
    }

    /** Rewrites the stored copies of the cell, in every category that has it. */
    public synchronized void updateItem(FeedItem item) {
        updateCellData(item);
    }

    /** The same as updateItem, for a card whose articles changed. */
    public synchronized void updateCellRef(FeedItem item) {
        updateCellData(item);
    }

    private void updateCellData(FeedItem item) {
        if (item == null || StringUtils.isEmpty(item.key)) {
            return;
        }
        syncPanel(item);
        ContentValues values = new ContentValues();
        values.put("cell_data", item.cellData);
        int rows = db().update(T_CELL, values, "cell_key = ? AND cell_type = ?",
                new String[]{item.key, String.valueOf(item.cellType)});
        if (rows == 0) {
            writeCell(db(), nonNull(item.category), item);
        }
    }

    /** Records the read time of a cell that is neither article nor essay. */
    public synchronized void recordItem(FeedItem item) {
        if (item == null || StringUtils.isEmpty(item.key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read_time", item.readTimestamp);
        db().update(T_CELL, values, "cell_key = ? AND cell_type = ?",
                new String[]{item.key, String.valueOf(item.cellType)});
    }

    /** Marks the cell disliked, so the list read from the store leaves it out. */
    public synchronized void onItemDisliked(int cellType, String key, String category) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("disliked", 1);
        db().update(T_CELL, values, "cat = ? AND cell_key = ? AND cell_type = ?",
                new String[]{nonNull(category), key, String.valueOf(cellType)});
        if (cellType == 0 || cellType == 3) {
            ContentValues state = new ContentValues();
            state.put("user_dislike", 1);
            db().update(T_ITEM, state, "item_type = ? AND item_key = ?",
                    new String[]{String.valueOf(cellType == 0 ? ITEM_ARTICLE : ITEM_ESSAY), key});
        }
    }

    /**
     * Writes a cell, keeping the read time and dislike already stored for it. A cell without raw
     * JSON is stored with the JSON of its article.
     */
    private void writeCell(SQLiteDatabase db, String cat, FeedItem item) {
        if (item == null || StringUtils.isEmpty(item.key)) {
            return;
        }
        syncPanel(item);
        String data = item.cellData;
        if (StringUtils.isEmpty(data) && item.cellType == 0 && item.article != null) {
            data = articleToJson(item.article).toString();
        }
        if (StringUtils.isEmpty(data)) {
            return;
        }
        long readTime = item.readTimestamp;
        int disliked = item.isDisliked ? 1 : 0;
        Cursor c = db.query(T_CELL, new String[]{"read_time", "disliked"},
                "cat = ? AND cell_key = ? AND cell_type = ?",
                new String[]{cat, item.key, String.valueOf(item.cellType)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                readTime = Math.max(readTime, c.getLong(0));
                disliked = Math.max(disliked, c.getInt(1));
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("cat", cat);
        values.put("cell_key", item.key);
        values.put("cell_type", item.cellType);
        values.put("behot_time", item.behotTime);
        values.put("cell_data", data);
        values.put("read_time", readTime);
        values.put("disliked", disliked);
        db.insertWithOnConflict(T_CELL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts a web panel's loaded template and data into its raw JSON, which is what is stored. */
    private static void syncPanel(FeedItem item) {
        if (item.templateCell == null || item.cellType != 25) {
            return;
        }
        FeedItem.putExtra(item, "template_html", item.templateCell.templateHtml);
        FeedItem.putExtra(item, "last_timestamp", String.valueOf(item.templateCell.lastTimestamp));
        FeedItem.putExtra(item, "data_flag", String.valueOf(item.templateCell.dataFlag));
        FeedItem.putExtra(item, "data", item.templateCell.data != null ? item.templateCell.data.toString() : "");
    }

    /**
     * Rebuilds a cell from its raw JSON the way the feed parser does, then applies the stored state
     * of its article or essay. Null when the JSON no longer parses into a cell.
     */
    private FeedItem restoreCell(String cat, int cellType, long behotTime, String data, long readTime) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
        FeedItem item = new FeedItem(cellType, cat, behotTime);
        boolean ok;
        switch (cellType) {
            case 0:
                ok = FeedItem.extractArticle(item, json);
                if (ok) {
                    FeedItem.extractCommon(item, json, true);
                }
                break;
            case 3:
                ok = FeedItem.extractType3(item, json);
                break;
            case 10:
                ok = FeedItem.extractType10(item, json, true);
                if (ok) {
                    FeedItem.extractCommon(item, json, true);
                }
                break;
            case 11: {
                long groupId = json.optLong("group_id");
                ok = groupId > 0;
                if (ok) {
                    Article2 article2 = new Article2(groupId);
                    article2.parseJson(json);
                    item.groupItem = article2;
                    item.key = String.valueOf(groupId);
                    FeedItem.extractCommon(item, json, true);
                }
                break;
            }
            case 16:
                ok = FeedItem.extractType16(item, json, true);
                if (ok) {
                    FeedItem.extractCommon(item, json, true);
                }
                break;
            case 17:
                ok = FeedItem.extractType17(item, json, true);
                break;
            case 25:
                ok = FeedItem.extractTemplate(item, json);
                break;
            case 30:
                ok = FeedItem.extractType30(item, json, true);
                break;
            default:
                ok = false;
                break;
        }
        if (!ok) {
            return null;
        }
        if (behotTime > 0) {
            item.behotTime = behotTime;
            item.sortTime = behotTime;
        }
        if (readTime > item.readTimestamp) {
            item.setReadTimestamp(readTime);
        }
        SpipeItem spipeItem = item.getSpipeItem();
        if (spipeItem != null) {
            SpipeItem stored = queryItem(spipeItem instanceof Article ? ITEM_ARTICLE : ITEM_ESSAY,
                    spipeItem.getItemKey());
            if (stored != null) {
                applyState(spipeItem, stored);
            }
            if (spipeItem.mReadTimestamp > item.readTimestamp) {
                item.setReadTimestamp(spipeItem.mReadTimestamp);
            }
        }
        return item;
    }

    /** Copies the counts and the user's state of the stored copy onto target. */
    private static void applyState(SpipeItem target, SpipeItem stored) {
        target.mCommentCount = stored.mCommentCount;
        target.mDiggCount = stored.mDiggCount;
        target.mBuryCount = stored.mBuryCount;
        target.mRepinCount = stored.mRepinCount;
        target.mLikeCount = stored.mLikeCount;
        target.mUserDigg = stored.mUserDigg;
        target.mUserBury = stored.mUserBury;
        target.mUserLike = stored.mUserLike;
        target.mUserRepin = stored.mUserRepin;
        target.mUserRepinTime = stored.mUserRepinTime;
        target.mUserDislike = stored.mUserDislike;
        target.mDeleted = stored.mDeleted;
        target.mStatsTimestamp = Math.max(target.mStatsTimestamp, stored.mStatsTimestamp);
        target.mReadTimestamp = Math.max(target.mReadTimestamp, stored.mReadTimestamp);
        target.mImpressionTimestamp = Math.max(target.mImpressionTimestamp, stored.mImpressionTimestamp);
        if (target instanceof Article && stored instanceof Article) {
            Article a = (Article) target;
            Article s = (Article) stored;
            a.mWebTcLoadTime = Math.max(a.mWebTcLoadTime, s.mWebTcLoadTime);
            a.mWebTypeTryLoadTime = Math.max(a.mWebTypeTryLoadTime, s.mWebTypeTryLoadTime);
            a.mContentLoaded = a.mContentLoaded || s.mContentLoaded;
            if (!StringUtils.isEmpty(s.mExtJson)) {
                a.mExtJson = s.mExtJson;
            }
        }
    }

    // ---- items (articles and essays)

    /** Writes the article or essay of a cell as the server sent it; local state stays. */
    private void writeItemOf(SQLiteDatabase db, FeedItem item) {
        if (item.cellType == 0 && item.article != null) {
            writeItem(db, item.article, false);
        } else if (item.cellType == 3 && item.feedArticle != null) {
            writeItem(db, item.feedArticle, false);
        }
    }

    /**
     * Writes an item row. With full set, every column comes from the object, which holds the
     * current state; without it, only the server fields are written to an existing row and its
     * local state stays.
     */
    private void writeItem(SQLiteDatabase db, SpipeItem item, boolean full) {
        if (item == null || item.mGroupId <= 0) {
            return;
        }
        int type;
        String data;
        if (item instanceof Article) {
            type = ITEM_ARTICLE;
            data = articleToJson((Article) item).toString();
        } else if (item instanceof FeedArticle) {
            type = ITEM_ESSAY;
            data = essayToJson((FeedArticle) item).toString();
        } else {
            return;
        }
        String key = item.getItemKey();
        ContentValues server = new ContentValues();
        server.put("group_id", item.mGroupId);
        server.put("item_id", item.mItemId);
        server.put("aggr_type", item.mAggrType);
        server.put("behot_time", item.mBehotTime);
        server.put("data", data);
        server.put("update_time", System.currentTimeMillis());
        if (!full) {
            int rows = db.update(T_ITEM, server, "item_type = ? AND item_key = ?",
                    new String[]{String.valueOf(type), key});
            if (rows > 0) {
                return;
            }
        }
        ContentValues values = new ContentValues(server);
        values.put("item_type", type);
        values.put("item_key", key);
        values.put("read_time", item.mReadTimestamp);
        values.put("impression_time", item.mImpressionTimestamp);
        values.put("user_repin", item.mUserRepin ? 1 : 0);
        values.put("user_repin_time", item.mUserRepinTime);
        values.put("user_dislike", item.mUserDislike ? 1 : 0);
        values.put("deleted", item.mDeleted ? 1 : 0);
        values.put("stats_time", item.mStatsTimestamp);
        if (item instanceof Article) {
            Article article = (Article) item;
            values.put("web_load_time", article.mWebTcLoadTime);
            values.put("web_try_time", article.mWebTypeTryLoadTime);
            values.put("content_loaded", article.mContentLoaded ? 1 : 0);
            values.put("ext_json", article.mExtJson);
        }
        db.insertWithOnConflict(T_ITEM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private SpipeItem queryItem(int type, String key) {
        Cursor c = db().query(T_ITEM, null, "item_type = ? AND item_key = ?",
                new String[]{String.valueOf(type), key}, null, null, null);
        try {
            return c.moveToFirst() ? readItem(c) : null;
        } finally {
            c.close();
        }
    }

    /** The article or essay of the row the cursor is on, or null when its JSON is broken. */
    private static SpipeItem readItem(Cursor c) {
        int type = c.getInt(c.getColumnIndexOrThrow("item_type"));
        long groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
        long itemId = c.getLong(c.getColumnIndexOrThrow("item_id"));
        int aggrType = c.getInt(c.getColumnIndexOrThrow("aggr_type"));
        JSONObject json;
        try {
            json = new JSONObject(nonNull(c.getString(c.getColumnIndexOrThrow("data"))));
        } catch (JSONException e) {
            return null;
        }
        SpipeItem item;
        if (type == ITEM_ARTICLE) {
            Article article = new Article(groupId, itemId, aggrType);
            article.extractFields(json);
            article.mWebTcLoadTime = c.getLong(c.getColumnIndexOrThrow("web_load_time"));
            article.mWebTypeTryLoadTime = c.getLong(c.getColumnIndexOrThrow("web_try_time"));
            article.mContentLoaded = c.getInt(c.getColumnIndexOrThrow("content_loaded")) != 0;
            article.mExtJson = c.getString(c.getColumnIndexOrThrow("ext_json"));
            item = article;
        } else {
            FeedArticle essay = new FeedArticle(groupId);
            essay.mItemId = itemId;
            essay.mAggrType = aggrType;
            essay.extractFields(json);
            item = essay;
        }
        item.mBehotTime = c.getLong(c.getColumnIndexOrThrow("behot_time"));
        item.mReadTimestamp = c.getLong(c.getColumnIndexOrThrow("read_time"));
        item.mImpressionTimestamp = c.getLong(c.getColumnIndexOrThrow("impression_time"));
        item.mUserRepin = c.getInt(c.getColumnIndexOrThrow("user_repin")) != 0;
        item.mUserRepinTime = c.getLong(c.getColumnIndexOrThrow("user_repin_time"));
        item.mUserDislike = c.getInt(c.getColumnIndexOrThrow("user_dislike")) != 0;
        item.mDeleted = c.getInt(c.getColumnIndexOrThrow("deleted")) != 0;
        item.mStatsTimestamp = c.getLong(c.getColumnIndexOrThrow("stats_time"));
        return item;
    }

    /** Stores the item with its current counts and the user's state on it. */
    public synchronized void update(SpipeItem item) {
        writeItem(db(), item, true);
    }

    public synchronized void updateArticle(Article article) {
        writeItem(db(), article, true);
    }

    /** Stores the essay as it is now. */
    public synchronized void saveItem(FeedArticle essay) {
        writeItem(db(), essay, true);
    }

    public synchronized void recordRead(Article article) {
        writeItem(db(), article, true);
    }

    public synchronized void recordRead(FeedArticle essay) {
        writeItem(db(), essay, true);
    }

    /** Records when the article's web page was last loaded in full. */
    public synchronized void updateWebLoadTime(long groupId, long itemId, long time, boolean loaded) {
        ContentValues values = new ContentValues();
        values.put("web_load_time", time);
        values.put("content_loaded", loaded ? 1 : 0);
        db().update(T_ITEM, values, "item_type = ? AND group_id = ? AND item_id = ?",
                new String[]{String.valueOf(ITEM_ARTICLE), String.valueOf(groupId), String.valueOf(itemId)});
    }

    /** Forgets the article: its row, its cells and its body. */
    public synchronized void deleteItem(Article article) {
        if (article == null) {
            return;
        }
        String key = article.getItemKey();
        SQLiteDatabase db = db();
        db.delete(T_ITEM, "item_type = ? AND item_key = ?", new String[]{String.valueOf(ITEM_ARTICLE), key});
        db.delete(T_CELL, "cell_key = ? AND cell_type = 0", new String[]{key});
        db.delete(T_DETAIL, "group_id = ? AND item_id = ?",
                new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)});
    }

    // ---- repins (favorites)

    /** Stores the user's saved articles as the favorites list sent them. */
    public synchronized void saveRepinArticles(List<Article> articles) {
        saveRepins(articles);
    }

    /** Stores the user's saved essays as the favorites list sent them. */
    public synchronized void saveRepinItems(List<? extends SpipeItem> items) {
        saveRepins(items);
    }

    private void saveRepins(List<? extends SpipeItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (SpipeItem item : items) {
                if (item == null || item.mGroupId <= 0) {
                    continue;
                }
                writeItem(db, item, false);
                ContentValues values = new ContentValues();
                values.put("user_repin", item.mUserRepin ? 1 : 0);
                if (item.mUserRepinTime > 0) {
                    values.put("user_repin_time", item.mUserRepinTime);
                }
                db.update(T_ITEM, values, "item_type = ? AND item_key = ?",
                        new String[]{String.valueOf(item instanceof Article ? ITEM_ARTICLE : ITEM_ESSAY),
                                item.getItemKey()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "save repins failed: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Up to count saved articles and essays, most recently saved first, saved before maxRepinTime
     * when it is positive.
     */
    public synchronized List<FeedItem> queryRepinList(long maxRepinTime, int count) {
        List<FeedItem> list = new ArrayList<FeedItem>();
        if (count <= 0) {
            count = 20;
        }
        String where = "user_repin = 1" + (maxRepinTime > 0 ? " AND user_repin_time < ?" : "");
        String[] args = maxRepinTime > 0 ? new String[]{String.valueOf(maxRepinTime)} : null;
        Cursor c = db().query(T_ITEM, null, where, args, null, null, "user_repin_time DESC",
                String.valueOf(count));
        try {
            while (c.moveToNext()) {
                SpipeItem item = readItem(c);
                if (item instanceof Article) {
                    list.add(new FeedItem("", item.mBehotTime, (Article) item));
                } else if (item instanceof FeedArticle) {
                    list.add(new FeedItem("", item.mBehotTime, (FeedArticle) item));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- article bodies

    public synchronized void saveArticleDetail(long groupId, long itemId, int aggrType, String content,
                                               String etag, String imageDetail, String thumbImage,
                                               long fetchTime, long maxAge) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("item_id", itemId);
        values.put("aggr_type", aggrType);
        values.put("content", content);
        values.put("etag", etag);
        values.put("image_detail", imageDetail);
        values.put("thumb_image", thumbImage);
        values.put("fetch_time", fetchTime);
        values.put("max_age", maxAge);
        db().insertWithOnConflict(T_DETAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** After a 304: the stored body is still good; its fetch time and max-age move on. */
    public synchronized void updateDetailCacheTime(long groupId, long itemId, int aggrType, String etag,
                                                   long fetchTime, long maxAge) {
        ContentValues values = new ContentValues();
        values.put("fetch_time", fetchTime);
        values.put("max_age", maxAge);
        if (etag != null) {
            values.put("etag", etag);
        }
        db().update(T_DETAIL, values, "group_id = ? AND item_id = ?",
                new String[]{String.valueOf(groupId), String.valueOf(itemId)});
    }

    /**
     * The stored body of the article, filled like a fetched one (content in title, the image lists
     * as JSON text in label and url), or null. With onlyFresh set, a body older than its max-age
     * counts as absent.
     */
    public synchronized ArticleCell getArticleDetail(Article article, boolean onlyFresh) {
        if (article == null) {
            return null;
        }
        Cursor c = db().query(T_DETAIL, new String[]{"aggr_type", "content", "image_detail", "thumb_image",
                        "fetch_time", "max_age"}, "group_id = ? AND item_id = ?",
                new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)},
                null, null, null);
        ArticleCell detail = null;
        try {
            if (c.moveToFirst()) {
                long fetchTime = c.getLong(4);
                long maxAge = c.getLong(5);
                if (onlyFresh && System.currentTimeMillis() > fetchTime + maxAge * 1000L) {
                    return null;
                }
                detail = new ArticleCell();
                detail.cellId = article.mGroupId;
                detail.groupId = article.mItemId;
                detail.cellType = c.getInt(0);
                detail.title = c.getString(1);
                detail.updateTime = fetchTime;
                String images = c.getString(2);
                String thumbs = c.getString(3);
                detail.label = nonNull(images);
                detail.url = thumbs;
                detail.images = parseImages(images);
                detail.coverImages = parseImages(thumbs);
            }
        } finally {
            c.close();
        }
        if (detail != null) {
            SpipeItem stored = queryItem(ITEM_ARTICLE, article.getItemKey());
            detail.article = stored instanceof Article ? (Article) stored : article;
        }
        return detail;
    }

    private static List<ImageInfo> parseImages(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return ImageInfo.parseImageList(new JSONArray(json), false);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- posts, forums, search history, actions

    /** Stores a post seen by the user (0 when nobody is logged in). */
    public synchronized void saveEntry(long userId, FeedItem entry) {
        if (entry == null || entry.id <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("entry_id", entry.id);
        values.put("cell_type", entry.cellType);
        values.put("category", entry.category);
        values.put("cell_data", entry.cellData);
        values.put("content", entry.content);
        values.put("save_time", System.currentTimeMillis());
        db().insertWithOnConflict(T_ENTRY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateForum(Forum forum) {
        if (forum == null || forum.forumId <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("forum_id", forum.forumId);
        values.put("name", forum.name);
        values.put("avatar_url", forum.avatarUrl);
        values.put("banner_url", forum.bannerUrl);
        values.put("description", forum.description);
        values.put("count_desc", forum.countDesc);
        values.put("participant_count", forum.participantCount);
        values.put("follower_count", forum.followerCount);
        values.put("url", forum.url);
        values.put("talk_count", forum.talkCount);
        values.put("share_url", forum.shareUrl);
        values.put("share_content", forum.shareContent);
        values.put("timestamp", forum.timestamp);
        db().insertWithOnConflict(T_FORUM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Remembers a searched word; a word searched again moves to the top. */
    public synchronized void addRecord(int searchType, String word, long time) {
        if (StringUtils.isEmpty(word)) {
            return;
        }
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("search_type", searchType);
        values.put("word", word);
        values.put("time", time);
        db.insertWithOnConflict(T_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.execSQL("DELETE FROM " + T_HISTORY + " WHERE search_type = ? AND word NOT IN (SELECT word FROM "
                + T_HISTORY + " WHERE search_type = ? ORDER BY time DESC LIMIT " + MAX_HISTORY + ")",
                new Object[]{searchType, searchType});
    }

    /** Up to max searched words of the type, latest first. */
    public synchronized List<String> getHistory(int searchType, int max) {
        List<String> list = new ArrayList<String>();
        if (max <= 0) {
            return list;
        }
        Cursor c = db().query(T_HISTORY, new String[]{"word"}, "search_type = ?",
                new String[]{String.valueOf(searchType)}, null, null, "time DESC", String.valueOf(max));
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteHistory(int searchType, String word) {
        if (word == null) {
            return;
        }
        db().delete(T_HISTORY, "search_type = ? AND word = ?", new String[]{String.valueOf(searchType), word});
    }

    public synchronized void clearRecords(int searchType) {
        db().delete(T_HISTORY, "search_type = ?", new String[]{String.valueOf(searchType)});
    }

    /** Records an action on an item (for example a repin in a category) for later upload. */
    public synchronized void addAction(int action, String itemKey, String category) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("item_key", itemKey);
        values.put("category", category);
        values.put("time", System.currentTimeMillis());
        db().insert(T_ACTION, null, values);
    }

    // ---- JSON of stored items: what their extractFields read back

    private static void putSpipeFields(JSONObject json, SpipeItem item) throws JSONException {
        json.put(SpipeItem.KEY_GROUP_ID, item.mGroupId);
        json.put(SpipeItem.KEY_ITEM_ID, item.mItemId);
        json.put(SpipeItem.KEY_AGGR_TYPE, item.mAggrType);
        json.put(SpipeItem.KEY_TAG, nonNull(item.mTag));
        json.put(SpipeItem.KEY_BEHOT_TIME, item.mBehotTime);
        json.put(SpipeItem.KEY_SHARE_URL, nonNull(item.mShareUrl));
        json.put(SpipeItem.KEY_COMMENT_COUNT, item.mCommentCount);
        json.put(SpipeItem.KEY_DIGG_COUNT, item.mDiggCount);
        json.put(SpipeItem.KEY_BURY_COUNT, item.mBuryCount);
        json.put(SpipeItem.KEY_REPIN_COUNT, item.mRepinCount);
        json.put(SpipeItem.KEY_USER_LIKE_COUNT, item.mLikeCount);
        json.put(SpipeItem.KEY_USER_DIGG, item.mUserDigg ? 1 : 0);
        json.put(SpipeItem.KEY_USER_BURY, item.mUserBury ? 1 : 0);
        json.put(SpipeItem.KEY_USER_LIKE, item.mUserLike ? 1 : 0);
    }

    private static JSONObject articleToJson(Article a) {
        JSONObject json = new JSONObject();
        try {
            putSpipeFields(json, a);
            json.put("title", nonNull(a.mTitle));
            json.put("source", nonNull(a.mSource));
            json.put("abstract", nonNull(a.mAbstract));
            json.put("keywords", nonNull(a.mKeywords));
            json.put("recommend_reason", nonNull(a.mRecommendReason));
            json.put("article_url", nonNull(a.mArticleUrl));
            json.put("open_url", nonNull(a.mOpenUrl));
            json.put("open_page_url", nonNull(a.mOpenPageUrl));
            json.put("app_schema", nonNull(a.mAppSchema));
            putImage(json, "large_image", a.mLargeImage);
            putImage(json, "middle_image", a.mMiddleImage);
            if (a.mImageInfoList != null) {
                JSONArray list = new JSONArray();
                for (ImageInfo info : a.mImageInfoList) {
                    JSONObject obj = info != null ? info.toJsonObj() : null;
                    if (obj != null) {
                        list.put(obj);
                    }
                }
                json.put("image_list", list);
            }
            json.put("has_image", a.mHasImage ? 1 : 0);
            json.put("has_video", a.mHasVideo ? 1 : 0);
            json.put("video_duration", a.mVideoDuration);
            json.put("list_play", a.mListPlay ? 1 : 0);
            json.put("show_related_image", a.mShowRelatedImage ? 1 : 0);
            json.put("article_type", a.mArticleType);
            json.put("natant_level", a.mNatantLevel);
            json.put("preload_web", a.mPreloadWeb);
            json.put("display_type", a.mDisplayType);
            json.put("group_type", a.mGroupType);
            json.put("subject_group_id", a.mSubjectGroupId);
            json.put("item_version", a.mItemVersion);
            json.put("topic_group_id", a.mTopicGroupId);
            json.put("reback_flag", a.mRebackFlag);
            if (a.mComment != null) {
                json.put("comment", commentToJson(a.mComment));
            }
        } catch (JSONException e) {
            Logger.w(TAG, "article to json failed: " + e);
        }
        return json;
    }

    private static JSONObject essayToJson(FeedArticle e) {
        JSONObject json = new JSONObject();
        try {
            putSpipeFields(json, e);
            json.put("content", nonNull(e.content));
            putRawObject(json, "large_image", e.largeImageJson);
            putRawObject(json, "middle_image", e.middleImageJson);
            json.put("group_flags", e.groupFlags);
            json.put("display_type", e.displayType);
            if (e.comment != null) {
                json.put("comment", commentToJson(e.comment));
            }
            if (e.label != null) {
                json.put("label", nonNull(e.label.text));
                json.put("label_style", e.label.style);
            }
            if (!StringUtils.isEmpty(e.godCommentsJson)) {
                json.put("god_comments", new JSONArray(e.godCommentsJson));
            }
        } catch (JSONException ex) {
            Logger.w(TAG, "essay to json failed: " + ex);
        }
        return json;
    }

    /** The keys both comment parsers (CommentItem and the essay's) read. */
    private static JSONObject commentToJson(CommentItem comment) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("comment_id", comment.id);
        json.put("group_id", comment.groupId);
        json.put("user_id", comment.userId);
        json.put("user_name", nonNull(comment.userName));
        json.put("screen_name", nonNull(comment.userName));
        json.put("avatar_url", nonNull(comment.avatarUrl));
        json.put("user_verified", comment.userVerified);
        json.put("text", nonNull(comment.text));
        json.put("create_time", comment.createTime);
        json.put("digg_count", comment.diggCount);
        json.put("bury_count", comment.buryCount);
        json.put("reply_count", comment.replyCount);
        json.put("comment_count", comment.commentCount);
        json.put("user_digg", comment.userDigg ? 1 : 0);
        json.put("user_bury", comment.userBury ? 1 : 0);
        json.put("from_friend", comment.fromFriend ? 1 : 0);
        if (comment.userInfo != null) {
            json.put("is_blocked", comment.userInfo.isBlocked() ? 1 : 0);
            json.put("is_blocking", comment.userInfo.isBlocking() ? 1 : 0);
        }
        return json;
    }

    private static void putImage(JSONObject json, String key, ImageInfo info) throws JSONException {
        JSONObject obj = info != null ? info.toJsonObj() : null;
        if (obj != null) {
            json.put(key, obj);
        }
    }

    private static void putRawObject(JSONObject json, String key, String raw) {
        if (StringUtils.isEmpty(raw)) {
            return;
        }
        try {
            json.put(key, new JSONObject(raw));
        } catch (JSONException e) {
            // a broken image is left out
        }
    }
}
