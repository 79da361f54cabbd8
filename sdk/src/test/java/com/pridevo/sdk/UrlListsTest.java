package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static com.pridevo.sdk.SyncCacheTest.HLS;
import static com.pridevo.sdk.SyncCacheTest.JPG;
import static com.pridevo.sdk.SyncCacheTest.MP3;
import static com.pridevo.sdk.SyncCacheTest.MP4;
import static com.pridevo.sdk.SyncCacheTest.PNG;
import static com.pridevo.sdk.SyncCacheTest.PROXY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pridevo.sdk.webview.VlcWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.server.SdkServer;

/** The white and black lists decide which URLs are served from the cache and reported. */
@RunWith(RobolectricTestRunner.class)
public class UrlListsTest {
    /**
     * Under /private/, the prefix the server's blacklist names, so it is cached but never served
     * from the cache.
     */
    static final String SECRET = MEDIA + "/private/secret.png";

    private final IVlcSDK sdk = VlcSDK.getObj();

    @Before
    public void syncAll() throws Exception {
        SdkServer server = SdkFixture.start();
        // SECRET is awaited too, so the blacklist tests see it already cached.
        SdkFixture.await("the catalog cached", () -> SyncCacheTest.reportedDownloaded(server, PNG, JPG, MP4, MP3, HLS, SECRET));
    }

    private void assertServedFromCache(String url) {
        assertEquals(PROXY + "/resc?url=" + url, sdk.getCachedResourceUrl(url));
    }

    @Test
    public void eachKindOfWhitelistRuleLetsItsUrlsThrough() throws Exception {
        // One rule of each kind, each matching one cached item: MP4 by prefix, MP3 by suffix, PNG
        // by regex, HLS by extension; JPG matches none.
        List<Pair<EVlcWlType, String>> whitelist = Arrays.asList(
                new Pair<EVlcWlType, String>(EVlcWlType.VlcWl_Prefix, MEDIA + "/video/"),
                new Pair<EVlcWlType, String>(EVlcWlType.VlcWl_Suffix, ".mp3"),
                new Pair<EVlcWlType, String>(EVlcWlType.VlcWl_Regex, ".*/photo\\.png"),
                new Pair<EVlcWlType, String>(EVlcWlType.VlcWl_FileExtension, "m3u8"));
        sdk.setWhiteList(whitelist);

        assertServedFromCache(MP4);
        assertServedFromCache(MP3);
        assertServedFromCache(PNG);
        assertServedFromCache(HLS);
        // cached, but outside the whitelist
        assertEquals(JPG, sdk.getCachedResourceUrl(JPG));
        VlcWebViewClient client = new VlcWebViewClient();
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        // A null answer leaves JPG for the WebView to load itself; PNG is answered from the cache.
        assertNull(client.shouldInterceptRequest(view, JPG));
        assertNotNull(client.shouldInterceptRequest(view, PNG));

        // whitelist_pageload: a URL outside the whitelist is still reported
        SdkFixture.await("the page load", () -> SdkFixture.pageLoadWith(JPG) != null);
    }

    @Test
    public void blacklistedUrlsAreNotServedAndReportedAsTheirEntrySays() throws Exception {
        // With no whitelist, only the blacklist keeps cached URLs from the proxy.
        sdk.setWhiteList(null);
        String gif = MEDIA + "/img/banner.gif";
        // The marker is only a way to find the page-load report that also holds the two earlier
        // requests.
        String marker = MEDIA + "/extra/j11.png";

        // cached, but on the blacklist (reported: pageload true)
        assertEquals(SECRET, sdk.getCachedResourceUrl(SECRET));
        // a blacklisted suffix with pageload false
        assertEquals(gif, sdk.getCachedResourceUrl(gif));
        sdk.getCachedResourceUrl(marker);

        SdkFixture.await("the page load", () -> SdkFixture.pageLoadWith(marker) != null);
        JsonObject report = SdkFixture.pageLoadWith(marker);
        // SECRET is reported because its blacklist entry has pageload set; the gif entry does not.
        assertTrue(PageStatsTest.urlsOf(report).contains(SECRET));
        assertFalse(PageStatsTest.urlsOf(report).contains(gif));
    }

    @Test
    public void aPrefixWhitelistServesOnlyItsPrefixes() {
        // Only URLs under /img/ go through the proxy; the cached MP4 comes back unchanged.
        sdk.setPrefixWhiteList(Arrays.asList(MEDIA + "/img/"));

        assertServedFromCache(PNG);
        assertServedFromCache(JPG);
        assertEquals(MP4, sdk.getCachedResourceUrl(MP4));
    }
}
