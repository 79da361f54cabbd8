package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.KEY;
import static com.pridevo.sdk.SdkFixture.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pridevo.sdk.core.VlcOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** start() registers with the server and applies its config. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * The first start registers, subscribes and applies the server's settings; each later assert
     * checks one piece of that.
     */
    @Test
    public void firstStartRegistersAndAppliesTheServerConfig() throws Exception {
        SdkServer server = SdkFixture.start();

        // start() sends the first registration, so index 0 is the one this SDK made.
        JsonObject registration = server.registrations().get(0);
        assertEquals(KEY, registration.get("white_label").getAsString());
        assertTrue(registration.get("os_type").getAsString().startsWith("Android"));
        assertFalse(registration.get("device_name").getAsString().isEmpty());
        String clientId = VlcOptions.getClientId();
        // Exactly one subscription shows the new client was subscribed once, not once per sync.
        assertEquals(1, server.subscriptions(clientId).size());

        // client_port: the proxy moved to it
        assertEquals("clientCB('" + clientId + "')",
                SdkFixture.fetch(SdkFixture.PROXY + "/userinfo?sdk=" + KEY).text());
        // settings JSON
        assertEquals(MEDIA + "/private/", VlcOptions.getBlacklistConfig().get(0).mUrl);
        // This flag comes from the same blacklist entry; UrlListsTest relies on it when it expects
        // the private URL in page-load reports.
        assertTrue(VlcOptions.getBlacklistConfig().get(0).mReportPL);
        assertTrue(VlcOptions.getBrightcovePluginEnabled());
        assertTrue(VlcOptions.getWhitelistPageload());
        assertEquals(5000, VlcOptions.getActivityRecognitionInterval());
        // js_res_file replaces the bundled utility code
        SdkFixture.await("the server's JS file",
                () -> VlcOptions.getJSUtilityCode().contains("function vlcCachedVideos"));
    }

    /**
     * When the server drops a client id, the SDK's login fails and it must register a fresh id.
     */
    @Test
    public void aClientTheServerNoLongerKnowsRegistersAgain() throws Exception {
        SdkServer server = SdkFixture.start();
        String forgotten = VlcOptions.getClientId();
        // Logins are counted before the server forgets the client, so a rise afterwards proves the
        // old id was tried.
        long loginsBefore = loginsOf(server, forgotten);

        server.forgetClient(forgotten);

        // Re-registration is asynchronous, so the test waits for the stored id to change.
        SdkFixture.await("a new registration", () -> !forgotten.equals(VlcOptions.getClientId()));
        assertTrue("the forgotten client tried to log in", loginsOf(server, forgotten) > loginsBefore);
        // the item sync and the audio sync may each register once
        assertTrue(server.registrations().size() >= 2);
        // However many registrations happened, the id the SDK ended on has exactly one
        // subscription.
        assertEquals(1, server.subscriptions(VlcOptions.getClientId()).size());
    }

    /**
     * Login bodies without a client_id are skipped, so get() never returns null for them.
     */
    private static long loginsOf(SdkServer server, String clientId) {
        return server.logins().stream()
                .filter(login -> login.has("client_id") && clientId.equals(login.get("client_id").getAsString()))
                .count();
    }
}
