/*
 * Part of the stand-in server (see StubServer): the log server's paths that the event log posts
 * to. Device register hands out new ids; app logs and crash reports are kept as received.
 */
package stubserver;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

final class LogRoutes {
    static final String REGISTER = "/auth/register_device/v2/";
    static final String APP_LOG = "/log/app_log/v1/";
    static final String EXCEPTION_LOG = "/log/app_log_exception/v1/";

    private LogRoutes() {
    }

    static void register(StubServer server) {
        final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
        server.route(REGISTER, request -> {
            JSONObject header = request.text().startsWith("{") ? request.json().optJSONObject("header") : null;
            JSONObject answer = new JSONObject();
            String known = header == null ? "" : header.optString("device_id", "");
            answer.put("device_id", known.isEmpty() ? String.valueOf(nextId.incrementAndGet()) : known);
            answer.put("install_id", String.valueOf(nextId.incrementAndGet()));
            answer.put("server_time", System.currentTimeMillis() / 1000);
            return StubServer.Response.json(answer);
        });
        StubServer.Handler accept = request -> {
            JSONObject packet = request.json();
            if (packet.optJSONObject("header") == null) {
                return StubServer.Response.status(400);
            }
            return StubServer.Response.json(new JSONObject().put("magic_tag", "ss_app_log").put("message", "success"));
        };
        server.route(APP_LOG, accept);
        server.route(EXCEPTION_LOG, accept);
    }
}
