/*
 * Starts a download of a URL into a named file, or queues a cache item with its download process.
 */
package com.pridevo.sdk.infra;

import com.pridevo.sdk.core.IVlcResourceDownloadProcess;
import com.pridevo.sdk.data.CacheItem;

public interface IVlcDownloadService {
  IVlcHttpConnection download(String url, String filename);

  void enqueue(CacheItem cacheItem, IVlcResourceDownloadProcess process);

}
