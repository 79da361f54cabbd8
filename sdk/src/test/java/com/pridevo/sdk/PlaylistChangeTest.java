package com.pridevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.infra.VlcMediaPlayer;
import com.pridevo.sdk.network.PlaylistResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A new playlist from the server replaces the old one and drops the resume point. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistChangeTest {

    @Test
    public void aNewPlaylistDropsTheResumePoint() throws Exception {
        IVlcSDK sdk = VlcSDK.getObj();
        SdkFixture.start();
        PlaybackRecorder news = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(news);
        SdkFixture.await("the news playlist", () -> news.playlist.equals(AudioTest.NEWS));
        // the second track is left at 12 s: a resume point
        news.awaitStart(() -> sdk.audioPlayAtIndex(1), "Market Report");
        sdk.audioSetProgress(12000);
        shadowOf(Looper.getMainLooper()).idle();
        // Release leaves a resume point of 12000 ms on the second track.
        sdk.audioReleasePlayer();

        PlaybackRecorder sport = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(sport);
        // Changing the site makes the SDK load that site's playlist.
        VlcOptions.setCurrentSite("http://sport.sdkhost.example/");
        SdkFixture.await("the sport playlist", () -> sport.playlist.equals(Arrays.asList("Match Report", "Interviews")));

        // Released again so that the next play uses a fresh player with the new playlist.
        sdk.audioReleasePlayer();
        PlaybackRecorder next = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(next);
        next.awaitStart(sdk::audioPlay, "Match Report");
        shadowOf(Looper.getMainLooper()).idle();
        // Below 12000 ms and starting from the first sport track: the resume point was dropped.
        assertTrue(sdk.audioGetProgress() < 12000);
        assertEquals(Arrays.asList("Match Report"), next.started);

        // the server's playlist changes under the playing track: its info still comes, without a title
        PlaylistResponse.PlatlistItem newsItem = new PlaylistResponse.PlatlistItem();
        newsItem.name = "News";
        newsItem.url = SdkFixture.MEDIA + "/audio/news-radio.m3u8";
        // One m3u8 item, which expands into the three NEWS titles; the playing sport track is not
        // among them.
        VlcMediaPlayer.createPlaylist(Arrays.asList(newsItem));
        SdkFixture.await("the news playlist again", () -> next.playlist.equals(AudioTest.NEWS));
        assertTrue(sdk.audioIsPlaying());
        // Playback goes on, but the media info has no title for a track outside the playlist.
        assertNull(sdk.audioGetMediaInfo().mTitle);
    }
}
