/*
 * A process-wide singleton that fetches partner configuration by domain and client id and keeps
 * results in a bounded map. getPartnerInfo answers from the cache when an entry is fresh;
 * otherwise it starts an asynchronous load and returns null. The loader runs fetchPartnerInfo on a
 * worker, and onPartnerInfoLoaded then stamps and caches the result and notifies WebJsBridge, even
 * when the fetch failed.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.MaxSizeLinkedHashMap;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.article.base.ApiUrls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按合作方域名与client_id获取并缓存合作信息
 *
 */
public class PartnerInfoManager {

    private static PartnerInfoManager instance;
    private final Context appContext;
    private final MaxSizeLinkedHashMap<String, PartnerInfo> infoCache;
    /**
     * Shared result for empty keys, with empty lists and no fetch behind it.
     */
    private final PartnerInfo emptyInfo;
    private AsyncLoader.LoaderCallback<String, String, String, Void, PartnerInfo> loadCallback;
    private AsyncLoader<String, String, String, Void, PartnerInfo> loader;

    /**
     * Synchronized so only one instance is created; the first caller's context supplies the
     * application context.
     */
    public synchronized static PartnerInfoManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PartnerInfoManager(ctx);
        }
        return instance;
    }

    private PartnerInfoManager(Context context) {
        this.appContext = context.getApplicationContext();
        infoCache = new MaxSizeLinkedHashMap<String, PartnerInfo>(16 ,16);
        emptyInfo = new PartnerInfo("", null, null);
        loadCallback = new AsyncLoader.LoaderCallback<String, String, String, Void, PartnerInfo>() {

            @Override
            public PartnerInfo doInBackground(String key, String domain, String id) {
                return fetchPartnerInfo(key, domain, id);
            }

            @Override
            public void onLoaded(String key, String domain, String id, Void data, PartnerInfo info) {
                onPartnerInfoLoaded(key, info, domain);
            }
        };
        loader = new AsyncLoader<String, String, String, Void, PartnerInfo>(16, 2, loadCallback);
    }

    /**
     * 获得一个合作信息，可能为null
     */
    public PartnerInfo getPartnerInfo(String domain, String id) {
        String key = PartnerInfo.buildKey(domain, id);
        if (StringUtils.isEmpty(key)) {
            return emptyInfo;
        }
        PartnerInfo info = infoCache.get(key);
        long time = System.currentTimeMillis();
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(appContext);
        // An entry is fresh for 10 minutes, or for 20 minutes when offline; a 15-minute-old entry
        // is returned offline but reloaded online.
        if (info != null
                && ((time - info.updatedAt) < 10 * 60 * 1000
                || (!hasNetwork && (time - info.updatedAt) < 20 * 60 * 1000))) {
            return info;
        }
        // When offline with no fresh entry, null is returned and no load starts.
        if (hasNetwork) {
            loader.load(key, domain, id, null);
        }
        return null;
    }

    PartnerInfo fetchPartnerInfo(String key, String domain, String id) {
        // Returns null without a request if the domain or id is empty.
        if (!StringUtils.isEmpty(domain) && !StringUtils.isEmpty(id)) {

        } else {
            return null;
        }

        PartnerInfo info = null;
        try {
            String url = ApiUrls.AUTH_CONFIG_PATH;
            UrlBuilder builder = new UrlBuilder(url);
            builder.addParam("client_id", id);
            builder.addParam("partner_domain", domain);
            url = builder.build();

            String json = NetworkUtils.executeGet(-1, url);
            if (StringUtils.isEmpty(json)) {
                return null;
            }

            JSONObject baseJson = new JSONObject(json);
            // A non-success response or a missing "data" object yields null.
            if (!ApiResponseUtils.isSuccess(baseJson)) {
                return null;
            }
            baseJson = baseJson.optJSONObject("data");
            if (baseJson != null) {
                info = new PartnerInfo(key, domain, id);
                parseStringArray(baseJson.optJSONArray("call"), info.calls);
                parseStringArray(baseJson.optJSONArray("info"), info.infos);
                parseStringArray(baseJson.optJSONArray("event"), info.events);
            }
        } catch (Exception e) {
        }
        return info;
    }

    void onPartnerInfoLoaded(String key, PartnerInfo info, String domain) {
        if (key == null) {
            return;
        }
        if (info != null) {
            // The arrival time becomes the base for the freshness check in getPartnerInfo.
            info.updatedAt = System.currentTimeMillis();
            infoCache.put(key, info);
        }
        // Called for both outcomes; a failed fetch passes null and leaves any older cache entry in
        // place.
        WebJsBridge.notifyJsConfigLoaded(key, info, domain);
    }

    private void parseStringArray(JSONArray jsonArray, List<String> dst) {
        if (jsonArray == null || dst == null) {
            return;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {

            String object = jsonArray.optString(i);
            // Empty strings are skipped.
            if (!StringUtils.isEmpty(object)) {
                dst.add(object);
            }
        }
    }
}
