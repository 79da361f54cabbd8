package com.pridevo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pridevo.sdk.core.VlcOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** setDelegateAd looks for the ad's WebView to wrap its client. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    /** An ad SDK's banner, holding the WebView that shows the ad. */
    static class BannerAdView extends FrameLayout {
        BannerAdView(Context context) {
            super(context);
        }
    }

    @Test
    public void theSearchReachesTheAdsWebView() throws Exception {
        SdkFixture.start();
        assertTrue(VlcOptions.getAdViewSupportEnabled());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView ad = new BannerAdView(activity);
        ad.addView(new WebView(activity));

        VlcSDK.getObj().setDelegateAd(ad);

        // A second later the search finds the WebView and reaches its internal provider, whose
        // client adapter a device's WebView has and Robolectric's lacks: the wrapping itself is
        // followed through the code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Utils")) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("Found view start " + ad));
        assertTrue(log.toString(), log.stream().anyMatch(msg -> msg.startsWith("Found webview class ")));
    }
}
