package com.ss.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ss.android.common.http.HttpClient;
import com.ss.android.sdk.app.AppContext;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.applog.utils.CompressType;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * The SDK's network helpers, on top of BaseNetworkUtils and HttpClient's service.
 *
 * <p>The int each request method takes first is the caller's expected response size; it is handed
 * on to the HTTP service as its first argument. Requests return the response body, or null for an
 * empty one; a failure is thrown as an IOException (HttpClient.HttpResponseException for an HTTP
 * status other than 200).
 *
 * <p>Error codes (getErrorCode): an HTTP status as it is; 14 timeout, 15 network error, 18 failed
 * request of any other kind, 21 SSL failure.
 */
public class NetworkUtils extends BaseNetworkUtils {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private static volatile boolean sEnabled = true;
    private static volatile HeaderProvider sHeaderProvider;
    private static volatile AppContext sAppContext;

    /** Follows the event log's switch (AppLogCrashHandler). */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Headers the provider adds go on the GETs, form-map POSTs and downloads made here, and on
     * connections passed to setupConnection (the byte POSTs have no header slot).
     */
    public static void setHeaderProvider(HeaderProvider provider) {
        sHeaderProvider = provider;
    }

    /** The app whose context is read for the current network. */
    public static void setAppContext(AppContext appContext) {
        sAppContext = appContext;
        if (appContext != null) {
            setNetworkInfoProvider(appContext);
        }
    }

    /** A copy of headers (null counts as none) with the provider's headers added. */
    private static Map<String, String> withProviderHeaders(Map<String, String> headers) {
        HeaderProvider provider = sHeaderProvider;
        if (provider == null) {
            return headers;
        }
        Map<String, String> all = new HashMap<String, String>();
        provider.addHeaders(all);
        if (headers != null) {
            all.putAll(headers);
        }
        return all;
    }

    /** GET with the common params added to the URL. */
    public static String executeGet(int maxLength, String url) throws IOException {
        return executeGet(maxLength, url, true, true);
    }

    /** The same as executeGet(maxLength, url). */
    public static String getString(int maxLength, String url) throws IOException {
        return executeGet(maxLength, url);
    }

    public static String executeGet(int maxLength, String url, boolean useCache, boolean addCommonParams)
            throws IOException {
        return executeGetWithHeaders(maxLength, url, useCache, addCommonParams, null, null, true);
    }

    /**
     * GET with extra request headers. responseHeaders, when given, receives the ETag,
     * Last-Modified and Cache-Control of a 200 response.
     */
    public static String executeGetWithHeaders(int maxLength, String url, boolean useCache,
            boolean addCommonParams, Map<String, String> headers, Map<String, String> responseHeaders,
            boolean needSignature) throws IOException {
        if (url == null) {
            return null;
        }
        return doGet(maxLength, url, useCache, addCommonParams, withProviderHeaders(headers),
                responseHeaders, needSignature);
    }

    /** GET with params added to the URL's query along with the common params. */
    public static String executeRequest(int maxLength, String url, Map<String, String> params)
            throws IOException {
        if (url == null) {
            return null;
        }
        if (params != null && !params.isEmpty()) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + buildQueryString(params, "UTF-8");
        }
        return executeGet(maxLength, url);
    }

    /** POST of params as a form body; the common params go on the URL. */
    public static String executePost(int maxLength, String url, Map<String, String> params)
            throws IOException {
        if (url == null) {
            return null;
        }
        HttpClient.HttpService service = HttpClient.getService();
        if (service == null) {
            return null;
        }
        String fullUrl = buildUrlFromString(url, true, false);
        Map<String, String> body = params != null ? params : new HashMap<String, String>();
        return service.post(maxLength, fullUrl, null, withProviderHeaders(null), body, true, true);
    }

    /** POST of an already form-encoded body (such as UrlBuilder.getParams()). */
    public static String executePost(int maxLength, String url, String formBody) throws IOException {
        if (url == null) {
            return null;
        }
        byte[] data = formBody != null ? formBody.getBytes("UTF-8") : new byte[0];
        return postBytes(maxLength, buildUrlFromString(url, true, false), data, CompressType.NONE,
                FORM_CONTENT_TYPE);
    }

    /** POST of raw bytes, compressed as asked (bodies of 128 bytes or less go as they are). */
    public static String postData(int maxLength, String url, byte[] data, CompressType compressType,
            String contentType) throws IOException {
        if (url == null) {
            return null;
        }
        return postBytes(maxLength, buildUrlFromString(url, true, false), data, compressType, contentType);
    }

    /**
     * Downloads url into dir/fileName, through dir/tempName (fileName + ".tmp" when null).
     * Returns false without a request when settings was cancelled, and reports false when it was
     * cancelled meanwhile. contentLength[0] gets the size of the saved file, errorMessage[0] a
     * reason when the download failed.
     */
    public static boolean downloadFile(int maxSize, String url, String dir, String tempName, String fileName,
            Supplier<String> supplier, String extra, DownloadSettings settings, Map<String, String> headers,
            String[] errorMessage, int[] contentLength) throws IOException {
        if (settings != null) {
            settings.onDownloadStart();
            if (settings.isCanceled()) {
                setFirst(errorMessage, "canceled");
                return false;
            }
        }
        HttpClient.HttpService service = HttpClient.getService();
        if (url == null || dir == null || service == null) {
            return false;
        }
        boolean ok = service.download(maxSize, url, dir, fileName, tempName, supplier, extra, settings,
                withProviderHeaders(headers), errorMessage, contentLength);
        if (settings != null && settings.isCanceled()) {
            setFirst(errorMessage, "canceled");
            return false;
        }
        if (!ok) {
            setFirst(errorMessage, "download failed");
            return false;
        }
        if (contentLength != null && contentLength.length > 0 && !TextUtils.isEmpty(fileName)) {
            contentLength[0] = (int) new File(dir, fileName).length();
        }
        return true;
    }

    private static void setFirst(String[] out, String value) {
        if (out != null && out.length > 0 && out[0] == null) {
            out[0] = value;
        }
    }

    /** Adds the common params to url's query, in place. */
    public static void appendCommonParams(StringBuilder url) {
        appendParamsToUrl(url, true, false);
    }

    /**
     * Makes the request conditional on a cached copy: If-None-Match for eTag, If-Modified-Since
     * for lastModified (either may be null).
     */
    public static void addRequestHeaders(Map<String, String> headers, String eTag, String lastModified) {
        addConditionalHeaders(headers, eTag, lastModified);
    }

    /** Timeouts, user agent and the provider's headers for a connection opened by the caller. */
    public static void setupConnection(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        setTimeouts(connection);
        String userAgent = getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        Map<String, String> headers = withProviderHeaders(null);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The error code for a failed request (see the class comment). message, when given, gets the
     * throwable's text in message[0].
     */
    public static int getErrorCode(Throwable t, String[] message) {
        if (message != null && message.length > 0 && t != null) {
            message[0] = t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
        }
        if (t instanceof HttpClient.HttpResponseException) {
            return ((HttpClient.HttpResponseException) t).getStatusCode();
        }
        if (t instanceof SocketTimeoutException) {
            return 14;
        }
        if (t instanceof SSLPeerUnverifiedException || t instanceof SSLException) {
            return 21;
        }
        if (t instanceof MalformedURLException) {
            return 18;
        }
        if (t instanceof SocketException || t instanceof IOException) {
            return 15;
        }
        return 18;
    }

    /**
     * Where a request failed: 1 elsewhere (reading the answer), 2 looking up the host, 3
     * connecting, 4 timed out, 5 HTTP status, 6 SSL, 7 other I/O. message as in getErrorCode.
     */
    public static int getErrorType(Throwable t, String[] message) {
        if (message != null && message.length > 0 && t != null) {
            message[0] = t.toString();
        }
        if (t instanceof UnknownHostException) {
            return 2;
        }
        if (t instanceof ConnectException || t instanceof NoRouteToHostException) {
            return 3;
        }
        if (t instanceof SocketTimeoutException) {
            return 4;
        }
        if (t instanceof HttpClient.HttpResponseException) {
            return 5;
        }
        if (t instanceof SSLException) {
            return 6;
        }
        if (t instanceof IOException) {
            return 7;
        }
        return 1;
    }

    /**
     * Logs a failed request to the event log under logType: url, error code, error type, the
     * exception and the network type.
     */
    public static void reportException(Throwable t, String url, String logType) {
        if (t == null) {
            return;
        }
        Logger.w("NetworkUtils", logType + " " + url + ": " + t);
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("error_code", getErrorCode(t, null));
            json.put("error_type", getErrorType(t, null));
            json.put("exception", t.toString());
            AppContext appContext = sAppContext;
            Context context = appContext != null ? appContext.getContext() : null;
            if (context != null) {
                json.put("network_type", getNetworkTypeName(context));
            }
            AppLog.saveMiscLog(logType, json);
        } catch (Exception e) {
            Logger.w("NetworkUtils", "report exception failed: " + e);
        }
    }

    public static NetworkType getNetworkType(Context context) {
        return getNetworkType2(context);
    }

    /** "wifi", "2g", "3g", "4g", "mobile", or "" without a network. */
    public static String getNetworkAccessType(Context context) {
        return getNetworkTypeName(context);
    }

    /** The mobile operator's name, or "" when unknown. */
    public static String getMobileCarrier(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager != null ? manager.getNetworkOperatorName() : null;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
