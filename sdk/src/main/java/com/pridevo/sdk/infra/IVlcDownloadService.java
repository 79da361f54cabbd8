package com.pridevo.sdk.infra;

import com.pridevo.sdk.core.IVlcResourceDownloadProcess;
import com.pridevo.sdk.data.CacheItem;

public interface IVlcDownloadService {
  IVlcHttpConnection download(String externalUrl, String encoding);

  void enqueue(CacheItem cacheItem, IVlcResourceDownloadProcess process);

}
