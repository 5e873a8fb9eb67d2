/*
 * Request body as sendBody uses it: the content type and length are read, then writeTo writes the
 * bytes.
 */
package com.ss.android.common.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpRequestBody {
  void writeTo(OutputStream out) throws IOException;
  
  void writeBytes(byte[] bytes);
  
  String getContentType();
  
  long getContentLength();
  
  void setContentType(String contentType);
}
