package com.pridevo.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevo.sdk.VlcSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The sync's item table and the cache table keep each row's own values. */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {
    private static final String URL = "http://media.sdkhost.example/img/photo.png";

    @Before
    public void context() {
        // Each test opens its data source after this, so the context is always set first.
        VlcSDK.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Items differ only in resourceVersion, with the same URL and site, so a row can be told apart
     * only by its version.
     */
    private static DownloadItem item(int version) {
        DownloadItem item = new DownloadItem();
        item.urlStr = URL;
        item.siteId = "site-news";
        item.resourceVersion = version;
        return item;
    }

    @Test
    public void aDownloadUpdatesOnlyItsOwnVersion() {
        VlcSyncDatasource sync = new VlcSyncDatasource();
        assertTrue(sync.Open());
        sync.Merge(Arrays.asList(item(1), item(2)));
        DownloadItem downloaded = item(2);
        // The state is stored as the ordinal of the enum, not as the enum.
        downloaded.state = DownloadItem.SyncItemState.Cached.ordinal();
        downloaded.fileSize = 500;
        sync.MergeDownloadedItems(Arrays.asList(downloaded));

        assertEquals(2, sync.getAllItems().size());
        for (DownloadItem stored : sync.getAllItems()) {
            boolean second = stored.resourceVersion == 2;
            // Version 1 must still be Pending with size 0. A match on URL and site alone would
            // have updated both rows.
            assertEquals((second ? DownloadItem.SyncItemState.Cached : DownloadItem.SyncItemState.Pending).ordinal(),
                    stored.state);
            assertEquals(second ? 500 : 0, stored.fileSize);
        }
    }

    @Test
    public void anUpdatedCacheItemReadsBackWithItsTimeEvenWithoutAnEncoding() {
        VlcCacheDataSource cache = new VlcCacheDataSource();
        assertTrue(cache.Open());
        // The item is created with "UTF-8", then its encoding is set to null below, so the update
        // writes a row with no encoding.
        CacheItem item = cache.createCacheItem(URL, 0, 60, "site-news/a.png", "image/png", "site-news", 0,
                "private", null, 0, "UTF-8", 10, 200, 0);
        item.lastupdate = 1700000000000L;
        item.encoding = null;
        item.contentLength = 20;
        cache.updateCacheItem(item);

        CacheItem stored = cache.getByUrl(URL);
        assertEquals(1700000000000L, stored.lastupdate);
        assertEquals(20, stored.contentLength);
    }
}
