package com.pridevo.sdk;

import static com.pridevo.sdk.SyncCacheTest.JPG;
import static com.pridevo.sdk.SyncCacheTest.PNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.pridevo.sdk.core.VlcSyncManager;
import com.pridevo.sdk.data.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.server.SdkServer;

/** The sync trims the cache to its size limit. */
@RunWith(RobolectricTestRunner.class)
public class CacheTrimTest {

    /**
     * True only when the item exists and is in RemovedFromCache; an unknown URL gives false.
     */
    private static boolean removed(String url) {
        for (DownloadItem item : VlcSyncManager.getInstance().getAllItems()) {
            if (url.equals(item.urlStr)) {
                return item.state == DownloadItem.SyncItemState.RemovedFromCache.ordinal();
            }
        }
        return false;
    }

    @Test
    public void withLittleFreeSpaceTheSyncEmptiesTheCache() throws Exception {
        SdkServer server = SdkFixture.start();
        SdkFixture.await("the images cached", () -> SyncCacheTest.reportedDownloaded(server, PNG, JPG));
        File png = SyncCacheTest.cachedFile(PNG);

        // 500 MB free: the limit of the 50 MB cache falls to nothing
        int blocks = 500 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // Total, free and available blocks are all the same 500 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);

        // The removal happens on a later sync run, so the test waits for it.
        SdkFixture.await("the images removed", () -> removed(PNG) && removed(JPG));
        assertFalse(png.exists());
        // Once removed, the SDK hands back the original URL.
        assertEquals(PNG, VlcSDK.getObj().getCachedResourceUrl(PNG));
    }
}
