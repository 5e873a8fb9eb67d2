/*
 * Static helpers for reading the device's network state and for sending HTTP requests. The
 * connectivity queries map the active network to NetworkType or to a short string. The request
 * methods take a common path: they append common query parameters from the registered
 * CommonParamsProvider, pass the URL through applyNetworkFilter, apply the global cache switch,
 * and then hand the call to the HttpClient service. All state is static and shared by every
 * caller: the parameters provider, the context provider (which is kept once set), the cache switch
 * and the network type mask. While no parameters provider is registered, URLs go out without
 * common parameters.
 */
package com.ss.android.sdk.applog.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ss.android.common.ContextProvider;
import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

public class BaseNetworkUtils {
   /**
    * Returned by getUserAgent; nothing in this class assigns it, so it stays null unless it is set
    * from outside.
    */
   public static String sUserAgent = null;
   private static final Object sLockA = new Object();
   private static final Object sLockB = new Object();
   /**
    * Bit mask of network kinds read by applyNetworkFilter: 1 for WiFi, 2 for 3G or 4G, and 4 for
    * 2G or generic mobile; zero or the default of -1 turns the check off.
    */
   private static volatile int sNetworkTypeMask = -1;
   private static volatile boolean sEnabled = false;
   private static volatile boolean sInitialized = false;
   /**
    * Global switch; when false, doGet and doPost force useCache off whatever the caller asked for.
    */
   private static volatile boolean sCacheEnabled = true;
   /**
    * Supplies the Context that applyNetworkFilter uses to read the current network type.
    */
   private static ContextProvider sNetworkInfoProvider;
   /**
    * Fills the common query parameters; while it is null, the URL builders return the URL
    * unchanged and addCommonParams does nothing.
    */
   private static BaseNetworkUtils.CommonParamsProvider sParamsProvider;

   /**
    * True only when an active network exists, is available and has the WiFi type.
    */
   public static boolean isWifi(Context context) {
      try {
         ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         // A null context or a missing service ends in the catch and reports false.
         return networkInfo != null && networkInfo.isAvailable() && ConnectivityManager.TYPE_WIFI == networkInfo.getType();
      } catch (Exception e) {
         return false;
      }
   }

   public static void setParamsProvider(BaseNetworkUtils.CommonParamsProvider paramsProvider) {
      sParamsProvider = paramsProvider;
   }

   /**
    * Makes the same checks as isWifi without the type test, and any exception yields false.
    */
   public static boolean isNetworkAvailable(Context context) {
      try {
         ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         return networkInfo != null && networkInfo.isAvailable();
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Joins the entries as key=value pairs separated by '&', with each part URL-encoded; a null
    * value becomes an empty value, so {a=1, b=null} gives "a=1&b=". Pairs follow the map's
    * iteration order, and a null map gives an empty string.
    */
   public static String buildQueryString(Map<String, String> params, String charset) {
      StringBuilder sb = new StringBuilder();
      if (params == null) {
         return "";
      } else {
         Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = urlEncode(entry.getKey(), charset);
            String value = entry.getValue();
            String encodedV = "";
            if (value != null) {
               encodedV = urlEncode(value, charset);
            }

            // The separator goes only between pairs, never before the first one.
            if (sb.length() > 0) {
               sb.append("&");
            }

            sb.append(key);
            sb.append("=");
            sb.append(encodedV);
         }

         return sb.toString();
      }
   }

   /**
    * A null charset falls back to ISO-8859-1; an unknown charset name is rethrown as an unchecked
    * IllegalArgumentException.
    */
   private static String urlEncode(String ins, String charset) {
      try {
         return URLEncoder.encode(ins, charset != null ? charset : Xml.Encoding.ISO_8859_1.name());
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException(e);
      }
   }

   /**
    * NONE yields an empty string, because networkTypeToString has no case for it.
    */
   public static String getNetworkTypeName(Context context) {
      return networkTypeToString(getNetworkType2(context));
   }

   /**
    * NONE and null both give an empty string: a null argument makes the switch throw, and the
    * catch swallows that exception.
    */
   public static String networkTypeToString(NetworkType networkType) {
      String typeString = "";

      try {
         switch(networkType) {
         case WIFI:
            typeString = "wifi";
            break;
         case MOBILE_2G:
            typeString = "2g";
            break;
         case MOBILE_3G:
            typeString = "3g";
            break;
         case MOBILE_4G:
            typeString = "4g";
            break;
         case MOBILE:
            typeString = "mobile";
         }
      } catch (Exception e) {
      }

      return typeString;
   }

   /**
    * Adds HTTP conditional-request headers so that a server can answer 304 when nothing has
    * changed; null or empty values are skipped, and a null map is ignored.
    */
   public static void addConditionalHeaders(Map<String, String> headers, String eTag, String lastModified) {
      if (headers != null) {
         if (!TextUtils.isEmpty(eTag)) {
            headers.put("If-None-Match", eTag);
         }

         if (!TextUtils.isEmpty(lastModified)) {
            headers.put("If-Modified-Since", lastModified);
         }

      }
   }

   /**
    * Returns null when the WiFi service is missing or has no connection info, or when any
    * exception occurs.
    */
   public static String getWifiMacAddress(Context ctx) {
      try {
         WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
         WifiInfo info = wifi.getConnectionInfo();
         return info == null ? null : info.getMacAddress();
      } catch (Exception e) {
         return null;
      }
   }

   // Evaluates the current network against the mask; the URL is returned unchanged in every case.
   private static String applyNetworkFilter(String url, String[] hostRef) {
      // A mask of zero or below turns the check off, and the default of -1 does so.
      if (sNetworkTypeMask <= 0) {
         return url;
      } else if (hostRef != null && hostRef.length > 0) {
         NetworkType curNetwork = null;
         // Without a context provider no network type is read, curNetwork stays null and the URL
         // passes straight through.
         if (sNetworkInfoProvider != null) {
            curNetwork = getNetworkType2(sNetworkInfoProvider.getContext());
         }

         if (curNetwork == null) {
            return url;
         } else {
            // Example: a 4G connection maps to 2, so with a mask of 3 the bitwise AND is 2, which
            // is non-zero; NONE leaves the value at 0.
            int curNetworkMask = 0;
            switch(curNetwork) {
            case WIFI:
               curNetworkMask = 1;
               break;
            case MOBILE_2G:
            case MOBILE:
               curNetworkMask = 4;
               break;
            case MOBILE_3G:
            case MOBILE_4G:
               curNetworkMask = 2;
            }

            return (curNetworkMask & sNetworkTypeMask) == 0 ? url : url;
         }
      } else {
         return url;
      }
   }

   /**
    * Gives NONE when no active network is available, WIFI for WiFi, a MOBILE_* value taken from
    * the telephony network type for cellular, and MOBILE on any thrown error, so the result is
    * never null.
    */
   public static NetworkType getNetworkType2(Context ctx) {
      NetworkType curNetworkType = null;

      try {
         ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         if (networkInfo != null && networkInfo.isAvailable()) {
            int type = networkInfo.getType();
            // Any other transport, such as ethernet, is reported as MOBILE.
            if (ConnectivityManager.TYPE_WIFI == type) {
               curNetworkType = NetworkType.WIFI;
            } else if (ConnectivityManager.TYPE_MOBILE == type) {
               TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
               int telType = telManager.getNetworkType();
               // Every other code, 2G included, falls to MOBILE, so MOBILE_2G is never produced here.
               switch(telType) {
               default:
                  curNetworkType = NetworkType.MOBILE;
                  break;
               case TelephonyManager.NETWORK_TYPE_UMTS:
               case TelephonyManager.NETWORK_TYPE_EVDO_0:
               case TelephonyManager.NETWORK_TYPE_EVDO_A:
               case TelephonyManager.NETWORK_TYPE_HSDPA:
               case TelephonyManager.NETWORK_TYPE_HSUPA:
               case TelephonyManager.NETWORK_TYPE_HSPA:
               case TelephonyManager.NETWORK_TYPE_EVDO_B:
               case TelephonyManager.NETWORK_TYPE_EHRPD:
               case TelephonyManager.NETWORK_TYPE_HSPAP:
                  curNetworkType = NetworkType.MOBILE_3G;
                  break;
               case TelephonyManager.NETWORK_TYPE_LTE:
                  curNetworkType = NetworkType.MOBILE_4G;
               }
            } else {
               curNetworkType = NetworkType.MOBILE;
            }
         } else {
            curNetworkType = NetworkType.NONE;
         }
      } catch (Throwable e) {
         curNetworkType = NetworkType.MOBILE;
      }

      return curNetworkType;
   }

   /**
    * Wraps the string in a new builder and forwards addCommonParams and exemption as the
    * provider's two flags.
    */
   public static String buildUrlFromString(String url, boolean addCommonParams, boolean exemption) {
      return appendParamsToUrl(new StringBuilder(url), addCommonParams, exemption);
   }

   /**
    * Appends the common parameters with both provider flags false.
    */
   public static String buildUrl(StringBuilder url) {
      return buildUrlWithParams(url, false);
   }

   public static String buildUrlWithParams(StringBuilder url, boolean addParams) {
      return appendParamsToUrl(url, addParams, false);
   }

   public static String appendParamsToUrl(StringBuilder url, boolean addParams, boolean exemption) {
      if (!TextUtils.isEmpty(url) && sParamsProvider != null) {
         if (url.toString().indexOf(63) < 0) {
            url.append("?");
         } else {
            url.append("&");
         }

         Map<String, String> params = new HashMap<>();
         sParamsProvider.addParams(params, addParams, exemption);
         url.append(buildQueryString(params, "UTF-8"));
         return url.toString();
      } else {
         return url == null ? null : url.toString();
      }
   }

   /**
    * Forwards both flags to the provider unchanged and fills the given map in place.
    */
   public static void addCommonParams(Map<String, String> params, boolean addPublic, boolean addParams) {
      if (sParamsProvider != null) {
         sParamsProvider.addParams(params, addPublic, addParams);
      }

   }

   public static void setCacheEnabled(boolean cacheEnabled) {
      sCacheEnabled = cacheEnabled;
   }

   public static String getUserAgent() {
      return sUserAgent;
   }

   /**
    * Short form of get that reads through the cache and appends the common parameters.
    */
   public static String get(int maxLength, String url) {
      return get(maxLength, url, true, true);
   }

   /**
    * Passes no extra or response headers and sets needSignature to true.
    */
   public static String get(int maxLength, String url, boolean useCache, boolean appendCommonParams) {
      return doGet(maxLength, url, useCache, appendCommonParams, null, null, true);
   }

   /**
    * Returns -1 when the map is null or lacks a Cache-Control key. The value is then read from a
    * separate "max-age" entry of the map, not parsed out of the Cache-Control value; a missing
    * entry leaves -1, and a non-numeric value reaches the catch and also gives -1.
    */
   public static long parseMaxAge(Map<String, String> headers) {
      if (headers == null) {
         return -1L;
      } else if (!headers.containsKey("Cache-Control")) {
         return -1L;
      } else {
         long maxAge = -1L;

         try {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry<String, String> entry = iterator.next();
               if ("max-age".equals(entry.getKey())) {
                  String value = entry.getValue();
                  if (value != null) {
                     return Long.parseLong(value);
                  }
               }
            }
         } catch (Exception e) {
            Logger.warn("NetworkUtils", "extract max-age exception: " + e);
            return -1L;
         }

         return maxAge;
      }
   }

   /**
    * The common parameters go both into the URL query and into the form data; data must be
    * non-null and mutable, because putAll writes into it. A null URL returns null before anything
    * is added.
    */
   public static String postWithParams(int maxLength, String url, Map<String, String> data) {
      if (url == null) {
         return null;
      } else {
         Map<String, String> additionalParams = new HashMap<>();
         addCommonParams(additionalParams, true, true);
         url = appendQueryParams(url, additionalParams);
         data.putAll(additionalParams);

         // Any exception raised while logging is swallowed, so logging cannot stop the post.
         try {
            if (Logger.isDebug()) {
               Logger.debug("NetworkUtils", "POST  " + url + " " + data.toString());
            }
         } catch (Exception e) {
         }

         return postWithRetry(maxLength, url, null, data, true);
      }
   }

   /**
    * Unlike appendParamsToUrl, this leaves the URL unchanged when the map is null or empty, so no
    * separator is added.
    */
   private static String appendQueryParams(String url, Map<String, String> params) {
      if (!TextUtils.isEmpty(url) && params != null && !params.isEmpty()) {
         StringBuilder urlBuilder = new StringBuilder(url);
         if (url.indexOf(63) < 0) {
            urlBuilder.append("?");
         } else {
            urlBuilder.append("&");
         }

         urlBuilder.append(buildQueryString(params, "UTF-8"));
         return urlBuilder.toString();
      } else {
         return url;
      }
   }

   /**
    * The first attempt posts with postOverBackup false, and an SSLPeerUnverifiedException repeats
    * the post with it set to true.
    */
   private static String postWithRetry(int maxLength, String url, Map<String, String> headers, Map<String, String> data, boolean useCache) {
      try {
         boolean peerUnverified = false;
         if (!peerUnverified) {
            return doPost(maxLength, url, headers, data, useCache, false);
         } else {
            throw (SSLPeerUnverifiedException)null;
         }
      } catch (SSLPeerUnverifiedException e) {
         return doPost(maxLength, url, headers, data, useCache, true);
      }
   }

   /**
    * Returns null when no HttpClient service is registered; otherwise the service's response is
    * logged and returned.
    */
   static String doPost(int maxLength, String url, Map<String, String> headers, Map<String, String> data, boolean useCache, boolean postOverBackup) {
      Logger.info("NetworkUtils", "post " + url);
      if (!sCacheEnabled) {
         useCache = false;
      }
      // One-slot array passed to applyNetworkFilter; its first element goes to the service as the
      // host argument.
      String[] hosts = new String[1];
      url = applyNetworkFilter(url, hosts);
      HttpClient.HttpService httpService = HttpClient.getService();
      if (httpService != null) {
         String response = httpService.post(maxLength, url, hosts[0], headers, data, useCache, postOverBackup);
         Log.d("NetworkUtils", "do post response:" + response);
         return response;
      } else {
         return null;
      }
   }

   /**
    * Bodies over 128 bytes are compressed with the chosen type and labelled with a
    * Content-Encoding, while smaller bodies and NONE are sent raw. A null body is sent as an empty
    * array, and a null URL returns null.
    */
   public static String postBytes(int maxLength, String url, byte[] data, CompressType compressType, String contentType) throws IOException {
      if (url == null) {
         return null;
      } else {
         if (data == null) {
            data = new byte[0];
         }

         int dataLen = data.length;
         byte[] rawData = data;
         String contentEncoding = null;
         // Example: a 100-byte body with GZIP is sent uncompressed, while a 200-byte body is
         // gzipped.
         if (CompressType.GZIP == compressType && dataLen > 128) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8192);
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);

            try {
               gzipStream.write(data);
            } catch (Throwable e) {
               Logger.warn("NetworkUtils", "compress with gzip exception: " + e);
               return null;
            } finally {
               // Closing the gzip stream flushes the remaining data and the trailer into
               // byteStream, so toByteArray must run after this finally block.
               gzipStream.close();
            }

            rawData = byteStream.toByteArray();
            contentEncoding = "gzip";
         } else if (CompressType.DEFLATER == compressType && dataLen > 128) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8192);
            Deflater dfl = new Deflater();
            dfl.setInput(data);
            dfl.finish();
            byte[] buffer = new byte[8192];

            // Each deflate call writes at most 8192 bytes, and the loop runs until finish() has
            // flushed all the input.
            while(!dfl.finished()) {
               int sz = dfl.deflate(buffer);
               byteStream.write(buffer, 0, sz);
            }

            // end releases the Deflater's native resources.
            dfl.end();
            rawData = byteStream.toByteArray();
            contentEncoding = "deflate";
         }

         Map<String, String> headers = new HashMap<>();
         if (contentEncoding != null) {
            headers.put("Content-Encoding", contentEncoding);
         }

         if (contentType != null && contentType.length() > 0) {
            headers.put("Content-Type", contentType);
         }

         Map<String, String> params = new HashMap<>();
         params.put("", rawData.toString());
         HttpClient.HttpService httpService = HttpClient.getService();
         if (httpService != null) {
            // The compressed body, the encoding and the content type go to the service directly.
            return httpService.postBytes(maxLength, url, null, rawData, contentEncoding, contentType);
         } else {
            Logger.info("NetworkUtils", "HTTP client == null!");
            return null;
         }
      }
   }

   /**
    * The fallback value is kept only when the lookup throws; whatever the manager returns
    * otherwise is passed on as it is.
    */
   public static String getNetworkOperator(Context ctx) {
      String operator = "unkown";

      try {
         TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
         operator = manager.getNetworkOperator();
      } catch (Exception e) {
      }

      return operator;
   }

   /**
    * The first call that sets a non-null provider wins, and later calls leave it unchanged.
    */
   public static void setNetworkInfoProvider(ContextProvider provider) {
      if (sNetworkInfoProvider == null) {
         sNetworkInfoProvider = provider;
      }

   }

   /**
    * When appendCommonParams is set, adds the common parameters with provider flags true and
    * false, then runs the network filter, applies the global cache switch and delegates to the
    * HttpClient service. A null URL returns null.
    */
   public static String doGet(int maxLength, String url, boolean useCache, boolean appendCommonParams, Map<String, String> additionalHeaders, Map<String, String> responseHeaders, boolean needSignature) {
      if (url == null) {
         return null;
      } else {
         if (appendCommonParams) {
            url = buildUrlFromString(url, true, false);
         }

         String[] hosts = new String[1];
         url = applyNetworkFilter(url, hosts);
         if (!sCacheEnabled) {
            useCache = false;
         }
         String response = HttpClient.getService().get(maxLength, url, hosts[0], useCache, additionalHeaders, responseHeaders, needSignature);
         Log.d("NetworkUtils", "get response : " + response);
         return response;
      }
   }

   /**
    * Sets both the connect and the read timeout to 15 seconds; a null connection is ignored.
    */
   public static void setTimeouts(URLConnection urlConn) {
      if (urlConn != null) {
         urlConn.setConnectTimeout(15000);
         urlConn.setReadTimeout(15000);
      }

   }

   /**
    * Receives the map to fill together with the two flags passed through from the URL builders and
    * from addCommonParams.
    */
   public interface CommonParamsProvider {
      void addParams(Map<String, String> map, boolean includePublicParams, boolean includeParams);
   }

   public interface HeaderProvider {
      void addHeaders(Map<String, String> map);
   }

   /**
    * Each constant carries a fixed int code exposed by getValue; the codes do not follow speed
    * order, for example WIFI is 4 and MOBILE_4G is 5.
    */
   public static enum NetworkType {
      NONE(0),
      MOBILE(1),
      MOBILE_2G(2),
      MOBILE_3G(3),
      WIFI(4),
      MOBILE_4G(5);

      final int nativeInt;

      private NetworkType(int nativeInt) {
         this.nativeInt = nativeInt;
      }

      public int getValue() {
         return this.nativeInt;
      }
   }
}
