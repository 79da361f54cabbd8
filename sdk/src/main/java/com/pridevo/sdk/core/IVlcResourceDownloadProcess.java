/*
 * Single-method callback that receives one CacheItem to process.
 */
package com.pridevo.sdk.core;

import com.pridevo.sdk.data.CacheItem;

public interface IVlcResourceDownloadProcess
{
    void process(CacheItem cacheItem);
}
