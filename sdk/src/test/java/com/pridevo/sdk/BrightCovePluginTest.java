package com.pridevo.sdk;

import static com.pridevo.sdk.SyncCacheTest.MP4;
import static com.pridevo.sdk.SyncCacheTest.PROXY;
import static com.pridevo.sdk.SyncCacheTest.UNCACHED;
import static org.junit.Assert.assertEquals;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Source;
import com.pridevo.sdk.core.VlcOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.SdkServer;

/** The Brightcove plugin points a player's source at its cached copy. */
@RunWith(RobolectricTestRunner.class)
public class BrightCovePluginTest {

    /** Emits setSource with the URL; gives the sources that reach the player's own listener. */
    private static List<String> setSource(EventEmitter emitter, List<String> heard, String url) {
        // Cleared first so the result holds only what this emit produced.
        heard.clear();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("source", new Source(url));
        emitter.emit("setSource", properties);
        // A copy, so the next call's clear does not empty a list already returned.
        return new ArrayList<String>(heard);
    }

    @Test
    public void aCachedSourceIsReplacedByItsProxyUrl() throws Exception {
        SdkServer server = SdkFixture.start();
        // The plugin rewrites only sources already cached, so the test waits until the server is
        // told MP4 is downloaded.
        SdkFixture.await("the clip cached", () -> SyncCacheTest.reportedDownloaded(server, MP4));
        EventEmitter emitter = new EventEmitter();
        // Built only for its effect: it registers its listener on the emitter ahead of the test's.
        new VlcBrightCovePlugin(emitter, RuntimeEnvironment.getApplication());
        // the player's own handling, after the plugin
        List<String> heard = new ArrayList<String>();
        // pluginName is set only on events the plugin re-emits, so it reads null for events passed
        // through.
        emitter.on("setSource", event -> heard.add(((Source) event.properties.get("source")).getUrl()
                + " " + event.properties.get("pluginName")));

        // the original event is prevented: only the re-emitted one reaches the player
        String cached = PROXY + "/resc?url=" + MP4;
        // The original URL reaches the player once, as its proxy URL, and tagged by the plugin.
        assertEquals(Arrays.asList(cached + " VlcBrightCovePlugin"), setSource(emitter, heard, MP4));
        // A URL that is already the proxy's, or one not cached, passes through unchanged.
        assertEquals(Collections.singletonList(cached + " null"), setSource(emitter, heard, cached));
        assertEquals(Collections.singletonList(UNCACHED + " null"), setSource(emitter, heard, UNCACHED));

        // With brightcove_native off, even a cached source is left as it is.
        VlcOptions.parseSettings("{\"brightcove_native\": false}");
        assertEquals(Collections.singletonList(MP4 + " null"), setSource(emitter, heard, MP4));
    }
}
