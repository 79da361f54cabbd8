package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;

import com.pridevo.sdk.core.VlcSyncManager;
import com.pridevo.sdk.data.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sync downloads only on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {

    @Test
    public void onAMobileNetworkTheSyncDownloadsNothing() throws Exception {
        // Started on a mobile network, which holds for every sync that follows.
        SdkFixture.start(ConnectivityManager.TYPE_MOBILE);
        // a second sync finds the first one's items
        SdkFixture.await("two syncs", () -> VlcSyncManager.getInstance().getSyncMetaData().mSyncDuplicates > 0);

        // There are items, yet every one is still Pending: nothing was downloaded.
        List<DownloadItem> items = VlcSyncManager.getInstance().getAllItems();
        assertFalse(items.isEmpty());
        for (DownloadItem item : items) {
            assertEquals(item.urlStr, DownloadItem.SyncItemState.Pending.ordinal(), item.state);
        }
        String png = MEDIA + "/img/photo.png";
        // Without a cached copy, the SDK returns the original URL.
        assertEquals(png, VlcSDK.getObj().getCachedResourceUrl(png));
    }
}
