/*
 * Builds an application/x-www-form-urlencoded request body in an in-memory buffer. Each parameter
 * is appended as name=value, pairs are joined with '&', and writeBytes appends raw bytes.
 * getContentLength is the buffer size at the time it is read.
 */
package com.ss.android.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncodedBody implements HttpRequestBody {
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  
  private String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
  
  public UrlEncodedBody(Map<String, String> params) {
    if (params != null)
      for (Map.Entry<String, String> entry : params.entrySet())
        addParameter(entry.getKey(), entry.getValue());  
  }
  
  /**
   * Bytes go straight after any parameters, with no '&' between them.
   */
  public void writeBytes(byte[] bytes) {
    try {
      this.buffer.write(bytes);
      return;
    } catch (IOException e) {
      throw new RuntimeException(e);
    } 
  }
  
  public void addRawParameter(String name, byte[] value) {
    if (name == null)
      throw new NullPointerException("name"); 
    if (value == null)
      throw new NullPointerException("value"); 
    // Byte 38 is '&', written only when the buffer is non-empty, so adding a=1 then b=2 gives
    // a=1&b=2.
    if (this.buffer.size() > 0)
      this.buffer.write(38); 
    try {
      name = URLEncoder.encode(name, "UTF-8");
      this.buffer.write(name.getBytes("UTF-8"));
      // Byte 61 is '='. The value follows unencoded, so raw callers must encode it themselves.
      this.buffer.write(61);
      this.buffer.write(value);
      return;
    } catch (IOException e) {
      throw new RuntimeException(e);
    } 
  }
  
  public void writeTo(OutputStream out) throws IOException {
    if (out != null)
      out.write(this.buffer.toByteArray()); 
  }
  
  public void addParameter(String name, String value) {
    if (name == null)
      throw new NullPointerException("name"); 
    if (value == null)
      throw new NullPointerException("value"); 
    try {
      // URLEncoder turns 'a b&c' into a+b%26c, so a value cannot break the pair structure.
      value = URLEncoder.encode(value, "UTF-8");
      addRawParameter(name, value.getBytes("UTF-8"));
      return;
    } catch (IOException e) {
      throw new RuntimeException(e);
    } 
  }
  
  public String getContentType() {
    return this.contentType;
  }
  
  public long getContentLength() {
    return this.buffer.size();
  }
  
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
}
