package com.pridevo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridevo.sdk.core.VlcOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/**
 * Starts the server replacement with the test catalog and the SDK once per test JVM (each test
 * class has its own), and plays the device's part: the active network, free space, the tracks'
 * media info, Android starting the service, the main looper.
 */
public final class SdkFixture {
    public static final String KEY = "test-sdk-key";
    public static final String MEDIA = "http://media.sdkhost.example";
    /** The proxy port that the test catalog's config gives. */
    public static final int CLIENT_PORT = 9711;
    /** The proxy on that port. */
    public static final String PROXY = "http://127.0.0.1:" + CLIENT_PORT;
    /**
     * Every track's length, given by the media info provider with no preparation delay.
     */
    public static final int TRACK_MILLIS = 30000;

    /**
     * Static, so the tests of one class share one server and one started SDK.
     */
    private static SdkServer server;
    private static ServiceController<PridevoSDKService> service;

    private SdkFixture() {
    }

    public static SdkServer start() throws Exception {
        return start(ConnectivityManager.TYPE_WIFI, null);
    }

    public static SdkServer start(int networkType) throws Exception {
        return start(networkType, null);
    }

    /**
     * Starts once, with the locale when one is given, and waits until the client is registered;
     * every call sets the device up.
     */
    public static synchronized SdkServer start(int networkType, String locale) throws Exception {
        // 4 GB free on the data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // Set on every call, like the free space, so a test's smaller space or slower preparation
        // does not carry into the next test.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // A null service means start has not run in this JVM; the locale counts only on that first
        // call.
        if (service == null) {
            server();
            Application app = RuntimeEnvironment.getApplication();
            setNetwork(app, networkType);
            if (locale == null) {
                VlcSDK.getObj().start(app, KEY);
            } else {
                VlcSDK.getObj().start(app, KEY, locale);
            }
            // Robolectric only records the service start, so the fixture builds and starts the
            // service with the intent the SDK sent.
            Intent intent = shadowOf(app).getNextStartedService();
            service = Robolectric.buildService(PridevoSDKService.class, intent).create().startCommand(0, 0);
            // Registered once the client id is set and the proxy port is the catalog's.
            await("registration", () -> VlcOptions.getClientId() != null && VlcOptions.getProxyPort() == CLIENT_PORT);
        }
        // Set again through the SDK's context on every call; on the first, the network was also
        // set before start so the first sync sees it.
        setNetwork(VlcSDK.getContext(), networkType);
        return server;
    }

    /** The server replacement, started on first use. */
    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            // The catalog file's path comes from the system property test.server.catalog.
            server = new SdkServer(new File(System.getProperty("test.server.catalog")));
            server.start();
        }
        return server;
    }

    public static ServiceController<PridevoSDKService> service() {
        return service;
    }

    public static void setNetwork(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTED, of the given type, subtype 0 and available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Polls, running the main looper's work (Retrofit's callbacks), for at most 40 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A deadline of 40 s from now.
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            // Idled before each check so that work posted to the main looper, Retrofit's callbacks
            // among it, runs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked once more before a timeout is thrown.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The page-load report that the server got with this resource, or null. */
    public static JsonObject pageLoadWith(String url) {
        // The first report holding the URL; the server must have been started first.
        for (JsonObject report : server.pageLoads()) {
            for (JsonElement resource : report.getAsJsonArray("resources")) {
                if (url.equals(resource.getAsJsonObject().get("url").getAsString())) {
                    return report;
                }
            }
        }
        return null;
    }

    /** One HTTP exchange. */
    public static final class Answer {
        public int status;
        public String contentType;
        public byte[] body;

        public String text() {
            // The body is decoded as UTF-8.
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static Answer fetch(String url) throws Exception {
        return fetch(url, null, null);
    }

    /**
     * A null body sends a GET; the content type is used only with a body.
     */
    public static Answer fetch(String url, String contentType, byte[] postBody) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // 5 s to connect and 10 s to read.
        con.setConnectTimeout(5000);
        con.setReadTimeout(10000);
        if (postBody != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = con.getOutputStream()) {
                out.write(postBody);
            }
        }
        Answer answer = new Answer();
        answer.status = con.getResponseCode();
        answer.contentType = con.getContentType();
        // From 400 up the body comes from the error stream, which may be null; then the body is
        // empty.
        InputStream in = answer.status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
            in.close();
        }
        answer.body = bytes.toByteArray();
        return answer;
    }
}
