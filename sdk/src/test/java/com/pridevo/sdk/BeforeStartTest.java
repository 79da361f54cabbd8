package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

/** Every API call before start leaves things as they are. */
@RunWith(RobolectricTestRunner.class)
public class BeforeStartTest {

    @Test
    public void callsBeforeStartChangeNothing() throws Exception {
        // Each test class runs in its own JVM and this one never calls start, so the SDK is not
        // started.
        IVlcSDK sdk = VlcSDK.getObj();
        String png = SdkFixture.MEDIA + "/img/photo.png";

        // Before start, URLs, the URL object and the delegate all come back as given, and no data
        // is returned.
        assertEquals(png, sdk.getCachedResourceUrl(png));
        URL url = new URL(png);
        assertSame(url, sdk.getCachedResourceUrlUrl(url));
        assertNull(sdk.getCachedResourceData(png));
        WebViewClient client = new WebViewClient();
        assertSame(client, sdk.setDelegate(client));
        // Registration is refused before start.
        assertFalse(sdk.audioRegisterPlaybackEvents(new IVlcPlaybackEvents() {
            @Override
            public void OnTrackStart(String title, String author, int lengthInMillis) {
            }

            @Override
            public void OnPlaylistLoaded(List<String> playlist) {
            }
        }));
        assertFalse(sdk.audioIsPlaying());
        assertNull(sdk.audioGetMediaInfo());
    }
}
