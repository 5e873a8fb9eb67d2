/*
 * Static helpers for article screens: network error codes, tracking pings, file and image
 * downloads, WebView loading and user-agent lookup. getErrorCodeFromException turns exceptions
 * into integer codes, and getErrorMessageId maps those codes to string resource ids, so the two
 * must agree on code values. Every download entry point ends in the longest handleDownloadUrl
 * overload, which logs a stat and then tries the system downloader before handing the URL to
 * another app. The application context from setAppContext and the cached user agent are static and
 * shared by all callers. Tracking pings run on an AsyncTask, while requestUrl and downloadImages
 * block the calling thread.
 */
package com.ss.android.sdk.article.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.DebugConfig;
import com.ss.android.common.util.EventTracker;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Supplier;
import com.ss.android.common.util.UserAgentUtils;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.CommonDependencyManager;
import com.ss.android.sdk.article.base.app.SystemDownloader;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageUrl;
import com.ss.android.sdk.article.base.model.UrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class AppUtil
{
  /**
   * Fallback context for downloadImages when none is passed, and the context requestUrl uses to
   * classify errors. It stays null until setAppContext runs, and then requestUrl skips the offline
   * downgrade.
   */
  private static Context appContext = null;
  /**
   * Last user agent found by getUserAgent. It is returned on later calls until a WebView passed in
   * supplies a new one.
   */
  private static String cachedUserAgent = null;
  /**
   * Set before getUserAgent builds a throwaway WebView. That costly attempt therefore happens at
   * most once per process, even when it throws.
   */
  private static boolean triedWebViewUserAgent = false;

  public static void setAppContext(Context context)
  {
    appContext = context;
  }

  /**
   * Codes 13, 14 and 15 fall through to the final return true. Every other code returns false,
   * including the offline code 12.
   */
  public static boolean isNetworkErrorCode(int errorCode)
  {
    switch (errorCode)
    {
    default:
      return false;
    case 13:
    case 14:
    case 15:
    }
    return true;
  }

  /**
   * The checks run from most to least specific because SocketTimeoutException, SocketException and
   * SSLPeerUnverifiedException all extend IOException. Moving the IOException branch up would give
   * them its code.
   */
  public static int getErrorCodeFromException(Context context, Throwable throwable)
  {
    int errorCode;
    if ((throwable instanceof SocketTimeoutException))
    {
      errorCode = 14;
    }
    else if ((throwable instanceof SocketException))
    {
      errorCode = 15;
      Logger.verbose("AppUtil", "api socket exception: " + throwable);
    }
    else if ((throwable instanceof SSLPeerUnverifiedException))
    {
      errorCode = 21;
      Logger.verbose("AppUtil", "api ssl exception: " + throwable);
    }
    else if ((throwable instanceof IOException))
    {
      errorCode = 15;
      Logger.verbose("AppUtil", "api io exception: " + throwable);
    }
    else
    {
      errorCode = 18;
      Logger.d("AppUtil", "api exception: " + throwable);
    }
    // For example, a SocketTimeoutException while offline first gets 14 and then becomes 12, which
    // getErrorMessageId maps to the no-connections text. The downgrade needs a non-null context.
    if ((context != null) && ((errorCode == 15) || (errorCode == 14)) && (!NetworkUtils.isNetworkAvailable(context)))
      errorCode = 12;
    return errorCode;
  }

  /**
   * Code 19 falls through to the service-unavailable string after the switch. Codes 18, 20, 21 and
   * any unlisted value take the default unknown-error string.
   */
  public static int getErrorMessageId(int errorCode)
  {
    switch (errorCode)
    {
    default:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_unknown");
    case 12:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_no_connections");
    case 13:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_connect_timeout");
    case 16:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_server_error");
    case 17:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_api_error");
    case 14:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_network_timeout");
    case 15:
      return ResourcesId.inst().getId("string", "jrtt_ss_error_network_error");
    case 19:
    }
    return ResourcesId.inst().getId("string", "jrtt_ss_error_service_unavailable");
  }

  public static void sendTrackUrls(List<String> urls, Context context)
  {
    sendTrackUrls(urls, context, false);
  }

  /**
   * Nothing is sent without a context, with a null or empty list, or while offline. Otherwise an
   * UrlTrackTask copies the list and makes the requests off the calling thread.
   */
  public static void sendTrackUrls(List<String> urls, Context context, boolean handleAdClickUrl)
  {
    if ((context == null) || (urls == null) || (urls.isEmpty()) || (!NetworkUtils.isNetworkAvailable(context)))
      return;
    new UrlTrackTask(urls, handleAdClickUrl).execute(new String[0]);
  }

  /**
   * Each shorter overload fills defaults and passes on: no extra or headers, notification shown,
   * then the three extra flags as true, false, false.
   */
  public static long handleDownloadUrl(String url, String appName, Context context, boolean forceDownload, JSONObject statJson)
  {
    return handleDownloadUrl(url, appName, context, forceDownload, null, null, statJson);
  }

  public static long handleDownloadUrl(String url, String appName, Context context, boolean forceDownload, String extra, Map<String, String> headers, JSONObject statJson)
  {
    return handleDownloadUrl(url, appName, context, forceDownload, extra, headers, true, statJson);
  }

  public static long handleDownloadUrl(String url, String appName, Context context, boolean forceDownload, String extra, Map<String, String> headers, boolean showNotification, JSONObject statJson)
  {
    return handleDownloadUrl(url, appName, context, forceDownload, extra, headers, showNotification, true, false, false, statJson);
  }

  /**
   * Returns the system downloader's id when it is non-negative, and -1 otherwise. An empty URL or
   * null context returns -1 before any stat is sent.
   */
  public static long handleDownloadUrl(String url, String appName, Context context, boolean forceDownload, String extra, Map<String, String> headers, boolean showNotification, boolean reserved1, boolean reserved2, boolean reserved3, JSONObject statJson)
  {
    if ((StringUtils.isEmpty(url)) || (context == null))
      return -1L;
    // The stat is logged before the download starts, so it is recorded even when the code later
    // falls back to an ACTION_VIEW intent.
    sendDownloadStat(context, statJson);
    // The system downloader is only tried from API 9 on. On older devices, or when it returns a
    // negative id, control falls through to the intent below.
    if (Build.VERSION.SDK_INT >= 9)
    {
      long downloadId = SystemDownloader.enqueueDownload(url, appName, forceDownload, context, extra, headers, showNotification);
      if (downloadId >= 0L)
        return downloadId;
    }
    // Fall back to letting another app open the URL
    try
    {
      Uri uri = Uri.parse(url);
      ActivityHelper.startIntentSafely(context, new Intent(Intent.ACTION_VIEW, uri));
    }
    catch (Exception e)
    {
    }
    return -1L;
  }

  public static boolean isHttpUrl(String url)
  {
    if (StringUtils.isEmpty(url))
      return false;
    return (url.startsWith("http://")) || (url.startsWith("https://"));
  }

  public static void loadUrl(String url, WebView webView)
  {
    loadUrlWithReferer(url, webView, null, true);
  }

  /**
   * Only http and https URLs are rewritten through the common dependency and can carry a Referer.
   * Other schemes go through WebViewHelper.loadUrl with no header.
   */
  public static void loadUrlWithReferer(String url, WebView webView, String referer, boolean useDefaultReferer)
  {
    if ((webView == null) || (StringUtils.isEmpty(url)))
      return;
    boolean isHttp = isHttpUrl(url);
    Context context = webView.getContext();
    if ((isHttp) && (context != null))
      url = CommonDependencyManager.getCommonDependency().handleUrl(url);
    // The default referer from ArticleSettings replaces only a missing referer, and only when
    // useDefaultReferer is true.
    if ((isHttp) && (useDefaultReferer) && (StringUtils.isEmpty(referer)))
      referer = ArticleSettings.getInstance().getDefaultReferer();
    if (!isHttp)
      referer = null;
    if (!StringUtils.isEmpty(referer))
    {
      HashMap<String, String> headers = new HashMap<String, String>();
      headers.put("Referer", referer);
      webView.loadUrl(url, headers);
    }
    else
    {
      WebViewHelper.loadUrl(webView, url);
    }
  }

  public static void loadUrlWithHeaders(String url, WebView webView, HashMap<String, String> headers)
  {
    if ((webView == null) || (StringUtils.isEmpty(url)))
      return;
    isHttpUrl(url);
    webView.getContext();
    if ((headers != null) && (!headers.isEmpty()))
      webView.loadUrl(url, headers);
    else
      WebViewHelper.loadUrl(webView, url);
  }

  /**
   * Lookup order: a non-empty user agent from the passed WebView (cached), then the cache, then
   * UserAgentUtils, then a one-time throwaway WebView. The result can still be null or empty when
   * every source fails.
   */
  public static String getUserAgent(Context context, WebView webView)
  {
    if (webView != null)
    {
      String webViewUserAgent = webView.getSettings().getUserAgentString();
      if (!StringUtils.isEmpty(webViewUserAgent))
      {
        cachedUserAgent = webViewUserAgent;
        return webViewUserAgent;
      }
    }
    if (!StringUtils.isEmpty(cachedUserAgent))
      return cachedUserAgent;
    cachedUserAgent = UserAgentUtils.getUserAgent(context);
    if (!StringUtils.isEmpty(cachedUserAgent))
      return cachedUserAgent;
    // Only once, and only with an Activity context, create a WebView to read its user agent
    if ((!triedWebViewUserAgent) && (webView == null) && (context != null) && ((context instanceof Activity)))
    {
      triedWebViewUserAgent = true;
      try
      {
        // A WebView needs an Activity context here. A throw is swallowed, and the flag above stops
        // any retry.
        cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
      }
      catch (Throwable t)
      {
      }
    }
    return cachedUserAgent;
  }

  /**
   * downloadIdOut is an out-parameter because the confirm listener runs after this method returns.
   * Only its first element is written, and only if the array is non-empty.
   */
  public static AlertDialog showDownloadConfirmDialog(final Context context, ArticleSettings settings, final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength, final JSONObject statJson, final long[] downloadIdOut)
  {
    if ((context == null) || (settings == null) || (StringUtils.isEmpty(url)))
      return null;
    // When settings let this URL skip confirmation, the download starts at once and its id is
    // stored before returning null. Invalid input also returns null, but leaves the array
    // untouched.
    if (settings.shouldSkipDownloadConfirm(url))
    {
      long downloadId = downloadWithUserAgent(context, url, userAgent, contentDisposition, mimeType, contentLength, statJson);
      if ((downloadIdOut != null) && (downloadIdOut.length > 0))
        downloadIdOut[0] = downloadId;
      return null;
    }
    AlertDialog.Builder builder = createAlertDialogBuilder(context, settings.isNightMode());
    builder.setTitle(url).setMessage(ResourcesId.inst().getId("string", "jrtt_file_download_confirm"));
    builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_label_cancel"), null);
    builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_label_confirm"), new DialogInterface.OnClickListener()
    {
      // Runs on the confirm click only. Cancel has no listener, so downloadIdOut keeps whatever
      // value the caller put in it.
      public void onClick(DialogInterface dialog, int which)
      {
        long downloadId = AppUtil.downloadWithUserAgent(context, url, userAgent, contentDisposition, mimeType, contentLength, statJson);
        if ((downloadIdOut != null) && (downloadIdOut.length > 0))
          downloadIdOut[0] = downloadId;
      }
    });
    return builder.show();
  }

  /**
   * The User-Agent header is added only for a non-empty agent. mimeType is passed as
   * handleDownloadUrl's extra argument, and the notification is always shown.
   */
  private static long downloadWithUserAgent(Context context, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, JSONObject statJson)
  {
    HashMap<String, String> headers = null;
    if (!StringUtils.isEmpty(userAgent))
    {
      headers = new HashMap<String, String>();
      headers.put("User-Agent", userAgent);
    }
    return handleDownloadUrl(url, null, context, false, mimeType, headers, true, statJson);
  }

  /**
   * The themed builder and dialog need API 11. Older devices get the plain default-theme versions.
   */
  public static AlertDialog.Builder createAlertDialogBuilder(Context context, boolean darkTheme)
  {
    if (Build.VERSION.SDK_INT >= 11)
      return new ThemedAlertDialogBuilder(context, darkTheme);
    return new AlertDialog.Builder(context);
  }

  public static ProgressDialog createProgressDialog(Context context, boolean darkTheme)
  {
    if (Build.VERSION.SDK_INT >= 11)
      return ThemedProgressDialogFactory.create(context, darkTheme);
    return new ProgressDialog(context);
  }

  public static boolean downloadImages(Context context, int maxSize, String imageKey, String urlListJson, String saveDir, String tempName, String fileName, Supplier<String> supplier, DownloadSettings settings)
    throws IOException
  {
    // fileName is also passed as the extra argument.
    return downloadImages(context, maxSize, imageKey, urlListJson, saveDir, tempName, fileName, supplier, fileName, settings);
  }

  public static boolean downloadImages(Context context, int maxSize, String imageKey, String urlListJson, String saveDir, String tempName, String fileName, Supplier<String> supplier, String extra, DownloadSettings settings)
    throws IOException
  {
    // The URL list is parsed from the JSON by ImageInfo under the given key.
    List<ImageUrl> urlList = ImageInfo.extractImageUrlList(imageKey, urlListJson);
    return downloadImages(context, maxSize, imageKey, urlList, saveDir, tempName, fileName, supplier, extra, settings);
  }

  /**
   * Tries candidate URLs in order and returns true as soon as one download succeeds. A download
   * that reports failure ends the whole call with false; only IO exceptions move on to the next
   * URL. Any other throwable is reported and rethrown.
   */
  public static boolean downloadImages(Context context, int maxSize, String imageKey, List<ImageUrl> urlList, String saveDir, String tempName, String fileName, Supplier<String> supplier, String extra, DownloadSettings settings)
    throws IOException
  {
    if (maxSize <= 0)
      maxSize = 20971520;
    if ((urlList == null) || (urlList.isEmpty()))
      return false;
    if (context == null)
      context = appContext;
    // Only non-null entries with a non-empty URL count. The fourth such entry returns false before
    // any request, so a list with five valid URLs tries three.
    int attempts = 0;
    for (ImageUrl imageUrl : urlList)
    {
      if (imageUrl == null)
        continue;
      String url = imageUrl.url;
      if (StringUtils.isEmpty(url))
        continue;
      // At most three candidate URLs are tried
      if (++attempts > 3)
        return false;
      if (Logger.isDebugEnabled())
        Logger.verbose("AppUtil", "try image: " + imageKey + " " + url);
      String[] errorMessage = new String[1];
      int[] contentLength = new int[1];
      long startTime = System.currentTimeMillis();
      try
      {
        // Connectivity is checked before every attempt. Going offline mid-list ends the call with
        // false instead of burning the remaining tries.
        if ((context != null) && (!NetworkUtils.isNetworkAvailable(context)))
          return false;
        boolean success = NetworkUtils.downloadFile(maxSize, url, saveDir, tempName, fileName, supplier, extra, settings, imageUrl.extra, errorMessage, contentLength);
        long duration = System.currentTimeMillis() - startTime;
        if (!success)
        {
          // Canceled downloads return without being reported. Other failures are reported with
          // status 1 and the captured error message.
          if ((settings != null) && (settings.isCanceled()))
            return false;
          CommonDependencyManager.getCommonDependency().monitorImageLoad(url, duration, contentLength[0], 1, errorMessage[0], null);
          return false;
        }
        try
        {
          // The saved file's length feeds the shared downloadedBytes counter. It also stands in
          // for a content length the server did not report.
          File file = new File(saveDir, fileName);
          if (file.isFile())
          {
            long length = file.length();
            if (length > 0L)
            {
              ArticleSettings.downloadedBytes.addAndGet(length);
              // The length must be below Integer.MAX_VALUE to fit the int slot used for
              // monitoring.
              if ((contentLength[0] <= 0) && (length < Integer.MAX_VALUE))
                contentLength[0] = (int)length;
            }
          }
        }
        catch (Exception e)
        {
        }
        CommonDependencyManager.getCommonDependency().monitorImageLoad(url, duration, contentLength[0], HttpURLConnection.HTTP_OK, errorMessage[0], null);
        CommonDependencyManager.getCommonDependency().onImageLoadSuccess();
        // Without any context, the network-type sampling is skipped.
        if (context == null)
          return success;
        // nextInt(10) yields 0–9, so values 0, 1 and 2 sample about 30% of successful loads. A
        // network type of 0 is never reported.
        if (new Random().nextInt(10) < 3)
        {
          int networkType = NetworkUtils.getNetworkType(context).getValue();
          if (networkType != 0)
            CommonDependencyManager.getCommonDependency().monitorNetworkTime(url, networkType, duration);
        }
        return success;
      }
      catch (Throwable throwable)
      {
        long duration = System.currentTimeMillis() - startTime;
        int errorCode = NetworkUtils.getErrorCode(throwable, errorMessage);
        CommonDependencyManager.getCommonDependency().monitorImageLoad(url, duration, contentLength[0], errorCode, errorMessage[0], throwable);
        // SocketException already extends IOException, so every IO failure stays in the loop.
        // Other throwables propagate to the caller after the monitor call above.
        if ((!(throwable instanceof SocketException)) && (!(throwable instanceof IOException)))
          throw throwable;
        if (context == null)
          return false;
        CommonDependencyManager.getCommonDependency().onImageLoadFailure();
        // Offline failures end the call; online ones are reported with the network type (0 when
        // unknown or NONE) and the loop tries the next URL.
        if (!NetworkUtils.isNetworkAvailable(context))
          return false;
        BaseNetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        int networkTypeValue = 0;
        if ((networkType != null) && (networkType != BaseNetworkUtils.NetworkType.NONE))
          networkTypeValue = networkType.getValue();
        CommonDependencyManager.getCommonDependency().monitorNetworkError(url, networkTypeValue, errorCode);
        Logger.verbose("AppUtil", "failed to load image: " + url + " " + throwable);
      }
    }
    return false;
  }

  /**
   * Never throws. Failures are encoded in statusCode: an HTTP status for completed requests, 20
   * when the body exceeds maxSize, or a getErrorCodeFromException code. A maxSize of 0 or less
   * means no limit.
   */
  public static UrlResponse requestUrl(String url, int maxSize, Map<String, String> headers)
  {
    UrlResponse response = new UrlResponse(url);
    // Preset to 18, the same code getErrorCodeFromException uses for unknown errors, so an empty
    // URL returns 18.
    response.statusCode = 18;
    if (StringUtils.isEmpty(url))
      return response;
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    try
    {
      connection = (HttpURLConnection)HttpClient.DefaultHttpClient.toUrl(url).openConnection();
      NetworkUtils.setupConnection(connection);
      if (headers != null)
      {
        for (Map.Entry<String, String> entry : headers.entrySet())
          connection.setRequestProperty(entry.getKey(), entry.getValue());
      }
      connection.connect();
      response.statusCode = connection.getResponseCode();
      // getURL reflects followed redirects. A differing final URL is recorded so callers can see
      // where the request ended.
      String finalUrl = connection.getURL().toString();
      if ((!StringUtils.isEmpty(finalUrl)) && (!url.equals(finalUrl)))
        response.redirectUrl = finalUrl;
      // Non-200 responses return their status with no body or content type.
      if (response.statusCode != HttpURLConnection.HTTP_OK)
        return response;
      int contentLength = connection.getContentLength();
      // A declared length is checked before reading. For example, maxSize 4096 with Content-Length
      // 5000 gives 20 at once, while an unknown length (-1) relies on the streaming check below.
      if ((maxSize > 0) && (contentLength >= 0) && (maxSize < contentLength))
      {
        response.statusCode = 20;
        return response;
      }
      inputStream = connection.getInputStream();
      if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
        inputStream = new GZIPInputStream(inputStream);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4096);
      byte[] buffer = new byte[4096];
      int read;
      // The loop ends at -1 for end of stream, and also on a zero-length read. The size is checked
      // after each chunk, so a body at most one buffer over the limit is still caught.
      while ((read = inputStream.read(buffer)) > 0)
      {
        outputStream.write(buffer, 0, read);
        if ((maxSize > 0) && (outputStream.size() > maxSize))
        {
          response.statusCode = 20;
          inputStream.close();
          inputStream = null;
          return response;
        }
      }
      response.body = outputStream.toByteArray();
      response.contentType = connection.getContentType();
      return response;
    }
    catch (Throwable throwable)
    {
      // appContext lets the classifier turn timeouts and socket errors into the offline code 12.
      response.statusCode = getErrorCodeFromException(appContext, throwable);
      return response;
    }
    finally
    {
      // Both closes run on every return path, including the early size-limit returns. Failures
      // while closing are ignored.
      try
      {
        if (inputStream != null)
          inputStream.close();
      }
      catch (Exception e)
      {
      }
      try
      {
        if (connection != null)
          connection.disconnect();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Returns true if the package is installed. Otherwise it checks for a handler of the custom
   * action "com.ss.android.sdk." plus the URL's scheme, then for a handler of a plain intent with
   * the URL as data.
   */
  public static boolean canOpenUrl(Context context, String packageName, String openUrl)
  {
    if ((!StringUtils.isEmpty(packageName)) && (PackageUtils.isPackageInstalled(context, packageName)))
      return true;
    if (!StringUtils.isEmpty(openUrl))
    {
      Uri uri = Uri.parse(openUrl);
      String scheme = uri.getScheme();
      if (PackageUtils.canHandleIntent(context, new Intent("com.ss.android.sdk." + scheme)))
        return true;
      Intent intent = new Intent();
      intent.setData(uri);
      if (PackageUtils.canHandleIntent(context, intent))
        return true;
    }
    return false;
  }

  /**
   * These three overloads delegate to ActivityHelper.openUrl and return its result.
   */
  public static boolean startActivityForUrl(Context context, String url, String extra, Class<?> targetClass)
  {
    return ActivityHelper.openUrl(context, url, extra, targetClass);
  }

  public static boolean startActivityForUrl(Context context, String url)
  {
    return ActivityHelper.openUrl(context, url, null);
  }

  public static boolean startActivityForUrl(Context context, String url, String extra)
  {
    return ActivityHelper.openUrl(context, url, extra);
  }

  /**
   * Returns false if either URL is null. For example, "a#x" and "a#y" both trim to "a" and compare
   * equal.
   */
  public static boolean isSameUrlIgnoringFragment(String firstUrl, String secondUrl)
  {
    if ((firstUrl == null) || (secondUrl == null))
      return false;
    if (firstUrl.equals(secondUrl))
      return true;
    int firstIndex = firstUrl.indexOf('#');
    // An index above 0, not 0 or more, leaves a URL that starts with "#" untrimmed.
    if (firstIndex > 0)
      firstUrl = firstUrl.substring(0, firstIndex);
    int secondIndex = secondUrl.indexOf('#');
    if (secondIndex > 0)
      secondUrl = secondUrl.substring(0, secondIndex);
    return firstUrl.equals(secondUrl);
  }

  /**
   * Does nothing unless DebugConfig is enabled. It then logs the current index, the size, the
   * back-navigation checks and every history URL under the given tag.
   */
  public static void logBackForwardList(WebView webView, String tag, String label)
  {
    if (!DebugConfig.getInstance().isEnabled())
      return;
    if (webView == null)
      return;
    WebBackForwardList backForwardList = webView.copyBackForwardList();
    if (backForwardList == null)
      return;
    Logger.verbose(tag, "BackForwardList " + label + " " + backForwardList.getCurrentIndex() + " " + backForwardList.getSize() + " " + webView.canGoBack() + " " + webView.canGoBackOrForward(-1) + " " + webView.canGoBackOrForward(-2));
    for (int i = 0; i < backForwardList.getSize(); i++)
    {
      WebHistoryItem historyItem = backForwardList.getItemAtIndex(i);
      String historyUrl = null;
      if (historyItem != null)
        historyUrl = historyItem.getUrl();
      Logger.verbose(tag, "history " + i + " " + historyUrl);
    }
  }

  /**
   * Returns -1 for a null context, an empty package name or a package that is not installed.
   */
  public static int getAppVersionCode(Context context, String packageName)
  {
    int versionCode = -1;
    if ((context == null) || (TextUtils.isEmpty(packageName)))
      return versionCode;
    try
    {
      versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      versionCode = -1;
    }
    return versionCode;
  }

  /**
   * Compares the given version string, parsed as an int, with the installed code. For example,
   * "120" against an installed 118 is true. A package that is not installed or a string that does
   * not parse gives false.
   */
  public static boolean isVersionNewer(Context context, String versionCode, String packageName)
  {
    int installedVersion = getAppVersionCode(context, packageName);
    if ((installedVersion == -1) || (TextUtils.isEmpty(versionCode)))
      return false;
    try
    {
      return Integer.valueOf(versionCode).intValue() > installedVersion;
    }
    catch (NumberFormatException e)
    {
    }
    return false;
  }

  /**
   * Logs an app_download event under wap_stat with the stat's label and optional ext_json. Nothing
   * is logged when the label is empty, and errors are ignored.
   */
  private static void sendDownloadStat(Context context, JSONObject statJson)
  {
    if ((context == null) || (statJson == null))
      return;
    try
    {
      String label = statJson.optString("label");
      JSONObject extJson = statJson.optJSONObject("ext_json");
      if (!StringUtils.isEmpty(label))
        EventLogger.onEventFull(context, "wap_stat", "app_download", label, 0L, 0L, extJson);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns only new items whose id is absent from existingItems and not yet seen earlier in
   * newItems; existing items are never included. For example, existing ids {1,2} and new ids
   * {2,3,3,4} give the items with ids 3 and 4.
   */
  public static List<CommentItem> mergeUniqueItems(List<CommentItem> existingItems, List<CommentItem> newItems)
  {
    List<CommentItem> result = new ArrayList<CommentItem>();
    if ((newItems == null) || (newItems.isEmpty()))
      return result;
    if (existingItems == null)
      existingItems = new ArrayList<CommentItem>();
    // The map acts as a set of ids; the marker value is never read.
    Object marker = new Object();
    HashMap<Object, Object> seenIds = new HashMap<Object, Object>();
    for (CommentItem item : existingItems)
      seenIds.put(item.id, marker);
    for (CommentItem item : newItems)
    {
      if (!seenIds.containsKey(item.id))
      {
        seenIds.put(item.id, marker);
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Same as sendDownloadStat, except the event label is app_download_banned.
   */
  public static void sendDownloadBannedStat(Context context, JSONObject statJson)
  {
    if ((context == null) || (statJson == null))
      return;
    try
    {
      String label = statJson.optString("label");
      JSONObject extJson = statJson.optJSONObject("ext_json");
      if (!StringUtils.isEmpty(label))
        EventLogger.onEventFull(context, "wap_stat", "app_download_banned", label, 0L, 0L, extJson);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Copies each JSON entry whose name and value are both non-empty into headers. A missing value
   * reads as "" and is skipped, and a failing key is skipped without stopping the loop.
   */
  public static void fillHeaders(HashMap<String, String> headers, String userAgent, JSONObject headerJson)
  {
    if (headers == null)
      return;
    if (headerJson != null)
    {
      Iterator<String> iterator = headerJson.keys();
      while ((iterator != null) && (iterator.hasNext()))
        try
        {
          String name = iterator.next();
          String value = headerJson.optString(name);
          if ((!StringUtils.isEmpty(name)) && (!StringUtils.isEmpty(value)))
            headers.put(name, value);
        }
        catch (Exception e)
        {
        }
    }
    // The user agent is set last, so it overrides any User-Agent entry from the JSON.
    if (!StringUtils.isEmpty(userAgent))
      headers.put("User-Agent", userAgent);
  }

  /**
   * Built only through createAlertDialogBuilder after its API 11 check, since the themed Builder
   * constructor needs that level.
   */
  private static class ThemedAlertDialogBuilder extends AlertDialog.Builder
  {
    // Theme 2 is the holo dark theme, 3 the holo light theme
    @TargetApi(11)
    ThemedAlertDialogBuilder(Context context, boolean darkTheme)
    {
      super(context, darkTheme ? 2 : 3);
    }
  }

  private static class ThemedProgressDialogFactory
  {
    // Theme 2 is the holo dark theme, 3 the holo light theme
    @TargetApi(11)
    static ProgressDialog create(Context context, boolean darkTheme)
    {
      return new ProgressDialog(context, darkTheme ? 2 : 3);
    }
  }

  /**
   * Makes a GET request for each tracking URL in the background. doInBackground ignores its params
   * and always returns 0.
   */
  private static class UrlTrackTask extends AsyncTask<String, Long, Integer>
  {
    /**
     * Holds a copy of the caller's list, so later changes to that list do not affect the task. It
     * stays null when the list is empty.
     */
    private List<String> urls = null;
    private boolean handleAdClickUrl;

    UrlTrackTask(List<String> urlList, boolean handleAdClickUrl)
    {
      if ((urlList != null) && (!urlList.isEmpty()))
      {
        this.urls = new ArrayList<String>();
        this.urls.addAll(urlList);
        if (Logger.isDebugEnabled())
          Logger.info("AppUtil", "urls = " + urlList.toString());
      }
      else if (Logger.isDebugEnabled())
      {
        Logger.info("AppUtil", "urls is empty");
      }
      this.handleAdClickUrl = handleAdClickUrl;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
      if ((this.urls == null) || (this.urls.isEmpty()))
        return Integer.valueOf(0);
      for (String url : this.urls)
      {
        // Non-http URLs are skipped. With handleAdClickUrl set, each URL is rewritten by
        // StringUtils before it is reported and requested.
        if (!AppUtil.isHttpUrl(url))
          continue;
        if (this.handleAdClickUrl)
          url = StringUtils.handleAdClickTrackUrl(url);
        try
        {
          // The rewritten URL is reported to EventTracker when that is enabled. Errors here are
          // ignored so the request still goes out.
          if (EventTracker.getInstance().isEnabled())
          {
            JSONObject trackJson = new JSONObject();
            trackJson.put("TrackUrl", url);
            EventTracker.getInstance().track(trackJson);
          }
        }
        catch (Exception e)
        {
        }
        // Retry once more only on socket timeouts
        int tries = 0;
        // At most two attempts per URL. Success or any error other than SocketTimeoutException
        // ends the loop, and the task moves on to the next URL.
        while (tries < 2)
        {
          try
          {
            NetworkUtils.executeGet(40960, url, false, false);
            break;
          }
          catch (Exception e)
          {
            Logger.info("AdsStats", "error=" + e.toString());
            if (e instanceof SocketTimeoutException)
            {
              tries++;
              continue;
            }
            break;
          }
        }
      }
      return Integer.valueOf(0);
    }
  }
}
