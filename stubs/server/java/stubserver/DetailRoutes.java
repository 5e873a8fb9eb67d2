/*
 * Part of the stand-in server (see StubServer): the detail pages' paths. Article info (counts from
 * FeedRoutes' articles, the other articles of its category as related news, and the article's
 * detail_ad as its ad), essay detail from
 * data/essays.json (its comment count that of CommentRoutes' comments; FeedRoutes' item actions
 * reach the essays too), and the content and user reports, kept as they arrive; a report of an item or
 * user the stand-in does not know, or without a report type, is refused.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class DetailRoutes {
    static final String ARTICLE_INFO = "/2/article/information/v10/";
    static final String ESSAY_DETAIL = "/2/all/detail/";
    static final String REPORT = "/feedback/1/report_json/";
    static final String REPORT_USER = "/feedback/1/report_user/";
    static final int RELATED_COUNT = 3;

    private final FeedRoutes feed;
    private final CommentRoutes comments;
    private final List<JSONObject> essays = new ArrayList<JSONObject>();
    /** The accepted reports, oldest first. */
    final List<JSONObject> reports = new ArrayList<JSONObject>();

    private DetailRoutes(FeedRoutes feed, CommentRoutes comments) throws Exception {
        this.feed = feed;
        this.comments = comments;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), "essays.json").toPath()), "UTF-8"));
        JSONArray list = data.getJSONArray("essays");
        for (int i = 0; i < list.length(); i++) {
            essays.add(list.getJSONObject(i));
        }
        feed.others.addAll(essays);
    }

    static DetailRoutes register(StubServer server, FeedRoutes feed, CommentRoutes comments) {
        final DetailRoutes routes;
        try {
            routes = new DetailRoutes(feed, comments);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the essay data", e);
        }
        server.route(ARTICLE_INFO, request -> routes.info(CommentRoutes.params(request)));
        server.route(ESSAY_DETAIL, request -> routes.essay(CommentRoutes.params(request)));
        server.route(REPORT, request -> routes.report(request.json()));
        server.route(REPORT_USER, request -> routes.reportUser(CommentRoutes.params(request)));
        return routes;
    }

    private static StubServer.Response error(String name) throws Exception {
        return StubServer.Response.json(new JSONObject().put("message", "error").put("data", new JSONObject().put("name", name)));
    }

    private synchronized JSONObject essay(long groupId) {
        for (JSONObject e : essays) {
            if (e.optLong("group_id") == groupId) {
                return e;
            }
        }
        return null;
    }

    /** Counts and the user's digg/bury/repin of the article, and up to three related articles. */
    private StubServer.Response info(Map<String, String> params) throws Exception {
        long groupId = CommentRoutes.number(params, "group_id", 0);
        JSONObject article = feed.article(groupId);
        if (article == null) {
            return error("no_such_item");
        }
        JSONArray related = new JSONArray();
        for (JSONObject a : feed.all()) {
            if (related.length() < RELATED_COUNT && a.optLong("group_id") != groupId
                    && a.optString("category").equals(article.optString("category"))) {
                JSONObject item = new JSONObject(a.toString());
                item.remove("content");
                related.put(item);
            }
        }
        JSONObject data;
        synchronized (feed) {
            data = new JSONObject().put("group_id", groupId).put("related_news", related)
                    .put("digg_count", article.optInt("digg_count")).put("bury_count", article.optInt("bury_count"))
                    .put("repin_count", article.optInt("repin_count")).put("comment_count", article.optInt("comment_count"))
                    .put("user_repin", article.optInt("user_repin")).put("share_url", article.optString("share_url"))
                    .put("display_url", article.optString("article_url")).put("ban_comment", 0)
                    .put("ad", article.optJSONObject("detail_ad"));
        }
        return FeedRoutes.success(data);
    }

    /** The essay with its current comment count. */
    private StubServer.Response essay(Map<String, String> params) throws Exception {
        JSONObject essay = essay(CommentRoutes.number(params, "group_id", 0));
        if (essay == null) {
            return error("no_such_item");
        }
        int count = comments.count(essay.getLong("group_id"));
        synchronized (feed) {
            return FeedRoutes.success(new JSONObject(essay.toString()).put("comment_count", count));
        }
    }

    /** A report of an article or essay: group_id and report_type, report_content optional. */
    private synchronized StubServer.Response report(JSONObject body) throws Exception {
        long groupId = body.optLong("group_id");
        if (!body.has("report_type")) {
            return error("no_report_type");
        }
        if (feed.article(groupId) == null && essay(groupId) == null) {
            return error("no_such_item");
        }
        reports.add(body);
        return FeedRoutes.success(new JSONObject());
    }

    /** A report of a user: a positive user_id and report_type, content optional. */
    private synchronized StubServer.Response reportUser(Map<String, String> params) throws Exception {
        if (!params.containsKey("report_type")) {
            return error("no_report_type");
        }
        if (CommentRoutes.number(params, "user_id", 0) <= 0) {
            return error("no_such_user");
        }
        reports.add(new JSONObject(params));
        return FeedRoutes.success(new JSONObject());
    }
}
