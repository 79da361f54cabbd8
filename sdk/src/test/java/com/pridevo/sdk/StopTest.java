package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridevo.sdk.infra.VlcFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;

/** stop() ends the service and its proxy; a removed task releases the player. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {
    /**
     * The proxy answers this only while the service runs.
     */
    private static final String USERINFO = SdkFixture.PROXY + "/userinfo?sdk=" + SdkFixture.KEY;

    @Test
    public void stopEndsTheServiceAndTheProxy() throws Exception {
        SdkFixture.start();
        assertEquals(200, SdkFixture.fetch(USERINFO).status);

        ((VlcSDK) VlcSDK.getObj()).stop();
        // Robolectric records stopService intents; this takes the one stop() sent.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PridevoSDKService.class.getName(), stopped.getComponent().getClassName());
        // Stopping only records the intent here; destroying the service is what shuts the proxy.
        SdkFixture.service().destroy();

        // Only a ConnectException passes: any answer, even an error status, means the proxy is
        // still listening.
        try {
            SdkFixture.fetch(USERINFO);
            fail("the proxy still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aRemovedTaskReleasesThePlayer() throws Exception {
        SdkFixture.start();
        // getMediaPlayer() may create the player; the later check uses the NoCreate form so it
        // cannot make a new one.
        assertNotNull(VlcFactory.getMediaPlayer());

        SdkFixture.service().get().onTaskRemoved(new Intent());

        assertNull(VlcFactory.getMediaPlayerNoCreate());
    }
}
