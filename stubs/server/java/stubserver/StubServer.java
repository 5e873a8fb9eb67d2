/*
 * Stand-in for the SDK's API, content and log servers, which can't be had here (see README). It
 * runs in the test or example process on 127.0.0.1 and a free port, and sets the ssnews.server
 * system property so that the SDK's HTTP layer sends every request to it. Each area's routes live
 * in their own class (LogRoutes, ...); answers come from the data files in stubs/server/data and
 * from the state the requests build up, never canned.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class StubServer {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** A received request, its body already decompressed. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(text());
        }

        /** The form-encoded body's fields. */
        public Map<String, String> form() {
            return parseQuery(text());
        }
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }

        public static Response redirect(String location) {
            Response response = status(302);
            response.location = location;
            return response;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, List<Request>> received = new HashMap<String, List<Request>>();
    private final AccountRoutes accounts;
    private final FeedRoutes feed;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        LogRoutes.register(this);
        feed = FeedRoutes.register(this);
        accounts = AccountRoutes.register(this);
        DetailRoutes.register(this, feed, CommentRoutes.register(this, feed, accounts));
        VideoRoutes.register(this);
        AdRoutes.register(this);
        SearchRoutes.register(this);
        WebPageRoutes.register(this);
    }

    /** Starts a server and points the SDK at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        System.setProperty("ssnews.server", stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("ssnews.server");
        server.stop(0);
    }

    /** A path ending in "*" routes every path that starts with what comes before it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The folder of the data files (stubs/server/data, or the stubs.data setting). */
    static java.io.File dataDir() {
        return new java.io.File(System.getProperty("stubs.data", "stubs/server/data"));
    }

    /** The last sign-in code "sent" to a number and not yet used, or null. */
    public String sentCode(String mobile) {
        return accounts.sentCode(mobile);
    }

    /** Publishes the category's next unpublished article of data/feed.json; returns its title or null. */
    public String publish(String category) throws Exception {
        return feed.publish(category);
    }

    /** The text of the captcha the sign-in stand-in now expects. */
    public String captchaAnswer() {
        return accounts.captchaAnswer();
    }

    /** The requests received on a path so far, oldest first. */
    public synchronized List<Request> received(String path) {
        List<Request> list = received.get(path);
        return list == null ? Collections.<Request>emptyList() : new ArrayList<Request>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()),
                    readBody(exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Content-Encoding")));
            synchronized (this) {
                List<Request> list = received.get(path);
                if (list == null) {
                    list = new ArrayList<Request>();
                    received.put(path, list);
                }
                list.add(request);
            }
            Handler handler = routes.get(path);
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String key = route.getKey();
                if (handler == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                    handler = route.getValue();
                }
            }
            response = handler == null ? Response.status(404) : handler.handle(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] readBody(InputStream in, String encoding) throws IOException {
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
