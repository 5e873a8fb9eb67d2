/*
 * Gives a download access to its request URI and a way to close its connection.
 */
package com.ss.android.common.http;

import java.net.URI;

public interface DownloadConnection {
  URI getUri();
  
  void disconnect();
}
