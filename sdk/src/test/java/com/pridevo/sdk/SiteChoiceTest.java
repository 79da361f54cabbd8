package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.network.SiteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SdkServer;

/** The site choice moves the audio group; the subscription changes the client's sites. */
@RunWith(RobolectricTestRunner.class)
public class SiteChoiceTest {

    @Test
    public void choosingASiteMovesTheAudioGroupAndRefreshesThePlaylist() throws Exception {
        SdkServer server = SdkFixture.start();
        final List<String> tracks = new ArrayList<String>();
        // The listener is registered before the site changes, so the refreshed playlist cannot
        // arrive unseen.
        VlcSDK.getObj().audioRegisterPlaybackEvents(new IVlcPlaybackEvents() {
            @Override
            public void OnTrackStart(String title, String author, int lengthInMillis) {
            }

            @Override
            public synchronized void OnPlaylistLoaded(List<String> playlist) {
                tracks.clear();
                tracks.addAll(playlist);
            }
        });

        VlcOptions.setCurrentSite("http://sport.sdkhost.example/");

        assertEquals("site-sport", VlcOptions.getCurrentSite().site_id);
        // The server's audio group is checked only after the playlist arrives, since both follow
        // the site change asynchronously.
        SdkFixture.await("the sport playlist", () -> tracks.contains("Match Report"));
        assertEquals("site-sport", server.audioGroup(VlcOptions.getClientId()));
        assertEquals(Arrays.asList("Match Report", "Interviews"), tracks);
    }

    @Test
    public void subscribingChangesTheClientsSites() throws Exception {
        SdkServer server = SdkFixture.start();

        VlcOptions.updateSiteSubscription(Arrays.asList("site-news", "site-sport"));

        // getSites() may be null until the refresh arrives; the second site's subscribed flag is
        // the sign that it has.
        SdkFixture.await("the new subscription", () -> VlcOptions.getSites() != null
                && VlcOptions.getSites().get(1).subscribed == 1);
        assertEquals(Arrays.asList("site-news", "site-sport"), server.subscriptions(VlcOptions.getClientId()));
        for (SiteItem site : VlcOptions.getSites()) {
            // site_id is the assertion message, so a failure names the unsubscribed site.
            assertEquals(site.site_id, 1, site.subscribed);
        }
    }
}
