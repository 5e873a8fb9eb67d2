/*
 * Part of the stand-in server (see StubServer): search. Hot words and the suggestion words come
 * from data/search.json, the result page lists the articles of data/feed.json whose title or
 * abstract holds the keyword; each searched keyword joins the suggestion words.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchRoutes {
    static final String HOT_WORDS = "/2/article/hot_words/";
    static final String SUGGESTIONS = "/2/article/search_sug/";
    static final String RESULT_PAGE = "/api/2/wap/search/";

    private final List<String> hotWords = new ArrayList<String>();
    private final Set<String> words = new LinkedHashSet<String>();
    private final List<JSONObject> articles = new ArrayList<JSONObject>();

    private SearchRoutes() throws Exception {
        JSONObject search = read("search.json");
        JSONArray hot = search.getJSONArray("hot_words");
        for (int i = 0; i < hot.length(); i++) {
            hotWords.add(hot.getString(i));
            words.add(hot.getString(i));
        }
        JSONArray list = search.getJSONArray("words");
        for (int i = 0; i < list.length(); i++) {
            words.add(list.getString(i));
        }
        list = read("feed.json").getJSONArray("articles");
        for (int i = 0; i < list.length(); i++) {
            articles.add(list.getJSONObject(i));
        }
    }

    private static JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    static void register(StubServer server) {
        final SearchRoutes search;
        try {
            search = new SearchRoutes();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the search data", e);
        }
        server.route(HOT_WORDS, request -> FeedRoutes.success(new JSONArray(search.hotWords)));
        server.route(SUGGESTIONS, request -> search.suggestions(request.query.get("keyword")));
        server.route(RESULT_PAGE, request -> search.resultPage(request.query.get("keyword")));
    }

    private static boolean holds(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** The words and article titles that hold the keyword, as {"keyword": ...} objects. */
    private synchronized StubServer.Response suggestions(String keyword) throws Exception {
        JSONArray data = new JSONArray();
        if (keyword != null && !keyword.trim().isEmpty()) {
            keyword = keyword.trim();
            for (String word : words) {
                if (holds(word, keyword)) {
                    data.put(new JSONObject().put("keyword", word));
                }
            }
            for (JSONObject a : articles) {
                if (holds(a.optString("title"), keyword)) {
                    data.put(new JSONObject().put("keyword", a.optString("title")));
                }
            }
        }
        return StubServer.Response.json(new JSONObject().put("message", "success").put("data", data));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An HTML page listing the matching articles, each linking to its article_url. */
    private synchronized StubServer.Response resultPage(String keyword) {
        String word = keyword == null ? "" : keyword.trim();
        if (!word.isEmpty()) {
            words.add(word);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(word)).append("</title></head><body><ul>");
        int found = 0;
        for (JSONObject a : articles) {
            if (!word.isEmpty() && (holds(a.optString("title"), word) || holds(a.optString("abstract"), word))) {
                found++;
                html.append("<li><a href=\"").append(escape(a.optString("article_url"))).append("\">")
                        .append(escape(a.optString("title"))).append("</a></li>");
            }
        }
        html.append("</ul><p class=\"count\">").append(found).append(" results</p></body></html>");
        return new StubServer.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
