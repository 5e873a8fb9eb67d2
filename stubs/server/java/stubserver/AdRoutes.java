/*
 * Part of the stand-in server (see StubServer): the ad paths beyond the ad events FeedRoutes
 * keeps. An ad dislike or undislike changes the set of disliked ad ids it answers with; the app
 * download page serves the files in data/downloads; the ad tracking path counts the hits of each ad.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdRoutes {
    static final String DISLIKE = "/2/ad/action/dislike/v1/";
    static final String UNDISLIKE = "/2/ad/action/undislike/v1/";
    static final String DOWNLOAD = "/app/download/";
    static final String TRACK = "/ad/track/";

    private final Set<Long> disliked = new TreeSet<Long>();
    private final Map<Long, Integer> tracked = new TreeMap<Long, Integer>();

    static void register(StubServer server) {
        final AdRoutes ads = new AdRoutes();
        server.route(DISLIKE, request -> ads.dislike(request.query.get("ad_id"), true));
        server.route(UNDISLIKE, request -> ads.dislike(request.query.get("ad_id"), false));
        server.route(TRACK + "*", request -> ads.track(request.path.substring(TRACK.length()).split("/")[0]));
        server.route(DOWNLOAD + "*", request -> {
            File file = new File(new File(StubServer.dataDir(), "downloads"), new File(request.path).getName());
            return file.isFile() ? new StubServer.Response(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(file.toPath())) : StubServer.Response.status(404);
        });
    }

    /** "<ad id>/": one more hit of that ad; answers with its count. */
    private synchronized StubServer.Response track(String adId) throws Exception {
        long id = Long.parseLong(adId);
        tracked.merge(id, 1, Integer::sum);
        return FeedRoutes.success(new JSONObject().put("ad_id", id).put("count", tracked.get(id)));
    }

    private synchronized StubServer.Response dislike(String adId, boolean dislike) throws Exception {
        if (adId == null || adId.isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("message", "error").put("data", new JSONObject()));
        }
        if (dislike) {
            disliked.add(Long.parseLong(adId));
        } else {
            disliked.remove(Long.parseLong(adId));
        }
        return FeedRoutes.success(new JSONObject().put("disliked", new JSONArray(disliked)));
    }
}
