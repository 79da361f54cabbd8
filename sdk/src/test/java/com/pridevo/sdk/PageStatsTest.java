package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static com.pridevo.sdk.SyncCacheTest.JPG;
import static com.pridevo.sdk.SyncCacheTest.PNG;
import static com.pridevo.sdk.SyncCacheTest.PROXY;
import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridevo.sdk.data.VlcResourceStats;
import com.pridevo.sdk.network.VlcRestClient;
import com.pridevo.sdk.webview.VlcWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.SdkServer;

/** Page-load statistics and their label. */
@RunWith(RobolectricTestRunner.class)
public class PageStatsTest {
    private final IVlcSDK sdk = VlcSDK.getObj();

    @Before
    public void cacheImages() throws Exception {
        // Each test starts with both images cached, so the proxy and WebView have copies to serve.
        SdkServer server = SdkFixture.start();
        SdkFixture.await("the images cached", () -> SyncCacheTest.reportedDownloaded(server, PNG, JPG));
    }

    /**
     * A set, so a resource reported twice counts once here.
     */
    static Set<String> urlsOf(JsonObject report) {
        Set<String> urls = new HashSet<String>();
        for (JsonElement resource : report.getAsJsonArray("resources")) {
            urls.add(resource.getAsJsonObject().get("url").getAsString());
        }
        return urls;
    }

    @Test
    public void proxyWebViewAndSdkResourcesGoOutAsOnePageLoad() throws Exception {
        String uncached = MEDIA + "/extra/j6.png";
        // Three paths into the same page load: the proxy serves JPG, the WebView client intercepts
        // PNG, and the SDK is asked for an uncached URL.
        SdkFixture.fetch(PROXY + "/resc?url=" + JPG);
        new VlcWebViewClient().shouldInterceptRequest(new WebView(RuntimeEnvironment.getApplication()), PNG);
        sdk.getCachedResourceUrl(uncached);
        // the server's own address is not counted
        SdkFixture.fetch(PROXY + "/resc?url=https://app.sdkhost.example/js/vlcutils.js");

        // All of them arrive in one report, found by its uncached resource.
        SdkFixture.await("the page load", () -> SdkFixture.pageLoadWith(uncached) != null);
        JsonObject report = SdkFixture.pageLoadWith(uncached);
        Set<String> expected = new HashSet<String>();
        expected.add(JPG);
        expected.add(PNG);
        expected.add(uncached);
        // Equal sets show that the server's own script was left out.
        assertEquals(expected, urlsOf(report));
        long cachedBytes = SyncCacheTest.cachedFile(JPG).length() + SyncCacheTest.cachedFile(PNG).length();
        // Three files, of which the two images came from the cache.
        assertEquals(3, report.get("total_files").getAsInt());
        assertEquals(2, report.get("num_cache_files").getAsInt());
        // cache_bytes is the size of the two cached files on disk.
        assertEquals(cachedBytes, report.get("cache_bytes").getAsLong());
        // an uncached resource seen by the SDK counts 1234 bytes
        assertEquals(cachedBytes + 1234, report.get("total_bytes").getAsLong());
        assertEquals("site-news", report.get("site_id").getAsString());
    }

    @Test
    public void aNewTagSendsWhatWasCollectedUnderTheOldOne() throws Exception {
        String newsResource = MEDIA + "/extra/j9-news.png";
        String sportResource = MEDIA + "/extra/j9-sport.png";

        // Setting a new tag sends what was gathered under the old one as its own report, labelled
        // with the old tag.
        sdk.setTag("news");
        sdk.getCachedResourceUrl(newsResource);
        sdk.setTag("sport");
        sdk.getCachedResourceUrl(sportResource);

        SdkFixture.await("both page loads", () -> SdkFixture.pageLoadWith(sportResource) != null);
        JsonObject news = SdkFixture.pageLoadWith(newsResource);
        assertEquals("news", news.getAsJsonArray("labels").get(0).getAsString());
        // The news report holds only the resource fetched before the tag changed.
        assertEquals(1, news.get("total_files").getAsInt());
        assertEquals("sport", SdkFixture.pageLoadWith(sportResource).getAsJsonArray("labels").get(0).getAsString());
    }

    @Test
    public void theBlockingReportSendsTheMeasuresItIsGiven() {
        VlcResourceStats resource = new VlcResourceStats();
        resource.url = MEDIA + "/extra/blocking.png";

        // Arguments: time, total bytes 3000, cache bytes 1000, 2 files, the resources; the report
        // takes the counts as given rather than counting the one resource.
        VlcRestClient.doPageLoad(System.currentTimeMillis(), 3000, 1000, 2, Arrays.asList(resource));

        // Read without waiting, so the report must have reached the server when doPageLoad
        // returns.
        JsonObject report = SdkFixture.pageLoadWith(resource.url);
        assertEquals(3000, report.get("total_bytes").getAsLong());
        assertEquals(1000, report.get("cache_bytes").getAsLong());
        assertEquals(2, report.get("total_files").getAsInt());
    }
}
