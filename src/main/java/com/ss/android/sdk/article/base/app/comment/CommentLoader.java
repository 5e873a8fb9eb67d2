/*
 * Fetches comments for an article group over HTTP, parses the JSON reply into CommentList objects
 * stored back on the CommentLoadRequest, and reports the outcome to a Handler. run calls
 * loadComments and posts message 1003 on success or 1004 on failure, and both carry the request,
 * so the receiver reads the results or errorCode from it. A comment template string and its
 * version are shared process-wide in static fields guarded by lock. They are read lazily from
 * SharedPreferences, sent as tpl_version on combined (-2) requests, and replaced and persisted
 * whenever a reply carries a usable template.
 */
package com.ss.android.sdk.article.base.app.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.CommentItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentLoader extends ApiResponseUtils
{

    final Context context;
    final Handler handler;
    final CommentLoadRequest request;
    /**
     * Cached template text; stays empty until a non-empty stored template is found or a reply
     * supplies one.
     */
    static volatile String tplContent = "";
    /**
     * Version sent as tpl_version; starts at 1 and is only ever replaced by a positive version.
     */
    static int tplVersion = 1;
    /**
     * Set once the preferences have been consulted and never cleared, so stored values are read at
     * most once per process.
     */
    static volatile boolean tplLoaded = false;
    /**
     * Incremented each time a reply's template replaces the cached one.
     */
    static volatile int tplGeneration = 1;
    /**
     * Guards the template fields and their preference writes so content and version change
     * together.
     */
    static final Object lock = new Object();

    public CommentLoader(Context context, Handler handler, CommentLoadRequest request)
    {
        this.handler = handler;
        // The application context is kept rather than the one passed in, so the loader holds no
        // Activity while it works.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void run()
    {
        Message message;
        if (loadComments(context, request))
        {
            message = handler.obtainMessage(1003, request);
        } else
        {
            message = handler.obtainMessage(1004, request);
        }
        handler.sendMessage(message);
    }

    /**
     * Returns the cached template, reading the "comment_tpl" preferences on the first call only.
     * If the stored string is empty or the version is not positive (for example a stored version
     * of 0), the defaults stay: an empty string and version 1. tplLoaded is still set in that
     * case, so the preferences are not read again.
     */
    public static String getCommentTemplate(Context context)
    {
        synchronized (lock)
        {
            if (tplLoaded)
            {
                return tplContent;
            }
            SharedPreferences prefs = context.getSharedPreferences("comment_tpl", Context.MODE_PRIVATE);
            String content = prefs.getString("tpl_str", "");
            int version = prefs.getInt("tpl_version", -1);
            if (!StringUtils.isEmpty(content) && version > 0)
            {
                tplContent = content;
                tplVersion = version;
            }
            tplLoaded = true;
            return tplContent;
        }
    }

    /**
     * Builds the URL from the request, performs the GET and fills the request's result fields,
     * returning true only when the reply's message is "success". Every other outcome stores a code
     * in request.errorCode: 12 for no network, a code derived by AppUtil for any exception, or the
     * initial 18 for an empty reply or a non-success status.
     */
    public static boolean loadComments(Context context, CommentLoadRequest request)
    {
        int errorCode = 18;
        load:
        {
            try
            {
                try
                {
                    // If the connectivity check itself throws, the request goes ahead as though a
                    // network were available.
                    if (!NetworkUtils.isNetworkAvailable(context))
                    {
                        // error code reported when there is no network
                        errorCode = 12;
                        break load;
                    }
                }
                catch (Exception exception)
                {
                    // a failing connectivity check does not stop the request
                }
                String url = SpipeData.GET_COMMENTS_URL;
                // Sort types -1 and -2 pick their endpoints before useAlternateApi is checked, so
                // the tab URL only applies to other sort types.
                if (request.sortType == -1)
                {
                    url = SpipeData.GET_NEW_COMMENTS_URL;
                } else
                if (request.sortType == -2)
                {
                    // Called for its side effect: it makes sure tplVersion reflects the persisted
                    // template before it is appended below.
                    getCommentTemplate(context);
                    url = SpipeData.ALL_COMMENTS_URL;
                } else
                if (request.useAlternateApi)
                {
                    url = SpipeData.TAB_COMMENTS_URL;
                }
                StringBuilder urlBuilder = (new StringBuilder(url)).append("?group_id=").append(request.groupId);
                if (request.item != null)
                {
                    urlBuilder.append("&item_id=").append(request.item.mItemId);
                    urlBuilder.append("&aggr_type=").append(request.item.mAggrType);
                }
                // The combined request returns every section in one reply, so it is not paged with
                // count and offset.
                if (request.sortType != -2)
                {
                    urlBuilder.append("&count=").append(request.count);
                    urlBuilder.append("&offset=").append(request.offset);
                }
                // Only positive sort types add a sort parameter. The alternate API gets the number
                // itself; otherwise 1 maps to hot, 2 to recent, and any other positive value, such
                // as 3, adds nothing. Example: groupId 42, sortType 1, count 20, offset 0, no item
                // and no top comment gives
                // GET_COMMENTS_URL?group_id=42&count=20&offset=0&sort=hot.
                if (request.sortType > 0)
                {
                    if (request.useAlternateApi)
                    {
                        urlBuilder.append("&sort=").append(request.sortType);
                    } else
                    {
                        String sort = null;
                        if (request.sortType == 1)
                        {
                            sort = "hot";
                        } else
                        if (request.sortType == 2)
                        {
                            sort = "recent";
                        }
                        if (sort != null)
                        {
                            urlBuilder.append("&sort=").append(sort);
                        }
                    }
                }
                if (request.sortType == -2)
                {
                    urlBuilder.append("&tpl_version=").append(tplVersion);
                }
                if (request.topCommentId > 0L)
                {
                    urlBuilder.append("&top_comment_id=").append(request.topCommentId);
                }
                String response = NetworkUtils.executeGet(204800, urlBuilder.toString());
                if (response != null && response.length() != 0)
                {
                    JSONObject json = new JSONObject(response);
                    // getString throws when "message" is absent, so that case reaches the
                    // Throwable handler rather than the code-18 path.
                    String status = json.getString("message");
                    if ("success".equals(status))
                    {
                        // "data" is required here because getJSONObject throws if it is absent.
                        // Each of the three sections may be missing, which leaves that list null.
                        if (request.sortType == -2)
                        {
                            JSONObject data = json.getJSONObject("data");
                            request.friendComments = parseCommentList(data.optJSONObject("friend_comments"), request.groupId);
                            request.hotComments = parseCommentList(data.optJSONObject("hot_comments"), request.groupId);
                            request.recentComments = parseCommentList(data.optJSONObject("recent_comments"), request.groupId);
                            request.totalNumber = data.optInt("total_number", -1);
                            request.banComment = isCommentBanned(data, false);
                            request.detailNoComment = optBoolean(data, "detail_no_comment", false);
                            request.goTopicDetail = ApiResponseUtils.optBoolean(data, "go_topic_detail", false);
                            // Template problems are only logged, so a bad tpl block does not fail
                            // an otherwise successful load.
                            try
                            {
                                JSONObject tpl = data.optJSONObject("tpl");
                                if (tpl != null)
                                {
                                    String content = tpl.optString("content");
                                    int version = tpl.optInt("version", 0);
                                    if (!StringUtils.isEmpty(content) && version > 0)
                                    {
                                        // Memory and preferences are updated under the same lock
                                        // that getCommentTemplate holds, so it sees content and
                                        // version change as a pair.
                                        synchronized (lock)
                                        {
                                            tplContent = content;
                                            tplVersion = version;
                                            tplGeneration++;
                                            SharedPreferences.Editor editor = context.getSharedPreferences("comment_tpl", Context.MODE_PRIVATE).edit();
                                            editor.putString("tpl_str", content);
                                            editor.putInt("tpl_version", version);
                                            // commit writes synchronously and blocks until the
                                            // preferences are stored.
                                            editor.commit();
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                Logger.d("CommentsThread", (new StringBuilder()).append("handle comment tpl exception: ").append(e).toString());
                            }
                        } else
                        if (request.sortType == -1)
                        {
                            JSONObject data = json.optJSONObject("data");
                            // Top comments are read only with the first page and returned in
                            // hotComments. A JSONException there is swallowed so the recent list
                            // still loads.
                            if (request.offset == 0)
                            {
                                try
                                {
                                    JSONArray topComments = data.optJSONArray("top_comments");
                                    CommentList commentlist = new CommentList();
                                    parseCommentArray(topComments, commentlist.items, request.groupId);
                                    request.hotComments = commentlist;
                                }
                                catch (JSONException jsonexception) { }
                            }
                            // recent_comments is required. has_more, total_number and ban_comment
                            // are read from the top-level object here, not from data.
                            JSONArray recentComments = data.getJSONArray("recent_comments");
                            CommentList commentlist = new CommentList();
                            parseCommentArray(recentComments, commentlist.items, request.groupId);
                            commentlist.hasMore = optBoolean(json, "has_more", false);
                            request.recentComments = commentlist;
                            request.totalNumber = json.optInt("total_number", -1);
                            request.banComment = isCommentBanned(json, false);
                        } else
                        {
                            // For the other sort types, "data" is itself the comment array. The
                            // list is stored as friend (3), hot (1) or recent (2) comments; any
                            // other value leaves all three untouched, while the total and the ban
                            // flag are still set.
                            CommentList commentlist = new CommentList();
                            parseCommentArray(json.optJSONArray("data"), commentlist.items, request.groupId);
                            commentlist.hasMore = optBoolean(json, "has_more", false);
                            request.goTopicDetail = ApiResponseUtils.optBoolean(json, "go_topic_detail", false);
                            request.totalNumber = json.optInt("total_number", -1);
                            request.banComment = isCommentBanned(json, false);
                            if (request.sortType == 3)
                            {
                                request.friendComments = commentlist;
                            } else
                            if (request.sortType == 1)
                            {
                                request.hotComments = commentlist;
                            } else
                            if (request.sortType == 2)
                            {
                                request.recentComments = commentlist;
                            }
                        }
                        return true;
                    }
                    // Falls through to the failure path with errorCode still 18.
                    Logger.d("snssdk", (new StringBuilder()).append("get_comments status: ").append(status).toString());
                }
            }
            catch (Throwable throwable)
            {
                // Any exception, including JSON parse errors and network failures, is turned into
                // a code by AppUtil.
                errorCode = AppUtil.getErrorCodeFromException(context, throwable);
            }
        }
        request.errorCode = errorCode;
        return false;
    }

    /**
     * Returns null for an absent section. The offset is raised to at least the item count: offset
     * 0 with 20 comments becomes 20, while offset 40 with 20 comments stays 40.
     */
    private static CommentList parseCommentList(JSONObject json, long groupId) throws JSONException
    {
        if (json == null)
        {
            return null;
        }
        CommentList commentlist = new CommentList();
        commentlist.hasMore = optBoolean(json, "has_more", false);
        commentlist.offset = json.optInt("offset");
        parseCommentArray(json.optJSONArray("comments"), commentlist.items, groupId);
        if (commentlist.offset < commentlist.items.size())
        {
            commentlist.offset = commentlist.items.size();
        }
        return commentlist;
    }

    /**
     * Reads ban_comment and returns flag when the key is absent.
     */
    static boolean isCommentBanned(JSONObject jsonobject, boolean flag)
    {
        return optBoolean(jsonobject, "ban_comment", flag);
    }

    /**
     * A null array leaves the list unchanged. An element that is not an object throws
     * JSONException and stops the loop, and items added before it stay in the list.
     */
    private static void parseCommentArray(JSONArray array, List<CommentItem> list, long groupId) throws JSONException
    {
        if (array != null)
        {
            int count = array.length();
            for (int index = 0; index < count; index++)
            {
                JSONObject itemJson = array.getJSONObject(index);
                CommentItem item = new CommentItem();
                item.extractFields(itemJson);
                // items without their own group id inherit the requested one
                if (item.groupId <= 0L)
                {
                    item.groupId = groupId;
                }
                list.add(item);
            }

        }
    }


}
