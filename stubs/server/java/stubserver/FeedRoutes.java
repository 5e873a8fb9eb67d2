/*
 * Part of the stand-in server (see StubServer): the feed's content paths. Articles and categories
 * come from data/feed.json; its unpublished articles join the feed one at a time, stamped with
 * the time they are published (publish), so a later pull finds them newer; digg, bury and favorite counts change with the item actions posted to
 * it, for them and for the items served outside the feed (others: DetailRoutes' essays); images
 * come from data/images.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeedRoutes {
    static final String STREAM = "/2/article/v27/stream/";
    static final String REFRESH_TIP = "/2/article/v27/refresh_tip/";
    static final String CONTENT = "/article/content/5/1/";
    static final String FULL_CONTENT = "/article/full/5/1/";
    static final String ITEM_ACTION = "/user_data/batch_action/";
    static final String AD_EVENT = "/2/data/ad_event/";
    static final String IMAGES = "/images/";

    private final List<JSONObject> articles = new ArrayList<JSONObject>();
    private final List<JSONObject> unpublished = new ArrayList<JSONObject>();
    /** Items that article and act find but the stream never shows. */
    final List<JSONObject> others = new ArrayList<JSONObject>();

    private FeedRoutes() throws Exception {
        JSONObject feed = new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), "feed.json").toPath()), "UTF-8"));
        JSONArray list = feed.getJSONArray("articles");
        for (int i = 0; i < list.length(); i++) {
            articles.add(list.getJSONObject(i));
        }
        JSONArray later = feed.optJSONArray("unpublished");
        for (int i = 0; later != null && i < later.length(); i++) {
            unpublished.add(later.getJSONObject(i));
        }
    }

    /** Moves the next unpublished article of the category into the feed, as its newest; returns its title or null. */
    synchronized String publish(String category) throws Exception {
        for (JSONObject a : unpublished) {
            if (category.equals(a.optString("category"))) {
                long newest = 0;
                for (JSONObject b : articles) {
                    newest = Math.max(newest, b.optLong("behot_time"));
                }
                unpublished.remove(a);
                articles.add(a.put("behot_time", Math.max(System.currentTimeMillis() / 1000, newest + 1)));
                return a.getString("title");
            }
        }
        return null;
    }

    static FeedRoutes register(StubServer server) {
        final FeedRoutes feed;
        try {
            feed = new FeedRoutes();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the feed data", e);
        }
        server.route(STREAM, request -> feed.stream(request.query));
        server.route(REFRESH_TIP, request -> feed.refreshTip(request.query));
        server.route(CONTENT + "*", request -> feed.content(request.path.substring(CONTENT.length()), false));
        server.route(FULL_CONTENT + "*", request -> feed.content(request.path.substring(FULL_CONTENT.length()), true));
        server.route(ITEM_ACTION, request -> feed.itemActions(request.json()));
        server.route(AD_EVENT, request -> success(new JSONObject()));
        server.route(IMAGES + "*", request -> {
            File file = new File(new File(StubServer.dataDir(), "images"), new File(request.path).getName());
            return file.isFile() ? new StubServer.Response(200, "image/png", Files.readAllBytes(file.toPath()))
                    : StubServer.Response.status(404);
        });
        return feed;
    }

    static StubServer.Response success(Object data) throws Exception {
        return StubServer.Response.json(new JSONObject().put("message", "success").put("data", data));
    }

    /** The articles of a category (all for none or "__all__"), newest first. */
    private synchronized List<JSONObject> inCategory(String category) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            if (category == null || category.isEmpty() || "__all__".equals(category) || category.equals(a.optString("category"))) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Long.compare(y.optLong("behot_time"), x.optLong("behot_time")));
        return list;
    }

    private static long param(java.util.Map<String, String> query, String key) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** Newer than min_behot_time (a refresh) or older than max_behot_time (the next page). */
    private StubServer.Response stream(java.util.Map<String, String> query) throws Exception {
        long min = param(query, "min_behot_time");
        long max = param(query, "max_behot_time");
        int count = (int) param(query, "count");
        if (count <= 0) {
            count = 20;
        }
        JSONArray data = new JSONArray();
        int matching = 0;
        for (JSONObject a : inCategory(query.get("category"))) {
            long time = a.optLong("behot_time");
            if ((min > 0 && time <= min) || (max > 0 && time >= max)) {
                continue;
            }
            matching++;
            if (data.length() < count) {
                JSONObject cell = new JSONObject(a.toString());
                cell.remove("content");
                cell.put("cell_type", a.optInt("cell_type", 0));
                data.put(cell);
            }
        }
        return StubServer.Response.json(new JSONObject().put("message", "success").put("data", data)
                .put("has_more", matching > data.length()).put("total_count", data.length()));
    }

    private StubServer.Response refreshTip(java.util.Map<String, String> query) throws Exception {
        long min = param(query, "min_behot_time");
        int count = 0;
        for (JSONObject a : inCategory(query.get("category"))) {
            if (a.optLong("behot_time") > min) {
                count++;
            }
        }
        return success(new JSONObject().put("tip", count + " new stories").put("count", count).put("style", 0));
    }

    /** "<group_id>/<item_id>/<aggr_type>/..."; the full article comes with all its fields. */
    private synchronized StubServer.Response content(String rest, boolean full) throws Exception {
        long groupId = Long.parseLong(rest.split("/")[0]);
        for (JSONObject a : articles) {
            if (a.optLong("group_id") == groupId) {
                JSONObject data = full ? new JSONObject(a.toString())
                        : new JSONObject().put("group_id", groupId).put("content", a.optString("content"));
                if (a.has("image_list")) {
                    data.put("image_detail", a.getJSONArray("image_list"));
                }
                return success(data);
            }
        }
        return StubServer.Response.json(new JSONObject().put("message", "error").put("data", new JSONObject()));
    }

    /** Each action changes the counts of the item it names: digg, bury, repin (favorite) and unrepin. */
    private synchronized StubServer.Response itemActions(JSONObject body) throws Exception {
        JSONArray actions = body.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            act(action.optLong("id"), action.optString("action"));
        }
        return success(new JSONObject());
    }

    /** Applies one action to the article of that group id; returns the article, or null for none. */
    synchronized JSONObject act(long groupId, String name) throws Exception {
        JSONObject a = article(groupId);
        if (a != null) {
            if ("digg".equals(name)) {
                a.put("digg_count", a.optInt("digg_count") + 1);
            } else if ("bury".equals(name)) {
                a.put("bury_count", a.optInt("bury_count") + 1);
            } else if ("repin".equals(name)) {
                a.put("repin_count", a.optInt("repin_count") + 1).put("user_repin", 1);
            } else if ("unrepin".equals(name)) {
                a.put("repin_count", Math.max(0, a.optInt("repin_count") - 1)).put("user_repin", 0);
            } else if ("share".equals(name)) {
                a.put("share_count", a.optInt("share_count") + 1);
            }
            return a;
        }
        return null;
    }

    /** The article (or other item) of that group id, or null. */
    synchronized JSONObject article(long groupId) {
        List<JSONObject> items = new ArrayList<JSONObject>(articles);
        items.addAll(others);
        for (JSONObject a : items) {
            if (a.optLong("group_id") == groupId) {
                return a;
            }
        }
        return null;
    }

    /** The articles, newest first. */
    List<JSONObject> all() {
        return inCategory(null);
    }
}
