/*
 * Performs blocking HTTP GET, form POST, raw-bytes POST and file downloads over HttpURLConnection,
 * behind the HttpService interface and through a lazily created DefaultHttpClient singleton. GET
 * and both POSTs open their connection through openConnection, which rewrites the URL and sets
 * timeouts, redirect handling, Host and extra headers. GET then reads the body with readResponse,
 * while the POSTs write an HttpRequestBody through sendBody, which also reads the response. A
 * status other than 200 surfaces as HttpResponseException, and checked exceptions leave the public
 * methods unchecked through rethrow. Each call opens and disconnects its own connection, so no
 * state is kept between requests.
 */
package com.ss.android.common.http;

import android.text.TextUtils;

import com.ss.android.common.http.util.StreamUtils;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.Supplier;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpClient {
  public static HttpService getService() {
    return DefaultHttpClient.getInstance();
  }
  
  public static interface HttpService {
    String get(int maxLength, String url, String host, boolean compress, Map<String, String> headers, Map<String, String> responseHeaders, boolean addCommonParams);
    
    String post(int maxLength, String url, String host, Map<String, String> headers, Map<String, String> params, boolean compress, boolean addCommonParams);
    
    String postBytes(int maxLength, String url, String host, byte[] body, String contentEncoding, String contentType);
    
    boolean download(int maxSize, String url, String targetDir, String targetName, String tempName, Supplier<String> supplier, String extraInfo, DownloadSettings settings, Map<String, String> headers, String[] outValues, int[] outCodes) throws IOException;
  }
  
  public static class DefaultHttpClient implements HttpService {
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object from
     * any thread.
     */
    private static volatile DefaultHttpClient instance;
    
    private DefaultHttpClient() {}
    
    public static HttpService getInstance() {
      if (instance == null)
        synchronized (DefaultHttpClient.class) {
          if (instance == null)
            instance = new DefaultHttpClient(); 
        }  
      return instance;
    }
    
    /**
     * The ssnews.server system property (scheme://host[:port]), when set, replaces the scheme, host
     * and port of every request.
     */
    public static URL toUrl(String url) throws IOException {
      URL target = new URL(url);
      String server = System.getProperty("ssnews.server");
      // getFile keeps both path and query, so a URL with path /a?b=1 is sent to the same path and
      // query on the overriding server.
      return TextUtils.isEmpty(server) ? target : new URL(server + target.getFile());
    }
    
    /**
     * Sets User-Agent when one is available. Accept-Encoding: gzip is requested only when the
     * caller passes a non-empty header map. Caller headers are added rather than set, so a name
     * already present gains a second value.
     */
    private void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
      String userAgent = BaseNetworkUtils.getUserAgent();
      if (!TextUtils.isEmpty(userAgent))
        connection.setRequestProperty("User-Agent", userAgent); 
      if (headers != null && !headers.isEmpty()) {
        connection.setRequestProperty("Accept-Encoding", "gzip");
        for (String name : headers.keySet())
          connection.addRequestProperty(name, headers.get(name)); 
      } 
    }
    
    /**
     * Replaces the Host header taken from the URL with the given name; a null or empty host leaves
     * it unchanged.
     */
    private void setHostHeader(HttpURLConnection connection, String host) {
      if (connection != null && host != null && !TextUtils.isEmpty(host))
        connection.setRequestProperty("Host", host); 
    }
    
    public String get(int maxLength, String url, String host, boolean compress, Map<String, String> headers, Map<String, String> responseHeaders, boolean addCommonParams) {
      try {
        HttpURLConnection connection = null;
        try {
          // Redirects are followed for GET but not for the POST methods.
          connection = openConnection(url, host, "GET", headers, true);
          String response = readResponse(connection);
          // Headers are read after readResponse has already required status 200, and before
          // finally disconnects.
          if (responseHeaders != null)
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
              String key = entry.getKey();
              // only cache-related headers are reported back to the caller
              if (!"ETag".equalsIgnoreCase(key) && !"Last-Modified".equalsIgnoreCase(key) && !"Cache-Control".equalsIgnoreCase(key))
                continue; 
              List<String> value = entry.getValue();
              String joined = null;
              if (value != null)
                joined = TextUtils.join(";", value.toArray()); 
              responseHeaders.put(key, joined);
            }  
          return response;
        } catch (IOException e) {
          Logger.e("DefaultHttpClientImpl", "GET ioException : " + e);
          throw e;
        } finally {
          if (connection != null)
            connection.disconnect(); 
        } 
      } catch (Throwable throwable) {
        // A checked IOException passes through unchanged, even though get declares no throws
        // clause.
        throw rethrow(throwable);
      } 
    }
    
    private HttpURLConnection openConnection(String url, String host, String method, Map<String, String> headers, boolean followRedirects) {
      try {
        HttpURLConnection connection = (HttpURLConnection)toUrl(url).openConnection();
        connection.setRequestMethod(method);
        BaseNetworkUtils.setTimeouts(connection);
        connection.setInstanceFollowRedirects(followRedirects);
        setHostHeader(connection, host);
        applyHeaders(connection, headers);
        return connection;
      } catch (Throwable throwable) {
        throw rethrow(throwable);
      } 
    }
    
    public String post(int maxLength, String url, String host, Map<String, String> headers, Map<String, String> params, boolean compress, boolean addCommonParams) {
      HttpURLConnection connection = openConnection(url, host, "POST", headers, false);
      return sendBody(connection, new UrlEncodedBody(params));
    }
    
    public String postBytes(int maxLength, String url, String host, byte[] body, String contentEncoding, String contentType) {
      HttpURLConnection connection = openConnection(url, host, "POST", null, false);
      if (contentEncoding != null)
        connection.setRequestProperty("Content-Encoding", contentEncoding); 
      // Built with no parameters so the buffer holds only the given bytes. The form content type
      // stays in place unless a non-empty contentType is given.
      UrlEncodedBody urlEncodedBody = new UrlEncodedBody(null);
      if (contentType != null && contentType.length() > 0)
        urlEncodedBody.setContentType(contentType); 
      urlEncodedBody.writeBytes(body);
      return sendBody(connection, urlEncodedBody);
    }
    
    public boolean download(int maxSize, final String url, String targetDir, String targetName, String tempName, Supplier<String> supplier, String extraInfo, DownloadSettings settings, Map<String, String> headers, String[] outValues, int[] outCodes) throws IOException {
      InputStream inputStream = null;
      HttpURLConnection httpURLConnection = null;
      try {
        httpURLConnection = (HttpURLConnection)toUrl(url).openConnection();
        httpURLConnection.setInstanceFollowRedirects(true);
        BaseNetworkUtils.setTimeouts(httpURLConnection);
        applyHeaders(httpURLConnection, headers);
        httpURLConnection.connect();
        // A gzip response is decompressed here, before the stream is handed to StreamUtils.
        if ("gzip".equalsIgnoreCase(httpURLConnection.getContentEncoding())) {
          inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
        } else {
          inputStream = httpURLConnection.getInputStream();
        } 
        final HttpURLConnection connection = httpURLConnection;
        // The content length is -1 when the server sends none. The anonymous DownloadConnection
        // lets StreamUtils read the request URI (null if url is not a valid URI) and disconnect
        // early. The finally block still closes the stream and disconnects afterwards.
        return StreamUtils.download(inputStream, httpURLConnection.getContentLength(), new DownloadConnection() {
              public URI getUri() {
                try {
                  return new URI(url);
                } catch (URISyntaxException e) {
                  return null;
                } 
              }
              
              public void disconnect() {
                connection.disconnect();
              }
            },  maxSize, targetDir, targetName, tempName, supplier, extraInfo, settings);
      } catch (Exception exception) {
        exception.printStackTrace();
        Logger.e("DefaultHttpClientImpl", "download file exception : " + url + " " + exception.getCause());
        throw exception;
      } finally {
        if (inputStream != null)
          StreamUtils.close(inputStream); 
        if (httpURLConnection != null)
          httpURLConnection.disconnect(); 
      } 
    }
    
    /**
     * Returns null without sending anything when connection or body is null. Content-Length is
     * taken from the body before it is written, so the body must not change between these steps.
     */
    private String sendBody(HttpURLConnection connection, HttpRequestBody body) {
      try {
        String result = null;
        if (connection != null && body != null) {
          OutputStream outputStream = null;
          try {
            connection.addRequestProperty("Content-Type", body.getContentType());
            connection.addRequestProperty("Content-Length", String.valueOf(body.getContentLength()));
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            body.writeTo(outputStream);
            return readResponse(connection);
          } catch (IOException e) {
            Logger.e("DefaultHttpClientImpl", "POST ioException : " + e.getMessage());
            throw e;
          } finally {
            // Cleanup always flushes and closes the output and disconnects. It swallows its own
            // errors, so they cannot replace an exception thrown by the write or the read.
            try {
              if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
              } 
              connection.disconnect();
            } catch (Exception exception) {}
          } 
        } 
        return result;
      } catch (Throwable throwable) {
        throw rethrow(throwable);
      } 
    }
    
    private String readResponse(HttpURLConnection connection) throws IOException {
      try {
        int responseCode = connection.getResponseCode();
        String result = null;
        InputStream inputStream = null;
        try {
          // Any code other than 200, including other 2xx codes such as 204, is thrown as
          // HttpResponseException with a null message.
          if (responseCode != HttpURLConnection.HTTP_OK) {
            Logger.e("DefaultHttpClientImpl", "visit error , status code : " + responseCode);
            throw new HttpResponseException(responseCode, null);
          } 
          inputStream = connection.getInputStream();
          boolean gzip = "gzip".equalsIgnoreCase(connection.getContentEncoding());
          int[] length = new int[1];
          length[0] = 0;
          // readBytes reports the byte count through length[0]. The body is decoded only when that
          // count is positive and within the array, so an empty 200 response returns null.
          byte[] bytes = StreamUtils.readBytes(gzip, -1, inputStream, length);
          if (bytes != null && length[0] > 0 && length[0] <= bytes.length) {
            String body = StreamUtils.decodeBody(bytes, 0, length[0], connection.getContentType());
            Logger.v("DefaultHttpClientImpl", "recv response: " + body);
            return body;
          } 
        } finally {
          StreamUtils.close(inputStream);
        } 
        return result;
      } catch (Throwable throwable) {
        throw rethrow(throwable);
      } 
    }
    
    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable is thrown as it is. The
      // RuntimeException return type only lets callers write throw rethrow(t), so the compiler
      // sees that path end.
      throw (T) thrown;
    }
  }
  
  /**
   * Carries the HTTP status of a non-200 response. getMessage returns the message passed in, which
   * readResponse always leaves null.
   */
  public static class HttpResponseException extends IOException {
    private final int statusCode;
    
    private final String message;
    
    HttpResponseException(int statusCode, String message) {
      this.statusCode = statusCode;
      this.message = message;
    }
    
    public int getStatusCode() {
      return this.statusCode;
    }
    
    @Override
    public String getMessage() {
      return this.message;
    }
  }
}
