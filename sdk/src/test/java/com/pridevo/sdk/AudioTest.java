package com.pridevo.sdk;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.pridevo.sdk.core.VlcOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The audio API over the server's playlist. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * The order the server's playlist is expected in; MediaButtonsTest and PlaylistChangeTest
     * compare against it too.
     */
    static final List<String> NEWS = Arrays.asList("Morning Headlines", "Market Report", "Weather");

    private final IVlcSDK sdk = VlcSDK.getObj();
    private final PlaybackRecorder recorder = new PlaybackRecorder();

    @Before
    public void loadThePlaylist() throws Exception {
        SdkFixture.start();
        // Registering succeeds only after start; BeforeStartTest checks that it returns false
        // before.
        assertTrue(sdk.audioRegisterPlaybackEvents(recorder));
        // The playlist arrives asynchronously, so every test waits until the receiver holds all
        // three titles.
        SdkFixture.await("the playlist", () -> recorder.playlist.equals(NEWS));
    }

    @Test
    public void thePlaylistIsTheServersStreamListThroughTheProxy() throws Exception {
        // The cached playlist file lists each track as a proxy path carrying the original as its
        // url parameter, e.g. PROXY + "/track2.mp3?url=" + MEDIA + "/audio/track2.mp3".
        String tracks = new String(Files.readAllBytes(new File(VlcOptions.getFullCacheDir(), "playlist.dat").toPath()));
        assertTrue(tracks, tracks.contains(SdkFixture.PROXY + "/track2.mp3?url=" + MEDIA + "/audio/track2.mp3"));

        // a receiver registered later gets the playlist at once
        PlaybackRecorder late = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(late);
        assertEquals(NEWS, late.playlist);
    }

    @Test
    public void theControlsPlayPauseSeekAndMoveThroughThePlaylist() throws Exception {
        recorder.awaitStart(sdk::audioPlay, "Morning Headlines");
        assertTrue(sdk.audioIsPlaying());
        // The last length reported is the 30000 ms that SdkFixture's media info provider gives
        // every track.
        assertEquals(SdkFixture.TRACK_MILLIS, (int) recorder.lengths.get(recorder.lengths.size() - 1));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Playing asks for lasting audio focus, not a transient one.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        VlcMediaInfo info = sdk.audioGetMediaInfo();
        assertEquals(MEDIA + "/audio/news-radio.m3u8", info.mPlaylistUrl);
        assertEquals("Morning Headlines", info.mTitle);
        assertEquals(SdkFixture.TRACK_MILLIS, info.mLengthInMillis);

        // Idling the main looper for 2 s moves the shadow player's clock, so progress is at least
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sdk.audioGetProgress() >= 2000);
        sdk.audioSetProgress(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, sdk.audioGetProgress());
        // A seek past the end (31000 ms on a 30000 ms track) is ignored and the position stays at
        // 10000.
        sdk.audioSetProgress(SdkFixture.TRACK_MILLIS + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, sdk.audioGetProgress());

        sdk.audioPause();
        assertFalse(sdk.audioIsPlaying());
        // Playing after a pause reports a start of the same track but keeps the position.
        recorder.awaitStart(sdk::audioPlay, "Morning Headlines");
        assertEquals(10000, sdk.audioGetProgress());

        recorder.awaitStart(sdk::audioNext, "Market Report");
        recorder.awaitStart(sdk::audioNext, "Weather");
        // Next on the last track wraps to the first, while prev on the first stays there.
        recorder.awaitStart(sdk::audioNext, "Morning Headlines");
        recorder.awaitStart(sdk::audioPrev, "Morning Headlines");
        recorder.awaitStart(() -> sdk.audioPlayAtIndex(2), "Weather");
        recorder.awaitStart(sdk::audioPrev, "Market Report");

        sdk.audioUnregisterPlaybackEvents(recorder);
        PlaybackRecorder other = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(other);
        other.awaitStart(sdk::audioNext, "Weather");
        // After unregistering, the old receiver hears nothing more: its last start is still the
        // one before.
        assertEquals("Market Report", recorder.lastStarted());
    }

    @Test
    public void playingAgainWhileTheTrackPreparesStartsItOnce() {
        sdk.audioReleasePlayer();
        PlaybackRecorder fresh = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(fresh);
        // A 100 ms preparation delay, so the second play comes while the track is still preparing.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(SdkFixture.TRACK_MILLIS, 100));

        sdk.audioPlay();
        sdk.audioPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The two plays give only one start.
        assertEquals(1, fresh.started.size());
        assertTrue(sdk.audioIsPlaying());
    }

    @Test
    public void aReleasedPlayerLeavesAResumePointThatTheNextPlayerUses() throws Exception {
        recorder.awaitStart(() -> sdk.audioPlayAtIndex(1), "Market Report");
        sdk.audioSetProgress(12000);
        shadowOf(Looper.getMainLooper()).idle();

        // Releasing keeps the 12000 ms position, which the next player resumes from.
        sdk.audioReleasePlayer();
        assertFalse(sdk.audioIsPlaying());

        PlaybackRecorder next = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(next);
        next.awaitStart(sdk::audioPlay, "Market Report");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, sdk.audioGetProgress());
    }
}
