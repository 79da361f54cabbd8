package com.pridevo.sdk.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevo.sdk.SdkFixture;
import com.pridevo.sdk.core.VlcOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A login answer is applied part by part, and the proxy follows a new port. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseTest {

    @Test
    public void anAnswerWithoutTheScriptFileStillMovesTheProxy() throws Exception {
        SdkFixture.start();
        // SdkServer answers "no such client" to a login whose client_id it doesn't know, so the id
        // of the started SDK is sent.
        byte[] login = ("{\"client_id\":\"" + VlcOptions.getClientId() + "\"}").getBytes(StandardCharsets.UTF_8);
        JsonObject answer = JsonParser.parseString(SdkFixture.fetch("http://app.sdkhost.example/api/v_login",
                "application/json", login).text()).getAsJsonObject();
        // Without js_res_file, the rest of the answer must still be applied.
        answer.remove("js_res_file");
        answer.getAsJsonObject("config").addProperty("client_port", 9712);

        new Gson().fromJson(answer, LoginResponse.class).handleResponse();

        assertEquals(9712, VlcOptions.getProxyPort());
        assertEquals(9712, ((InetSocketAddress) VlcOptions.getProxy().address()).getPort());
        // The proxy must really answer on the new port, not merely store it. userinfo there
        // returns the clientCB call with the client id.
        assertEquals("clientCB('" + VlcOptions.getClientId() + "')",
                SdkFixture.fetch("http://127.0.0.1:9712/userinfo?sdk=" + SdkFixture.KEY).text());
    }
}
