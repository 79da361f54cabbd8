package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.KEY;
import static com.pridevo.sdk.SdkFixture.MEDIA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.data.CacheItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.SdkServer;

/** The sync caches the server's top items, which the API and the proxy then serve. */
@RunWith(RobolectricTestRunner.class)
public class SyncCacheTest {
    static final String PNG = MEDIA + "/img/photo.png";
    static final String JPG = MEDIA + "/img/photo.jpg";
    static final String MP4 = MEDIA + "/video/clip.mp4";
    static final String MP3 = MEDIA + "/audio/podcast.mp3";
    static final String HLS = MEDIA + "/hls/master.m3u8";
    /**
     * On the server but not among the synced items, so it stays out of the cache.
     */
    static final String UNCACHED = MEDIA + "/extra/uncached.png";
    static final String PROXY = SdkFixture.PROXY;

    private final IVlcSDK sdk = VlcSDK.getObj();
    private SdkServer server;

    /**
     * Every test starts only once all five catalog items are reported downloaded, so the cache is
     * complete.
     */
    @Before
    public void syncOnWifi() throws Exception {
        server = SdkFixture.start();
        SdkFixture.await("the catalog's downloads reported",
                () -> reportedDownloaded(server, PNG, JPG, MP4, MP3, HLS));
    }

    /**
     * True only when every URL appears with downloaded == 1 in some download_report event; with no
     * URLs it is true.
     */
    static boolean reportedDownloaded(SdkServer server, String... urls) {
        for (String url : urls) {
            boolean found = false;
            for (JsonObject event : server.events()) {
                if ("download_report".equals(event.get("event").getAsString())) {
                    for (JsonElement resource : event.getAsJsonArray("resources")) {
                        JsonObject r = resource.getAsJsonObject();
                        // The |= keeps a success found in one report even if a later report lists
                        // the URL as not downloaded.
                        found |= url.equals(r.get("url").getAsString()) && r.get("downloaded").getAsInt() == 1;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * "%" matches any mime type; the first matching row is returned, or null when there is none.
     */
    static CacheItem cached(String url) {
        List<CacheItem> rows = VlcResourceDownloader.getInstance().getByLikeMimeAndLikeUrl("%", url);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Throws a NullPointerException for an uncached URL, because cached() returns null.
     */
    static File cachedFile(String url) {
        return new File(VlcOptions.getFullCacheDir(), cached(url).local_file);
    }

    static String text(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void syncCachesTheTopItemsWithWatermarkAndProxiedPlaylists() throws Exception {
        for (String url : new String[] {PNG, JPG, MP4, MP3, HLS}) {
            assertTrue(url, cachedFile(url).isFile());
        }
        assertEquals("video/mp4", cached(MP4).mimeType);

        // Cached playlists are rewritten so nested playlists and segments go through the proxy:
        // the master names the proxied stream.m3u8, and the stream names the proxied seg2.ts.
        String master = text(VlcResourceDownloader.getInstance().cachedResourceForUrl(HLS).getData());
        assertTrue(master, master.contains(PROXY + "?url=" + MEDIA + "/hls/stream.m3u8"));
        String stream = text(VlcResourceDownloader.getInstance()
                .cachedResourceForUrl(MEDIA + "/hls/stream.m3u8").getData());
        assertTrue(stream, stream.contains(PROXY + "/seg2.ts?url=" + MEDIA + "/hls/seg2.ts"));
        assertTrue(cachedFile(MEDIA + "/hls/seg2.ts").isFile());

        // the photo is plain blue; the watermark covers its top-left corner
        Bitmap photo = BitmapFactory.decodeFile(cachedFile(PNG).getPath());
        // The image is 40 by 30, so (39, 29) is the bottom-right pixel, away from the watermark,
        // and keeps the original blue.
        assertEquals(0xFF1E5AC8, photo.getPixel(39, 29));
        assertNotEquals(0xFF1E5AC8, photo.getPixel(0, 0));
    }

    @Test
    public void hlsDownloadStopsAtFiftyChunks() throws Exception {
        // The wait reaches 50, then the sleep gives a 51st chunk time to appear; the exact count
        // checks the limit.
        SdkFixture.await("the long stream's chunks", () -> longChunks() >= 50);
        Thread.sleep(1500);
        assertEquals(50, longChunks());
    }

    private static int longChunks() {
        return VlcResourceDownloader.getInstance().getByLikeMimeAndLikeUrl("%", MEDIA + "/hls/seg0.ts?n=%").size();
    }

    @Test
    public void cachedUrlsGoThroughTheProxyAndOthersComeBackUnchanged() throws Exception {
        // A cached URL becomes PROXY/resc?url= followed by the URL unencoded; an uncached one
        // comes back equal.
        assertEquals(PROXY + "/resc?url=" + PNG, sdk.getCachedResourceUrl(PNG));
        assertEquals(UNCACHED, sdk.getCachedResourceUrl(UNCACHED));

        assertEquals(new URL(PROXY + "/resc?url=" + JPG), sdk.getCachedResourceUrlUrl(new URL(JPG)));
        URL uncached = new URL(UNCACHED);
        assertEquals(uncached, sdk.getCachedResourceUrlUrl(uncached));

        // a URL with an encoded character is found as it was downloaded
        String encoded = MEDIA + "/img/photo%20two.png";
        SdkFixture.await("the encoded URL's download", () -> reportedDownloaded(server, encoded));
        // The %20 stays as it was in the proxied URL, so the lookup matches the downloaded form.
        assertEquals(PROXY + "/resc?url=" + encoded, sdk.getCachedResourceUrl(encoded));
    }

    @Test
    public void cachedImageDataIsABitmapOfTheImage() {
        // The cached PNG decodes to its full 40 by 30 size; an uncached URL gives null, not a
        // download.
        Bitmap image = sdk.getCachedResourceData(PNG);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        assertNull(sdk.getCachedResourceData(UNCACHED));
    }

    @Test
    public void proxyServesTheCacheAndRelaysTheRest() throws Exception {
        // The proxy serves the stored file byte for byte, with the stored mime type.
        SdkFixture.Answer cachedJpg = SdkFixture.fetch(PROXY + "/resc?url=" + JPG);
        assertEquals(200, cachedJpg.status);
        assertEquals("image/jpeg", cachedJpg.contentType);
        assertArrayEquals(Files.readAllBytes(cachedFile(JPG).toPath()), cachedJpg.body);

        SdkFixture.Answer relayed = SdkFixture.fetch(PROXY + "/resc?url=" + UNCACHED);
        assertEquals(200, relayed.status);
        // The catalog file named by test.server.catalog sits beside the content directory the
        // server serves from.
        assertArrayEquals(Files.readAllBytes(new File(new File(System.getProperty("test.server.catalog"))
                .getParentFile(), "content/extra/uncached.png").toPath()), relayed.body);
        // an encoded target keeps its encoding on the way on
        String plus = URLEncoder.encode(MEDIA + "/extra/a%2Bb.png", "UTF-8");
        assertEquals(200, SdkFixture.fetch(PROXY + "/resc?url=" + plus).status);

        // a POST reaches the server with its body: the server logs this client in
        byte[] login = ("{\"client_id\":\"" + VlcOptions.getClientId() + "\"}").getBytes(StandardCharsets.UTF_8);
        // The proxy relays the POST body, so the server can log this client in and return its
        // login answer.
        SdkFixture.Answer posted = SdkFixture.fetch(PROXY + "/resc?url=http://app.sdkhost.example/api/v_login",
                "application/json", login);
        assertEquals(200, posted.status);
        assertTrue(posted.text(), posted.text().contains("\"client_port\":9711"));

        assertEquals("clientCB('" + VlcOptions.getClientId() + "')",
                SdkFixture.fetch(PROXY + "/userinfo?sdk=" + KEY).text());
        // A different SDK key gets an error text in place of the client id.
        assertEquals("clientCB('SDK key not compatible')",
                SdkFixture.fetch(PROXY + "/userinfo?sdk=another-key").text());
    }
}
