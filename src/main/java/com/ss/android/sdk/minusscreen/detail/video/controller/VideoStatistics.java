/*
 * Collects per-playback timing and network facts into a JSON object and passes each finished
 * session to a StatsUploadTask, which enriches it and saves it. Player callbacks stamp millisecond
 * times under short keys through markEvent. flush hands the current JSON, buffer count and URL to
 * the task and then clears them, so events between a flush and the next begin are dropped.
 * Depending on bits of the app's video statistics flag, the task adds the client and DNS server
 * IPs and the server IP found by requesting the video URL without following redirects. The two
 * client-side IPs are cached in static fields shared by all instances. A connectivity receiver,
 * registered by begin and removed by flush, refreshes that cache when the network changes.
 */
package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.AppData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatistics {
    private Context context;
    private JSONObject statsJson;
    /**
     * Static, so one cached client IP is shared by every instance and by both task types.
     */
    private static String cachedIp;
    /**
     * StatsUploadTask fetches anew only while this is empty, so both cached IPs are reused across
     * sessions until a DnsIpRefreshTask replaces them.
     */
    private static String cachedDns;
    /**
     * Counts buffering-start events in the current session; flush resets it to 0, while
     * switchVideo and retryVideo set -1 so the next buffering start only brings it to 0.
     */
    private int bufferCount = 0;
    private AppData appSettings;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * True on API 17 and up, where MediaPlayer reports rendering start itself; it decides whether
     * onInfo or onRenderStart stamps "vt".
     */
    private boolean sdkSupportsRenderEvents = false;
    private String videoUrl;

    public VideoStatistics(Context context, String version) {
        appSettings = AppData.getInstance();
        // The application context is kept because it is used to register and unregister the
        // connectivity receiver across sessions.
        this.context = context.getApplicationContext();
        begin(version);
        if (Build.VERSION.SDK_INT >= 17) {
            sdkSupportsRenderEvents = true;
        }
    }

    public void begin(String version) {
        // Starts a fresh session object; a previous one that was not flushed is dropped without
        // upload.
        statsJson = new JSONObject();
        putValue("sv", "1.0");
        putValue("v", version);
        putValue("n", NetworkUtils.getNetworkAccessType(context));
        putValue("m", NetworkUtils.getMobileCarrier(context));
        // Registered per session and removed again by flush.
        registerConnectivity();
    }

    public void pause() {
        markEvent("pt");
    }

    public void switchVideo(String version, String videoUrl) {
        // Closes the old session with "et" if a frame was rendered ("vt" present), otherwise with
        // "lt".
        markEvent(hasValue("vt") ? "et" : "lt");
        if (hasValue("vt") && hasValue("et") && bufferCount > 0) {
            // The buffer count is stored only for a session that rendered, ended with "et" and
            // buffered at least once.
            putTime("bc", bufferCount);
        }
        flush();
        bufferCount = -1;
        statsJson = null;
        // Reset so the first broadcast delivered to the new registration is ignored again.
        connectivityReady = false;
        begin(version);
        // "st" and the URL are set after begin because putTime and putValue do nothing while
        // statsJson is null.
        markEvent("st");
        setVideoUrl(videoUrl);
    }

    public void endVideo(boolean errorHappened) {
        if (!errorHappened) {
            // On error no end stamp is added, so the uploaded session carries what recordError
            // stored.
            markEvent(hasValue("vt") ? "et" : "lt");
        }
        flush();
    }

    public void retryVideo(String version, String videoUrl) {
        // Read before flush clears the JSON; gives 0 with no session or no "pt", since optLong
        // returns 0 for a missing key.
        long pt = statsJson == null ? 0 : statsJson.optLong("pt");
        markEvent("lt");
        flush();
        bufferCount = -1;
        statsJson = null;
        connectivityReady = false;
        begin(version);
        markEvent("st");
        setVideoUrl(videoUrl);
        pause();
        if (statsJson != null) {
            // Keeps the old session's pause time in the new one, e.g. an old pt of 5000 gives
            // {"ex":{"retry":{"pt":5000}}} beside the fresh "pt" from pause().
            putError(statsJson, "retry", "pt", Long.valueOf(pt));
        }
    }

    public void onVisibilityChanged(boolean appVisible) {
        if (appVisible) {
            // After a flush statsJson is null, so this stamp lands only if a session has been
            // begun since.
            markEvent("at");
        } else {
            markEvent("lt");
            flush();
        }
    }

    public void endBuffering(boolean delay) {
        // Choosing "lt" also makes the upload task eligible for its IP lookups even without
        // buffering.
        markEvent(delay ? "lt" : "et");
        if (hasValue("vt") && hasValue("et") && bufferCount > 0) {
            putTime("bc", bufferCount);
        }
        flush();
    }

    public void recordError(String code, Object message) {
        try {
            // Stored as ex.error.<code>; any exception is swallowed.
            putError(statsJson, "error", code, message);
        } catch (Exception e) {
        }
    }

    public static void putError(JSONObject json, String parentKey, String childKey, Object value) {
        // Reuses or creates nested objects so the value lands at json.ex.parentKey.childKey; e.g.
        // ("error","DNS_ERR","ERR:7") yields {"ex":{"error":{"DNS_ERR":"ERR:7"}}} while keeping
        // sibling entries.
        if (json == null || StringUtils.isEmpty(parentKey) || StringUtils.isEmpty(childKey)) return;
        try{
            JSONObject exObj = null;
            if (json.has("ex")){
                // getJSONObject throws JSONException when "ex" holds a non-object; the catch
                // prints it and nothing is stored.
                exObj = json.getJSONObject("ex");
            }
            if (exObj == null) {
                exObj = new JSONObject();
                json.put("ex", exObj);
            }
            JSONObject errorObj = null;
            if (exObj.has(parentKey)){
                errorObj = exObj.getJSONObject(parentKey);
            }
            if (errorObj == null) {
                errorObj = new JSONObject();
                exObj.put(parentKey, errorObj);
            }
            // An existing childKey is overwritten.
            errorObj.put(childKey, value);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Counted even with no open session.
            bufferCount++;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (sdkSupportsRenderEvents) {
                // On these SDKs buffering end also stamps "vt", so it holds the latest such time.
                markEvent("vt");
            }
        } else if (sdkSupportsRenderEvents && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            markEvent("vt");
        }
    }

    public void onRenderStart() {
        // Below API 17 onInfo never stamps "vt", so this call supplies it.
        if (!sdkSupportsRenderEvents) {
            markEvent("vt");
        }
    }

    public void markEvent(String prop) {
        // Wall-clock milliseconds; a repeated mark overwrites the earlier time under the same key.
        putTime(prop, System.currentTimeMillis());
    }

    public void putValue(String key, String value) {
        // Silently ignored with no open session, an empty key or a null value.
        if (StringUtils.isEmpty(key) || value == null || statsJson == null) return;
        try {
            statsJson.put(key, value);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void putTime(String key, long value) {
        // Negative values are rejected, as is everything while no session is open.
        if (StringUtils.isEmpty(key) || value < 0 || statsJson == null) return;
        try {
            statsJson.put(key, value);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public boolean hasValue(String key) {
        return statsJson != null && !StringUtils.isEmpty(key) && statsJson.has(key);
    }

    public void setVideoUrl(String videoUrl) {
        // A non-HTTP URL leaves the field unchanged, and fetchServerIp returns early for such a
        // URL, so the task adds no server IP.
        if (!AppUtil.isHttpUrl(videoUrl)) return;
        if (statsJson == null) return;
        this.videoUrl = videoUrl;
        putValue("vu", videoUrl);
    }

    private static void logStats(JSONObject statsJson) {
        if (statsJson == null) return;
        Iterator<String> keys = statsJson.keys();
        // Prints one key:value line per top-level entry; any failure while reading drops the whole
        // output.
        StringBuffer sb = new StringBuffer();
        try {
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                if (key == null) continue;
                sb.append(key).append(':').append(String.valueOf(statsJson.get(key))).append("\n");
            }
        } catch (Exception e) {
            sb = null;
        }
        if (sb != null) {
            Logger.debug("VideoStatistics", "video statistics: \n" + sb.toString());
        }
    }

    public void flush() {
        // Unregistered before the null check so the receiver is removed even when there is no
        // session.
        unregisterConnectivity();
        if (statsJson == null) return;
        // The task gets this JSON object; nulling the field below stops this instance from writing
        // into it afterwards.
        StatsUploadTask task = new StatsUploadTask(context, statsJson, videoUrl, bufferCount);
        task.start();
        statsJson = null;
        bufferCount = 0;
        videoUrl = null;
    }


    private void registerConnectivity() {
        Logger.debug("VideoStatistics", "registerConnectivityReceiver");
        // Bit 1 of the statistics flag gates both this receiver and the DNS/IP lookup in
        // StatsUploadTask.
        boolean enabled = (appSettings.getVideoStatisticsFlag() & 1) > 0;
        if (!enabled) {
            return;
        }
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivity() {
        Logger.debug("VideoStatistics", "unregisterConnectivityReceiver");
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            // Nulled so a second flush skips unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is not registered.
            connectivityReceiver = null;
        }
    }

    /**
     * Set by the receiver on its first broadcast and reset by switchVideo and retryVideo, so later
     * broadcasts start a DnsIpRefreshTask.
     */
    private boolean connectivityReady = false;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (connectivityReady) { // ignore the first broadcast
                    // Refreshes the static cache that StatsUploadTask otherwise reuses.
                    DnsIpRefreshTask task = new DnsIpRefreshTask();
                    task.start();
                }
            }
            // Set for any intent, so the broadcast delivered on registration itself is skipped.
            connectivityReady = true;
        }
    }

    // Follows two nested iframe links of the diagnostics page and takes the first two
    // IPv4 addresses found as client IP and DNS server IP.
    private static void fetchDnsIp(String[] result) {
        try {
            String page = NetworkUtils.executeGet(200 * 1024, "http://tools.fastweb.com.cn/Index/Diag", false, false);
            if (!StringUtils.isEmpty(page)) {
                // Each hop takes the text between the first two double quotes after "<iframe", the
                // first attribute value of the first iframe, and follows it only if it is an HTTP
                // URL.
                int start = page.indexOf("<iframe");
                int end = page.indexOf("\"", start);
                start = end + 1;
                end = page.indexOf("\"", start);
                String link = page.substring(start, end);
                if (AppUtil.isHttpUrl(link)) {
                    page = NetworkUtils.executeGet(200 * 1024, link, false, false);
                    if (!StringUtils.isEmpty(page)) {
                        start = page.indexOf("<iframe");
                        end = page.indexOf("\"", start);
                        start = end + 1;
                        end = page.indexOf("\"", start);
                        link = page.substring(start, end);
                        if (AppUtil.isHttpUrl(link)) {
                            page = NetworkUtils.executeGet(200 * 1024, link, false, false);
                            if (!StringUtils.isEmpty(page)) {
                                // The first IPv4 match is stored as the client IP and the second
                                // as the DNS server IP; a missing match leaves that slot null.
                                Matcher m = matchIp(page);
                                if (m.find()) {
                                    result[0] = m.group();
                                }
                                if (m.find()) {
                                    result[1] = m.group();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VideoStatistics", "error fetch DNSIP : " + e.toString());
            // Only a positive code is recorded, in slot 2 as "ERR:<code>".
            int code = NetworkUtils.getErrorCode(e, null);
            if (code > 0) {
                result[2] = "ERR:" + code;
            }
        }
    }

    private static void fetchServerIp(String videoUrl, String[] ss) {
        // A non-HTTP URL leaves all three slots null, so the caller adds nothing.
        if (!AppUtil.isHttpUrl(videoUrl)) return;
        String serverIp = "";
        String location = videoUrl;
        int code = -1;
        HttpURLConnection conn = null;
        try {
            URL url = HttpClient.DefaultHttpClient.toUrl(videoUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Redirects are not followed so the Location header of a redirect response can be read
            // for an IP.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5 * 1000);
            // Flag bit 4 plus a matching host switches to a HEAD request that takes the IP from
            // the Fw-Via header instead.
            boolean head = (AppData.getInstance().getVideoStatisticsFlag() & 4) > 0 && videoUrl.contains("video.cdn.example");
            if (head) {
                Logger.debug("VideoStatistics", "Get SI by HEAD");
                conn.setRequestMethod("HEAD");
                conn.connect();
                String viaHeader = conn.getHeaderField("Fw-Via");
                if (!StringUtils.isEmpty(viaHeader)) {
                    Matcher m = matchIp(viaHeader);
                    if (m.find()) {
                        serverIp = m.group();
                    }
                }
            } else {
                Logger.debug("VideoStatistics", "Get SI by GET");
                conn.setRequestMethod("GET");
                conn.connect();
                String locationHeader = conn.getHeaderField("location");
                if (locationHeader != null) {
                    location = locationHeader;
                    Matcher m = matchIp(location);
                    if (m.find()) {
                        serverIp = m.group();
                    }
                }
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            code = NetworkUtils.getErrorCode(e, null);
        } catch (ProtocolException e) {
            e.printStackTrace();
            code = NetworkUtils.getErrorCode(e, null);
        } catch (IOException e) {
            e.printStackTrace();
            code = NetworkUtils.getErrorCode(e, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Written even after a failure: slot 0 is then empty and skipped by the caller, and slot 1
        // still holds the original URL.
        ss[0] = serverIp;
        ss[1] = location;
        if (code > 0) {
            ss[2] = "ERR:" + code;
        }
    }

    /**
     * Holds one finished session's JSON, URL and buffer count; run adds network facts to the JSON
     * and saves it through AppLog.
     */
    public static class StatsUploadTask extends ApiResponseUtils {
        private Context context;
        private JSONObject statsJson;
        private String url;
        private int bufferCount;

        public StatsUploadTask(Context context, JSONObject statsJson, String url, int bufferCount) {
            this.context = context;
            this.statsJson = statsJson;
            this.url = url;
            this.bufferCount = bufferCount;
        }

        @Override
        public void run() {
            // Lookup runs only with flag bit 1 set and a session that buffered at least once or
            // ended with "lt"; e.g. bufferCount 0 with "et" skips it.
            boolean fetchDnsIp = (AppData.getInstance().getVideoStatisticsFlag() & 1) > 0 && (bufferCount > 0 || hasKey("lt"));
            if (fetchDnsIp) {
                final String[] ss = new String[3];
                // With a cached value no fetch is made and ss[2] stays null, so a DNS error is
                // reported only for a lookup made in this run.
                if (StringUtils.isEmpty(cachedDns)) {
                    Logger.debug("VideoStatistics", "fetchDNSIP");
                    fetchDnsIp(ss);
                    cachedIp = ss[0];
                    cachedDns = ss[1];
                }
                try {
                    if (statsJson != null && !StringUtils.isEmpty(cachedIp)) statsJson.put("ip", cachedIp);
                    if (statsJson != null && !StringUtils.isEmpty(cachedDns)) statsJson.put("dns", cachedDns);
                    if (statsJson != null && !StringUtils.isEmpty(ss[2])) VideoStatistics.putError(statsJson, "error", "DNS_ERR", ss[2]);
                } catch (Exception e) {
                    Logger.error("VideoStatistics", "error when fetch DNSIP : " + e.toString());
                }
            }
            try {
                // Same eligibility rule, gated by flag bit 2.
                boolean fetchServerIp = (AppData.getInstance().getVideoStatisticsFlag() & 2) > 0 && (bufferCount > 0 || hasKey("lt"));
                if (fetchServerIp) {
                    Logger.debug("VideoStatistics", "fetch ServerIP");
                    final String[] ss = new String[3];
                    fetchServerIp(url, ss);
                    if (statsJson != null && !StringUtils.isEmpty(ss[0])) statsJson.put("si", ss[0]);
                    // Replaces "vu" with the redirect target when one was returned.
                    if (statsJson != null && !StringUtils.isEmpty(ss[1])) statsJson.put("vu", ss[1]);
                    if (statsJson != null && !StringUtils.isEmpty(ss[2])) VideoStatistics.putError(statsJson, "error", "SIP_ERR", ss[2]);
                }
            } catch (Exception e) {
            }
            // Logged and saved even when neither lookup ran.
            logStats(statsJson);
            if (statsJson != null) {
                AppLog.saveMiscLog("video_playq", statsJson);
            }
        }

        private boolean hasKey(String key) {
            return statsJson != null && !StringUtils.isEmpty(key) && statsJson.has(key);
        }
    }

    /**
     * Refreshes the static client and DNS IP cache; unlike StatsUploadTask it overwrites the cache
     * even with null results.
     */
    public static class DnsIpRefreshTask extends ApiResponseUtils {
        @Override
        public void run() {
            Logger.debug("VideoStatistics", "parse new DNSIP");
            String[] ss = new String[3];
            fetchDnsIp(ss);
            cachedIp = ss[0];
            cachedDns = ss[1];
        }
    }

    private static Matcher matchIp(String s) {
        // Matches a dotted IPv4 address with each octet limited to 0–255; the pattern is compiled
        // again on every call.
        Pattern p = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
        return p.matcher(s);
    }
}
