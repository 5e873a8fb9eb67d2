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

/**
 * Loads one page or summary of comments for a request and posts the outcome to the handler. The
 * request object is filled in place with either the results or errorCode.
 */
public class CommentLoader extends ApiResponseUtils
{

    final Context context;
    final Handler handler;
    final CommentLoadRequest request;
    /**
     * This template cache is shared by all loaders. tplVersion starts at 1 and is sent as
     * tpl_version on summary requests. A valid template in a response replaces both fields under
     * lock and also persists them.
     */
    static volatile String tplContent = "";
    static int tplVersion = 1;
    static volatile boolean tplLoaded = false;
    static volatile int tplGeneration = 1;
    static final Object lock = new Object();

    public CommentLoader(Context context1, Handler handler1, CommentLoadRequest commentloadrequest)
    {
        handler = handler1;
        // The application context is kept so the loader does not hold on to the caller's Activity.
        context = context1.getApplicationContext();
        request = commentloadrequest;
    }

    /**
     * Posts 1003 on success and 1004 on failure, with the request as the message object, so the
     * handler reads results or errorCode from it.
     */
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
     * Reads the persisted template at most once per process. A stored entry replaces the in-memory
     * default only when its text is non-empty and its version is above zero; a missing version
     * reads as -1.
     */
    public static String getCommentTemplate(Context context1)
    {
        synchronized (lock)
        {
            if (tplLoaded)
            {
                return tplContent;
            }
            SharedPreferences sharedpreferences = context1.getSharedPreferences("comment_tpl", 0);
            String s1 = sharedpreferences.getString("tpl_str", "");
            int i = sharedpreferences.getInt("tpl_version", -1);
            if (!StringUtils.isEmpty(s1) && i > 0)
            {
                tplContent = s1;
                tplVersion = i;
            }
            // This is set even when nothing valid was stored, so later calls skip the preferences
            // read.
            tplLoaded = true;
            return tplContent;
        }
    }

    /**
     * Returns true only when the body parses and "message" equals "success". Otherwise errorCode
     * is set: 12 when the network is down, 18 for an empty body or a non-success status, or the
     * code AppUtil derives from any thrown error.
     */
    public static boolean loadComments(Context context1, CommentLoadRequest commentloadrequest)
    {
        // Stays 18 when the response is empty or its status is not "success".
        int i = 18;
        load:
        {
            try
            {
                try
                {
                    if (!NetworkUtils.isNetworkAvailable(context1))
                    {
                        // error code reported when there is no network
                        i = 12;
                        break load;
                    }
                }
                catch (Exception exception)
                {
                    // a failing connectivity check does not stop the request
                }
                // sortType -1 selects the recent endpoint and -2 the summary endpoint.
                // useAlternateApi only matters for the other sort types.
                String s = SpipeData.GET_COMMENTS_URL;
                if (commentloadrequest.sortType == -1)
                {
                    s = SpipeData.GET_NEW_COMMENTS_URL;
                } else
                if (commentloadrequest.sortType == -2)
                {
                    // Loads the stored template first so the tpl_version sent below is the
                    // persisted one rather than the initial 1.
                    getCommentTemplate(context1);
                    s = SpipeData.ALL_COMMENTS_URL;
                } else
                if (commentloadrequest.useAlternateApi)
                {
                    s = SpipeData.TAB_COMMENTS_URL;
                }
                StringBuilder stringbuilder = (new StringBuilder(s)).append("?group_id=").append(commentloadrequest.groupId);
                if (commentloadrequest.item != null)
                {
                    stringbuilder.append("&item_id=").append(commentloadrequest.item.mItemId);
                    stringbuilder.append("&aggr_type=").append(commentloadrequest.item.mAggrType);
                }
                // Summary requests are sent without count and offset.
                if (commentloadrequest.sortType != -2)
                {
                    stringbuilder.append("&count=").append(commentloadrequest.count);
                    stringbuilder.append("&offset=").append(commentloadrequest.offset);
                }
                // The alternate API takes the numeric sort. Otherwise 1 maps to "hot" and 2 to
                // "recent", and other positive values send no sort. For example, group 5, sortType
                // 1, count 20, offset 0 gives "?group_id=5&count=20&offset=0&sort=hot".
                if (commentloadrequest.sortType > 0)
                {
                    if (commentloadrequest.useAlternateApi)
                    {
                        stringbuilder.append("&sort=").append(commentloadrequest.sortType);
                    } else
                    {
                        String s1 = null;
                        if (commentloadrequest.sortType == 1)
                        {
                            s1 = "hot";
                        } else
                        if (commentloadrequest.sortType == 2)
                        {
                            s1 = "recent";
                        }
                        if (s1 != null)
                        {
                            stringbuilder.append("&sort=").append(s1);
                        }
                    }
                }
                if (commentloadrequest.sortType == -2)
                {
                    stringbuilder.append("&tpl_version=").append(tplVersion);
                }
                if (commentloadrequest.topCommentId > 0L)
                {
                    stringbuilder.append("&top_comment_id=").append(commentloadrequest.topCommentId);
                }
                String s1 = NetworkUtils.executeGet(204800, stringbuilder.toString());
                if (s1 != null && s1.length() != 0)
                {
                    JSONObject jsonobject1 = new JSONObject(s1);
                    // getString throws when "message" is absent; the Throwable handler below turns
                    // that into an error code.
                    String status = jsonobject1.getString("message");
                    if ("success".equals(status))
                    {
                        if (commentloadrequest.sortType == -2)
                        {
                            // "data" is required here, but each of the three sections is optional
                            // and leaves its slot null when missing.
                            JSONObject data = jsonobject1.getJSONObject("data");
                            commentloadrequest.friendComments = parseCommentList(data.optJSONObject("friend_comments"), commentloadrequest.groupId);
                            commentloadrequest.hotComments = parseCommentList(data.optJSONObject("hot_comments"), commentloadrequest.groupId);
                            commentloadrequest.recentComments = parseCommentList(data.optJSONObject("recent_comments"), commentloadrequest.groupId);
                            // Set to -1 when the server omits the count.
                            commentloadrequest.totalNumber = data.optInt("total_number", -1);
                            commentloadrequest.banComment = isCommentBanned(data, false);
                            commentloadrequest.detailNoComment = optBoolean(data, "detail_no_comment", false);
                            commentloadrequest.goTopicDetail = ApiResponseUtils.optBoolean(data, "go_topic_detail", false);
                            // A bad template is only logged, so the summary still counts as a
                            // success.
                            try
                            {
                                JSONObject tpl = data.optJSONObject("tpl");
                                if (tpl != null)
                                {
                                    String content = tpl.optString("content");
                                    int k = tpl.optInt("version", 0);
                                    if (!StringUtils.isEmpty(content) && k > 0)
                                    {
                                        // Content, version and stored copy change together under
                                        // the lock, so getCommentTemplate never sees half of an
                                        // update. tplGeneration is bumped on every accepted
                                        // template.
                                        synchronized (lock)
                                        {
                                            tplContent = content;
                                            tplVersion = k;
                                            tplGeneration++;
                                            SharedPreferences.Editor editor = context1.getSharedPreferences("comment_tpl", 0).edit();
                                            editor.putString("tpl_str", content);
                                            editor.putInt("tpl_version", k);
                                            editor.commit();
                                        }
                                    }
                                }
                            }
                            catch (Exception exception1)
                            {
                                Logger.d("CommentsThread", (new StringBuilder()).append("handle comment tpl exception: ").append(exception1).toString());
                            }
                        } else
                        if (commentloadrequest.sortType == -1)
                        {
                            JSONObject jsonobject2 = jsonobject1.optJSONObject("data");
                            // Top comments are only read for the first page. A parse failure there
                            // is swallowed so recent comments still load.
                            if (commentloadrequest.offset == 0)
                            {
                                try
                                {
                                    JSONArray jsonarray1 = jsonobject2.optJSONArray("top_comments");
                                    CommentList commentlist = new CommentList();
                                    parseCommentArray(jsonarray1, commentlist.items, commentloadrequest.groupId);
                                    commentloadrequest.hotComments = commentlist;
                                }
                                catch (JSONException jsonexception) { }
                            }
                            // "recent_comments" is required, and a missing array fails the whole
                            // load.
                            JSONArray jsonarray = jsonobject2.getJSONArray("recent_comments");
                            CommentList commentlist = new CommentList();
                            parseCommentArray(jsonarray, commentlist.items, commentloadrequest.groupId);
                            commentlist.hasMore = optBoolean(jsonobject1, "has_more", false);
                            commentloadrequest.recentComments = commentlist;
                            // For this endpoint, total_number and ban_comment come from the
                            // top-level object rather than from "data".
                            commentloadrequest.totalNumber = jsonobject1.optInt("total_number", -1);
                            commentloadrequest.banComment = isCommentBanned(jsonobject1, false);
                        } else
                        {
                            CommentList commentlist = new CommentList();
                            parseCommentArray(jsonobject1.optJSONArray("data"), commentlist.items, commentloadrequest.groupId);
                            commentlist.hasMore = optBoolean(jsonobject1, "has_more", false);
                            commentloadrequest.goTopicDetail = ApiResponseUtils.optBoolean(jsonobject1, "go_topic_detail", false);
                            commentloadrequest.totalNumber = jsonobject1.optInt("total_number", -1);
                            commentloadrequest.banComment = isCommentBanned(jsonobject1, false);
                            // sortType 3 fills the friend slot, 1 the hot slot and 2 the recent
                            // slot.
                            if (commentloadrequest.sortType == 3)
                            {
                                commentloadrequest.friendComments = commentlist;
                            } else
                            if (commentloadrequest.sortType == 1)
                            {
                                commentloadrequest.hotComments = commentlist;
                            } else
                            if (commentloadrequest.sortType == 2)
                            {
                                commentloadrequest.recentComments = commentlist;
                            }
                        }
                        return true;
                    }
                    // Falls through to error code 18.
                    Logger.d("snssdk", (new StringBuilder()).append("get_comments status: ").append(status).toString());
                }
            }
            catch (Throwable throwable)
            {
                i = AppUtil.getErrorCodeFromException(context1, throwable);
            }
        }
        commentloadrequest.errorCode = i;
        return false;
    }

    /**
     * Returns null for a missing section. offset is raised to at least the number of parsed
     * comments: offset 0 with 20 comments gives 20, while offset 40 with 20 stays 40.
     */
    private static CommentList parseCommentList(JSONObject jsonobject, long l) throws JSONException
    {
        if (jsonobject == null)
        {
            return null;
        }
        CommentList commentlist = new CommentList();
        boolean flag1 = optBoolean(jsonobject, "has_more", false);
        commentlist.hasMore = flag1;
        commentlist.offset = jsonobject.optInt("offset");
        parseCommentArray(jsonobject.optJSONArray("comments"), commentlist.items, l);
        if (commentlist.offset < commentlist.items.size())
        {
            commentlist.offset = commentlist.items.size();
        }
        return commentlist;
    }

    static boolean isCommentBanned(JSONObject jsonobject, boolean flag)
    {
        return optBoolean(jsonobject, "ban_comment", flag);
    }

    /**
     * Appends to the list without clearing it, and a null array adds nothing. A non-object element
     * throws JSONException and aborts the caller's parse.
     */
    private static void parseCommentArray(JSONArray jsonarray, List<CommentItem> list, long l) throws JSONException
    {
        if (jsonarray != null)
        {
            int i = jsonarray.length();
            for (int j = 0; j < i; j++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(j);
                CommentItem commentitem = new CommentItem();
                commentitem.extractFields(jsonobject);
                // items without their own group id inherit the requested one
                if (commentitem.groupId <= 0L)
                {
                    commentitem.groupId = l;
                }
                list.add(commentitem);
            }

        }
    }


}
