/*
 * Part of the stand-in server (see StubServer): comments and the actions on items and comments.
 * Comments come from data/comments.json; posted comments join them as the signed-in account's
 * (AccountRoutes), only their author deletes them, diggs and buries change their counts (one of
 * each per comment for the one user); item actions change the counts kept by FeedRoutes.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentRoutes {
    static final String ALL_COMMENTS = "/2/article/v3/all_comments/";
    static final String TAB_COMMENTS = "/article/v1/tab_comments/";
    static final String GET_COMMENTS = "/2/data/v4/get_comments/";
    static final String NEW_COMMENTS = "/2/data/v1/get_new_comments/";
    static final String POST_MESSAGE = "/2/data/post_message/";
    static final String COMMENT_ACTION = "/2/data/comment_action/";
    static final String DELETE_COMMENT = "/dongtai/group_comment/delete/";
    static final String ITEM_ACTION = "/2/data/item_action/";

    private final FeedRoutes feed;
    private final AccountRoutes accounts;
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    /** "digg:<comment id>" and "bury:<comment id>" for the actions the user has taken. */
    private final Set<String> done = new HashSet<String>();
    private long nextId;

    private CommentRoutes(FeedRoutes feed, AccountRoutes accounts) throws Exception {
        this.feed = feed;
        this.accounts = accounts;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), "comments.json").toPath()), "UTF-8"));
        JSONArray list = data.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            comments.add(list.getJSONObject(i));
            nextId = Math.max(nextId, list.getJSONObject(i).getLong("comment_id"));
        }
    }

    static CommentRoutes register(StubServer server, FeedRoutes feed, AccountRoutes accounts) {
        final CommentRoutes routes;
        try {
            routes = new CommentRoutes(feed, accounts);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the comment data", e);
        }
        server.route(ALL_COMMENTS, request -> routes.all(params(request)));
        server.route(TAB_COMMENTS, request -> routes.page(params(request)));
        server.route(GET_COMMENTS, request -> routes.page(params(request)));
        server.route(NEW_COMMENTS, request -> routes.newComments(params(request)));
        server.route(POST_MESSAGE, request -> routes.post(params(request)));
        server.route(COMMENT_ACTION, request -> routes.commentAction(params(request)));
        server.route(DELETE_COMMENT, request -> routes.delete(params(request)));
        server.route(ITEM_ACTION, request -> routes.itemAction(params(request)));
        return routes;
    }

    /** The query and the form body's fields together. */
    static Map<String, String> params(StubServer.Request request) {
        Map<String, String> map = new LinkedHashMap<String, String>(request.query);
        if (request.body.length > 0 && !request.text().startsWith("{")) {
            map.putAll(request.form());
        }
        return map;
    }

    static long number(Map<String, String> params, String key, long fallback) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    private static StubServer.Response error(String name) throws Exception {
        return StubServer.Response.json(new JSONObject().put("message", "error").put("data", new JSONObject().put("name", name)));
    }

    /** The group's comments: sort "hot" or 1 by diggs, else newest first. */
    private synchronized List<JSONObject> of(long groupId, boolean hot) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.optLong("group_id") == groupId) {
                list.add(c);
            }
        }
        list.sort((x, y) -> Long.compare(y.optLong("create_time"), x.optLong("create_time")));
        if (hot) {
            list.sort((x, y) -> Integer.compare(y.optInt("digg_count"), x.optInt("digg_count")));
        }
        return list;
    }

    /** How many comments the group has. */
    synchronized int count(long groupId) {
        return of(groupId, false).size();
    }

    private JSONObject withUser(JSONObject c) throws Exception {
        long id = c.getLong("comment_id");
        return new JSONObject(c.toString()).put("user_digg", done.contains("digg:" + id) ? 1 : 0)
                .put("user_bury", done.contains("bury:" + id) ? 1 : 0);
    }

    private JSONArray slice(List<JSONObject> list, int offset, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            array.put(withUser(list.get(i)));
        }
        return array;
    }

    /** The summary of the three sections: hot (the three most dugg) and the first page of recent. */
    private synchronized StubServer.Response all(Map<String, String> params) throws Exception {
        long groupId = number(params, "group_id", 0);
        List<JSONObject> recent = of(groupId, false);
        List<JSONObject> hot = of(groupId, true);
        int count = 20;
        JSONObject data = new JSONObject()
                .put("hot_comments", new JSONObject().put("comments", slice(hot, 0, 3)).put("has_more", false).put("offset", 0))
                .put("recent_comments", new JSONObject().put("comments", slice(recent, 0, count))
                        .put("has_more", recent.size() > count).put("offset", Math.min(count, recent.size())))
                .put("total_number", recent.size());
        return FeedRoutes.success(data);
    }

    /** One page; sort hot/1 by diggs, recent/2 newest first, 3 (friends) none. */
    private synchronized StubServer.Response page(Map<String, String> params) throws Exception {
        long groupId = number(params, "group_id", 0);
        int offset = (int) number(params, "offset", 0);
        int count = (int) number(params, "count", 20);
        String sort = params.get("sort");
        List<JSONObject> list = "3".equals(sort) ? new ArrayList<JSONObject>()
                : of(groupId, "hot".equals(sort) || "1".equals(sort));
        return StubServer.Response.json(new JSONObject().put("message", "success").put("data", slice(list, offset, count))
                .put("has_more", list.size() > offset + count).put("total_number", list.size()));
    }

    private synchronized StubServer.Response newComments(Map<String, String> params) throws Exception {
        long groupId = number(params, "group_id", 0);
        int offset = (int) number(params, "offset", 0);
        int count = (int) number(params, "count", 20);
        List<JSONObject> list = of(groupId, false);
        JSONObject data = new JSONObject().put("recent_comments", slice(list, offset, count));
        if (offset == 0) {
            data.put("top_comments", slice(of(groupId, true), 0, 3));
        }
        return StubServer.Response.json(new JSONObject().put("message", "success").put("data", data)
                .put("has_more", list.size() > offset + count).put("total_number", list.size()));
    }

    private synchronized StubServer.Response post(Map<String, String> params) throws Exception {
        long groupId = number(params, "group_id", 0);
        String text = params.get("text");
        if (text == null || text.trim().isEmpty()) {
            return error("empty_content");
        }
        if (feed.article(groupId) == null) {
            return error("no_such_item");
        }
        JSONObject account = accounts.signedInAccount();
        if (account == null) {
            return error("session_expired");
        }
        JSONObject comment = new JSONObject().put("comment_id", ++nextId).put("group_id", groupId)
                .put("user_id", account.getLong("user_id")).put("user_name", account.getString("screen_name")).put("text", text)
                .put("create_time", System.currentTimeMillis() / 1000).put("digg_count", 0).put("bury_count", 0);
        comments.add(comment);
        JSONObject article = feed.article(groupId);
        article.put("comment_count", article.optInt("comment_count") + 1);
        return FeedRoutes.success(withUser(comment));
    }

    /** digg or bury a comment once; a second time answers action_exist. */
    private synchronized StubServer.Response commentAction(Map<String, String> params) throws Exception {
        long id = number(params, "comment_id", 0);
        String action = params.get("action");
        for (JSONObject c : comments) {
            if (c.getLong("comment_id") != id) {
                continue;
            }
            JSONObject answer = new JSONObject().put("message", "success");
            if (done.contains("digg:" + id) || done.contains("bury:" + id)) {
                answer.put("action_exist", done.contains("digg:" + id) ? "digg" : "bury");
            } else if ("digg".equals(action) || "bury".equals(action)) {
                done.add(action + ":" + id);
                c.put(action + "_count", c.optInt(action + "_count") + 1);
            } else {
                return error("unknown_action");
            }
            return StubServer.Response.json(answer.put("digg_count", c.optInt("digg_count")).put("bury_count", c.optInt("bury_count"))
                    .put("user_digg", done.contains("digg:" + id) ? 1 : 0).put("user_bury", done.contains("bury:" + id) ? 1 : 0));
        }
        return error("no_such_comment");
    }

    /** Deletes one of the signed-in account's own comments: answers its id as the deleted dongtai_id. */
    private synchronized StubServer.Response delete(Map<String, String> params) throws Exception {
        long id = number(params, "id", 0);
        for (JSONObject c : comments) {
            if (c.getLong("comment_id") != id) {
                continue;
            }
            JSONObject account = accounts.signedInAccount();
            if (account == null || account.getLong("user_id") != c.optLong("user_id")) {
                return error("no_permission");
            }
            comments.remove(c);
            JSONObject article = feed.article(c.optLong("group_id"));
            if (article != null) {
                article.put("comment_count", Math.max(0, article.optInt("comment_count") - 1));
            }
            return FeedRoutes.success(new JSONObject().put("dongtai_id", id));
        }
        return error("no_such_comment");
    }

    /** digg, bury, repin, unrepin or share of an item: answers its new counts. */
    private StubServer.Response itemAction(Map<String, String> params) throws Exception {
        JSONObject article = feed.act(number(params, "group_id", 0), params.get("action"));
        if (article == null) {
            return error("no_such_item");
        }
        return FeedRoutes.success(new JSONObject().put("digg_count", article.optInt("digg_count"))
                .put("bury_count", article.optInt("bury_count")).put("repin_count", article.optInt("repin_count"))
                .put("comment_count", article.optInt("comment_count")));
    }
}
