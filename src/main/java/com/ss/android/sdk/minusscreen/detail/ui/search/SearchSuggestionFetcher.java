/*
 * Fetches search suggestions for a keyword from the server with a blocking GET and collects the
 * keyword field of each entry in the JSON data array. It always returns a list, never null. The
 * adapter's filter calls it from its worker thread.
 */
package com.ss.android.sdk.minusscreen.detail.ui.search;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestionFetcher {

    public static List<String> getSuggestions(String keyword, int searchType) {
        List<String> suggestionList = requestSuggestions(keyword, searchType);
        return suggestionList;
    }

    public static List<String> requestSuggestions(String keyword, int searchType) {
        List<String> suggestionList = new ArrayList<String>();

        if (StringUtils.isEmpty(keyword)) {
            return suggestionList;
        }

        try {
            UrlBuilder builder = new UrlBuilder(ApiUrls.ARTICLE_SEARCH_SUG_PATH);
            builder.addParam("keyword", keyword);
            // Search type 2 adds from=media; other types send only the keyword.
            if (searchType == 2) {
                builder.addParam("from", "media");
            }
            String ret = NetworkUtils.executeGet(-1, builder.build());
            if (StringUtils.isEmpty(ret)) {
                return suggestionList;
            }
            JSONObject object = new JSONObject(ret);
            // A response whose message is not "success" yields an empty list.
            if (!"success".equals(object.getString("message"))) {
                return suggestionList;
            }
            JSONArray data = object.optJSONArray("data");
            for (int i = 0, length = data == null ? 0 : data.length(); i < length; i++) {
                String suggestion = data.getJSONObject(i).optString("keyword");
                suggestionList.add(suggestion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suggestionList;
    }
}
