/*
 * Wraps one HTTP exchange. VlcHTTPD calls open, addRequestProperty, setOutput and connect in that
 * order, then reads the status, length, type, body and response headers.
 */
package com.pridevo.sdk.infra;

import java.io.InputStream;
import java.util.Set;

public interface IVlcHttpConnection {

  long getActualContentLength();

  void setActualContentLength(long contentLength);

  void open(String url);

  void addRequestProperty(String name, String value);

  void connect();

  int getResponseCode();

  int getContentLength();

  String getContentType();

  String getContentEncoding();

  void setOutput(InputStream in);

  InputStream getInputStream();

  void close();

  Set<String> getResponseHeaderKeys();

  String getResponseHeaderValue(String key);

}
