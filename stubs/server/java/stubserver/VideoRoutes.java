/*
 * Part of the stand-in server (see StubServer): the video paths. Videos come from data/videos.json:
 * the URL API lists each definition with a main and a backup address on this server, the related
 * API lists the other videos, and /video/play/<id> redirects by path to /video/file/<id>.mp4,
 * which answers for known videos (with no media data: the tests' player does not decode). Video
 * feedback posts are kept as received.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoRoutes {
    static final String URLS = "/video/urls/";
    static final String RELATED = "/video_api/related/v1/";
    static final String FEEDBACK = "/feedback/1/article_video/";
    static final String PLAY = "/video/play/";
    static final String FILE = "/video/file/";

    /** By video id. */
    private final Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>();

    private VideoRoutes() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), "videos.json").toPath()), "UTF-8"));
        JSONArray list = data.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject video = list.getJSONObject(i);
            videos.put(video.getString("video_id"), video);
        }
    }

    static void register(StubServer server) {
        final VideoRoutes routes;
        try {
            routes = new VideoRoutes();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the video data", e);
        }
        server.route(URLS, request -> routes.urls(server.url(), request.query.get("video_id")));
        server.route(RELATED, request -> routes.related(request.query.get("group_id")));
        server.route(FEEDBACK, request -> FeedRoutes.success(new JSONObject()));
        server.route(PLAY + "*", request -> {
            String id = request.path.substring(PLAY.length());
            if (!routes.videos.containsKey(id)) {
                return StubServer.Response.status(404);
            }
            return StubServer.Response.redirect(FILE + id + ".mp4");
        });
        server.route(FILE + "*", request -> {
            String name = request.path.substring(FILE.length());
            return name.endsWith(".mp4") && routes.videos.containsKey(name.substring(0, name.length() - 4))
                    ? new StubServer.Response(200, "video/mp4", new byte[0]) : StubServer.Response.status(404);
        });
    }

    private StubServer.Response urls(String base, String videoId) throws Exception {
        JSONObject video = videoId == null ? null : videos.get(videoId);
        if (video == null) {
            return StubServer.Response.json(new JSONObject().put("message", "error")
                    .put("data", new JSONObject().put("description", "no such video")));
        }
        JSONObject list = new JSONObject();
        JSONArray definitions = video.getJSONArray("definitions");
        for (int i = 0; i < definitions.length(); i++) {
            JSONObject d = definitions.getJSONObject(i);
            String file = base + FILE + videoId + ".mp4";
            list.put("video_" + (i + 1), new JSONObject()
                    .put("main_url", file + "?definition=" + d.getString("definition"))
                    .put("backup_url_1", file + "?definition=" + d.getString("definition") + "&backup=1")
                    .put("vwidth", d.getInt("vwidth")).put("vheight", d.getInt("vheight"))
                    .put("definition", d.getString("definition")).put("size", d.getLong("size")));
        }
        return FeedRoutes.success(new JSONObject().put("video_id", videoId).put("status", 10)
                .put("video_duration", video.getInt("video_duration")).put("video_list", list));
    }

    /** Every other video, as the end-of-play grid shows them. */
    private StubServer.Response related(String groupId) throws Exception {
        JSONArray related = new JSONArray();
        for (JSONObject video : videos.values()) {
            if (String.valueOf(video.getLong("group_id")).equals(groupId)) {
                continue;
            }
            related.put(new JSONObject().put("title", video.getString("title"))
                    .put("middle_image", video.getJSONObject("middle_image"))
                    .put("group_id", video.getLong("group_id"))
                    .put("open_url", "http://page.example/v/" + video.getLong("group_id") + "/"));
        }
        return FeedRoutes.success(new JSONObject().put("displaytype", 1).put("related_videos", related));
    }
}
