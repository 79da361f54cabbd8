/*
 * Android service that hosts the SDK's local HTTP proxy and sets up its core singletons. onCreate
 * stores the application context in VlcSDK, loads options, touches the sync manager and resource
 * downloader so they exist, and then starts the proxy. onDestroy stops the proxy, and
 * onTaskRemoved releases the media player. The server and its failure counter are static, so
 * restartProxy works without a service instance by replacing the server and starting it again.
 */
package com.pridevo.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.core.VlcSyncManager;
import com.pridevo.sdk.httpd.VlcHTTPD;
import com.pridevo.sdk.infra.VlcFactory;

import java.io.IOException;

public class PridevoSDKService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flag, int sId) {
        VlcFactory.getLogger().d(Tag, "onStartCommand SDK service");
        // START_STICKY asks Android to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null refuses bind requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //initialize SDK context
        VlcSDK.setContext(this.getApplicationContext());
        VlcFactory.getLogger().d(Tag, "onCreate SDK service");

        VlcOptions.loadSettings();                  /* load system options if they are not loaded*/
        VlcSyncManager.getInstance();
        VlcResourceDownloader.getInstance();      /* just initialize */

        startProxy();
    }

    private static void startProxy() {
        try {
            mHttpServer.start();
        } catch (IOException e) {
            /* start to think this could be due to port being assigned*/
            failProxystartAttmpt++;

            e.printStackTrace();
            VlcFactory.getLogger().e(Tag, "Could not start HTTP Server changin port");
            // A failed start raises the stored proxy port by one, so a later start can use the
            // next port, but the start is not retried here. For example, port 8080 fails once: the
            // count becomes 1 and the port becomes 8081. After 99 bumps the port is left as it is.
            if (failProxystartAttmpt < 100) {
                int currPort = VlcOptions.getProxyPort();
                VlcOptions.updateProxyPort(currPort+1);
            }
        }
    }

    @Override
    public void onDestroy() {
        VlcFactory.getLogger().d(Tag, "onDestroy SDK service");
        mHttpServer.stop();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        VlcFactory.releaseMediaPlayer();
        super.onTaskRemoved(rootIntent);
    }

    public static void restartProxy() {
        // The old server is stopped before the new instance replaces it.
        mHttpServer.stop();
        mHttpServer = new VlcHTTPD();
        startProxy();
    }


    /**
     * Shared by all service instances and by restartProxy; it is created when the class loads.
     */
    private static VlcHTTPD mHttpServer = new VlcHTTPD();
    private static final String Tag = "VlcSDK";
    /**
     * Counts failed proxy starts; nothing here resets it, so the limit applies to all failures in
     * total.
     */
    private static int failProxystartAttmpt = 0;
}
