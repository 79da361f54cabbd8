package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubs.server.SdkServer;

/** With a stored client id, start logs in instead of registering. */
@RunWith(RobolectricTestRunner.class)
public class StoredClientLoginTest {

    @Test
    public void startWithAStoredClientLogsInAndSyncsOnTheCacheBit() throws Exception {
        // Only the stub server runs here, so the client can be registered before the SDK starts.
        SdkServer server = SdkFixture.server();
        // an earlier run registered this client and stored it, with the cache-only bypass mode
        byte[] register = ("{\"white_label\":\"" + KEY + "\"}").getBytes(StandardCharsets.UTF_8);
        // The registration goes straight to the server's API, as the SDK's own earlier run would
        // have.
        String clientId = JsonParser.parseString(SdkFixture.fetch("http://app.sdkhost.example/api/v_register",
                "application/json", register).text()).getAsJsonObject().get("client_id").getAsString();
        // commit() writes synchronously, so the values are stored before start() reads them; the
        // file name and keys must match the SDK's.
        RuntimeEnvironment.getApplication().getSharedPreferences("pridevo_settings.dat", Context.MODE_PRIVATE)
                .edit().putString("KEY_CLIENT_ID", clientId).putInt("KEY_BYPASS_MODE", 1).commit();

        SdkFixture.start();

        assertEquals(clientId, VlcOptions.getClientId());
        // The only registration is the test's own; start() logged in instead of registering again.
        assertEquals(1, server.registrations().size());
        // The last login is the one start() sent.
        JsonObject login = server.logins().get(server.logins().size() - 1);
        assertEquals(clientId, login.get("client_id").getAsString());
        SdkFixture.await("the sync's items", () -> !VlcSyncManager.getInstance().getAllItems().isEmpty());
        assertFalse(VlcSyncManager.getInstance().getAllItems().isEmpty());
    }
}
