package com.pridevo.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.pridevo.sdk.IVlcSDK;
import com.pridevo.sdk.PridevoSDKService;
import com.pridevo.sdk.VlcSDK;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.ui.VlcPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/**
 * A host app of the SDK, run under Robolectric, which plays Android's and the device's part: it
 * starts the server replacement with the sample catalog, uses the SDK and prints what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    private static final String KEY = "example-key";
    private static final String PNG = "http://media.sdkhost.example/img/photo.png";

    @Test
    public void run() throws Exception {
        // The catalog path comes from the example.catalog system property. The server is started
        // before the SDK so it is already up when the service runs.
        new SdkServer(new File(System.getProperty("example.catalog"))).start();

        // The device: Wi-Fi, free space, and the media info of the tracks it would play
        Application app = RuntimeEnvironment.getApplication();
        // The SDK sees a connected Wi-Fi network as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The data directory reports 1000000 blocks in total, 1000000 free and 1000000 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // Every media source reports a duration of 30000 ms (30 s) and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        IVlcSDK sdk = VlcSDK.getObj();
        sdk.start(app, KEY);
        // Under Robolectric, start only records the service intent. Here the service is built from
        // that intent and driven by hand, create before startCommand, in the same order as
        // onCreate and onStartCommand.
        Robolectric.buildService(PridevoSDKService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 0);
        // The wait ends once a client id exists and the PNG maps to a URL other than itself.
        waitFor(() -> VlcOptions.getClientId() != null && !PNG.equals(sdk.getCachedResourceUrl(PNG)));

        System.out.println("Client id: " + VlcOptions.getClientId());
        String cachedUrl = sdk.getCachedResourceUrl(PNG);
        System.out.println("Cached PNG: " + cachedUrl);
        System.out.println("Not in the catalog: "
                + sdk.getCachedResourceUrl("http://media.sdkhost.example/elsewhere.png"));
        // The rewritten URL is fetched, so this request goes to the SDK's local proxy.
        HttpURLConnection proxy = (HttpURLConnection) new URL(cachedUrl).openConnection();
        try (InputStream in = proxy.getInputStream()) {
            System.out.println("Proxy answer: " + proxy.getResponseCode() + " " + proxy.getContentType()
                    + ", " + in.readAllBytes().length + " bytes");
        }
        System.out.println("/userinfo with the key: " + get(VlcOptions.getProxyURL() + "/userinfo?sdk=" + KEY));
        // This is the same request as the line above with a different key, to show how the proxy
        // answers.
        System.out.println("/userinfo with another key: " + get(VlcOptions.getProxyURL() + "/userinfo?sdk=other"));

        sdk.startAudio();
        // startAudio only recorded the activity intent. setup() builds the activity from it so its
        // views exist.
        VlcPlayerActivity player = Robolectric.buildActivity(VlcPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) player.findViewById(com.pridevo.sdk.ui.R.id.playlistView);
        // The playlist fills after the activity is set up, so the row count is polled.
        waitFor(() -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("Playlist row " + i + ": " + rows.getItemAtPosition(i));
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Runs the main looper's work until the condition holds, for at most a minute. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, checks the condition, then sleeps 100 ms, which gives
        // about 600 rounds in the minute.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // When the condition never holds, the test fails instead of printing partial output.
        throw new IllegalStateException("gave up waiting");
    }
}
