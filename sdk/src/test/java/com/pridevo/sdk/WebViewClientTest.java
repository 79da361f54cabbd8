package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static com.pridevo.sdk.SyncCacheTest.MP4;
import static com.pridevo.sdk.SyncCacheTest.PNG;
import static com.pridevo.sdk.SyncCacheTest.UNCACHED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.network.SiteItem;
import com.pridevo.sdk.webview.VlcWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SdkServer;

/** setDelegate wraps the app's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientTest {
    /**
     * The activity records started intents, which the JS interface test reads.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingClient delegate = new RecordingClient();
    private WebViewClient client;

    @Before
    public void wrapAfterTheSync() throws Exception {
        SdkServer server = SdkFixture.start();
        SdkFixture.await("the catalog cached", () -> SyncCacheTest.reportedDownloaded(server, PNG, MP4));
        // Wrapped after the sync, so cached items are already there; the returned client is the
        // SDK's wrapper, not the delegate.
        client = VlcSDK.getObj().setDelegate(delegate);
    }

    /** The app's client: records each callback, answers requests itself. */
    static class RecordingClient extends WebViewClient {
        final List<String> calls = new ArrayList<String>();
        /**
         * One fixed instance, so assertSame can tell the answer came from the delegate.
         */
        final WebResourceResponse answer = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            calls.add("shouldInterceptRequest");
            return answer;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            calls.add("shouldOverrideUrlLoading");
            // Returns true so the wrapper is seen to pass the delegate's answer through instead of
            // its own.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            calls.add("onLoadResource");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            calls.add("onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            calls.add("onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            calls.add("onReceivedError");
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            calls.add("onFormResubmission");
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            calls.add("doUpdateVisitedHistory");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            calls.add("onReceivedSslError");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            calls.add("onReceivedHttpAuthRequest");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            calls.add("shouldOverrideKeyEvent");
            return true;
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            calls.add("onUnhandledKeyEvent");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            calls.add("onScaleChanged");
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            calls.add("onReceivedLoginRequest");
        }
    }

    /** A page's script engine: keeps the scripts and answers the site's properties and label code. */
    static class PageWebView extends WebView {
        /**
         * Scripts are kept in the order they were evaluated.
         */
        final List<String> scripts = new ArrayList<String>();

        PageWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            SiteItem site = VlcOptions.getCurrentSite();
            // Only an exact match with the site's code gets an answer; other scripts get no
            // callback. The current site must be set by now.
            if (script.equals(site.properties_code)) {
                callback.onReceiveValue("{\"url\":\"http://news.sdkhost.example/a\",\"title\":\"News, Sport\"}");
            } else if (script.equals(site.label_code)) {
                callback.onReceiveValue("[\"sport\"]");
            }
        }
    }

    @Test
    public void cachedUrlsComeFromTheCacheOthersFromTheDelegate() throws Exception {
        assertTrue(client instanceof VlcWebViewClient);
        WebView view = new WebView(activity);

        WebResourceResponse cached = client.shouldInterceptRequest(view, PNG);
        assertEquals("image/png", cached.getMimeType());
        assertArrayEquals(Files.readAllBytes(SyncCacheTest.cachedFile(PNG).toPath()), cached.getData().readAllBytes());

        // An uncached URL falls through to the delegate, whose own response comes back.
        assertSame(delegate.answer, client.shouldInterceptRequest(view, UNCACHED));
    }

    @Test
    public void everyCallbackReachesTheDelegate() {
        WebView view = new WebView(activity);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

        assertTrue(client.shouldOverrideUrlLoading(view, UNCACHED));
        client.onLoadResource(view, UNCACHED);
        client.onPageStarted(view, UNCACHED, null);
        client.onReceivedError(view, -2, "offline", UNCACHED);
        Handler handler = new Handler(Looper.getMainLooper());
        client.onFormResubmission(view, Message.obtain(handler), Message.obtain(handler));
        client.doUpdateVisitedHistory(view, UNCACHED, false);
        // The delegate ignores the error, so null is enough here.
        client.onReceivedSslError(view, new SslErrorHandler() {
        }, null);
        // the delegate answers the sign-in: nothing cancels it
        boolean[] cancelled = {false};
        client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "host", "realm");
        // The delegate overrides the callback and does not cancel, so the wrapper must not cancel
        // either.
        assertFalse(cancelled[0]);
        assertTrue(client.shouldOverrideKeyEvent(view, key));
        client.onUnhandledKeyEvent(view, key);
        client.onScaleChanged(view, 1f, 2f);
        client.onReceivedLoginRequest(view, "realm", "account", "args");

        // a delegate that keeps the default answer sends it once
        VlcSDK.getObj().setDelegate(new WebViewClient())
                .onFormResubmission(view, Message.obtain(handler), Message.obtain(handler));

        // Each forwarded callback reaches the delegate exactly once and in call order; the second
        // wrapper's call went to its own delegate, not this one.
        assertEquals(Arrays.asList("shouldOverrideUrlLoading", "onLoadResource", "onPageStarted", "onReceivedError",
                "onFormResubmission", "doUpdateVisitedHistory", "onReceivedSslError", "onReceivedHttpAuthRequest",
                "shouldOverrideKeyEvent", "onUnhandledKeyEvent", "onScaleChanged", "onReceivedLoginRequest"),
                delegate.calls);
    }

    @Test
    public void pageFinishedRunsTheSiteCodeAndItsResultsGoWithThePageLoad() throws Exception {
        PageWebView view = new PageWebView(activity);
        SiteItem site = VlcOptions.getCurrentSite();

        client.onPageFinished(view, "http://news.sdkhost.example/a");

        // The site scripts run on the view; the delegate sees only its own callback.
        assertEquals(Arrays.asList("onPageFinished"), delegate.calls);
        // The utility code comes first so vlcCachedVideos exists before it is called; vlcPort is
        // set to the client_port 9711 from the login, and the label code runs last.
        assertEquals(Arrays.asList(VlcOptions.getJSUtilityCode(),
                "if (typeof vlcPort !== 'undefined') { vlcPort = 9711; }",
                site.properties_code,
                "vlcCachedVideos(['" + MP4 + "'], 1);",
                site.label_code), view.scripts);

        // Requesting a resource makes a page-load report that carries the article fields the
        // scripts returned.
        String resource = MEDIA + "/extra/j7.png";
        VlcSDK.getObj().getCachedResourceUrl(resource);
        SdkFixture.await("the page load", () -> SdkFixture.pageLoadWith(resource) != null);
        JsonObject report = SdkFixture.pageLoadWith(resource);
        assertEquals("http://news.sdkhost.example/a", report.get("article_url").getAsString());
        assertEquals("News, Sport", report.get("article_title").getAsString());
        assertEquals("sport", report.getAsJsonArray("labels").get(0).getAsString());

        // the page's video player reports a start through the JS interface
        ((VlcWebViewClient.JavaScriptInterface) shadowOf(view).getJavascriptInterface("JSInterface")).video_started(MP4);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(MP4, video.getDataString());

        // another WebView's client gives its pages the interface too
        PageWebView other = new PageWebView(activity);
        // A client from a later setDelegate call still adds the interface to the pages it
        // finishes.
        VlcSDK.getObj().setDelegate(new WebViewClient()).onPageFinished(other, "http://news.sdkhost.example/b");
        assertNotNull(shadowOf(other).getJavascriptInterface("JSInterface"));
    }
}
