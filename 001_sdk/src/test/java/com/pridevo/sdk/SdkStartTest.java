package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pridevo.sdk.core.VlcOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void startRunsTheServiceWhoseProxyAnswersUserinfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VlcSDK.getObj().start(app, "start-key");

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PridevoSDKService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PridevoSDKService.class, service).create().startCommand(0, 0);

        HttpURLConnection con = (HttpURLConnection) new URL(
                VlcOptions.getProxyURL() + "/userinfo?sdk=start-key").openConnection();
        try (InputStream in = con.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.startsWith("clientCB('"));
        }
    }
}
