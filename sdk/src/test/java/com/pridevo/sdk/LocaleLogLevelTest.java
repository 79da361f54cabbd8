package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.server.SdkServer;

/** setLocale and setLogLevel. */
@RunWith(RobolectricTestRunner.class)
public class LocaleLogLevelTest {
    private final IVlcSDK sdk = VlcSDK.getObj();

    private static SdkServer startInFrench() throws Exception {
        // The locale applies only if this is the JVM's first start, since SdkFixture starts the
        // SDK once.
        return SdkFixture.start(ConnectivityManager.TYPE_WIFI, "fr-FR");
    }

    @Test
    public void theLocaleGoesWithTheNextLogin() throws Exception {
        SdkServer server = startInFrench();
        // The first login carries the locale given to start.
        assertEquals("fr-FR", server.logins().get(0).get("locale").getAsString());

        sdk.setLocale("de-DE");
        // Expiring the sessions forces a new login, which should carry the locale set since.
        server.expireSessions();

        SdkFixture.await("a login in German", () -> {
            List<JsonObject> logins = server.logins();
            JsonObject last = logins.get(logins.size() - 1);
            // A login may carry no locale at all, hence the check.
            return last.has("locale") && "de-DE".equals(last.get("locale").getAsString());
        });
    }

    @Test
    public void theLogLevelFiltersTheSdksLog() throws Exception {
        startInFrench();

        sdk.setLogLevel(Log.DEBUG);
        // Cleared so only this call's log lines are looked at.
        ShadowLog.clear();
        sdk.setLocale("fr-FR");
        assertTrue(logged("VlcSDK setLocale"));

        // At WARN, the debug line that setLocale writes is filtered out.
        sdk.setLogLevel(Log.WARN);
        ShadowLog.clear();
        sdk.setLocale("fr-FR");
        assertFalse(logged("VlcSDK setLocale"));
    }

    /**
     * Only an exact match of the message counts.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
