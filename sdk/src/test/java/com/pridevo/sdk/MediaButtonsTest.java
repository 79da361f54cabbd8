package com.pridevo.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media buttons and becoming noisy drive the player. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonsTest {
    private final IVlcSDK sdk = VlcSDK.getObj();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaybackRecorder recorder = new PlaybackRecorder();

    @Before
    public void play() throws Exception {
        SdkFixture.start();
        sdk.audioRegisterPlaybackEvents(recorder);
        SdkFixture.await("the playlist", () -> recorder.playlist.equals(AudioTest.NEWS));
        // Every test begins with the first track playing.
        recorder.awaitStart(sdk::audioPlay, "Morning Headlines");
    }

    /** Android hands a media button to the receiver that the manifest declares for it. */
    private void press(int keyCode) {
        // An ACTION_UP key event, as a button release.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The receiver is called directly; the test checks separately that the manifest declares
        // it.
        new VlcMediaController().onReceive(app, button);
    }

    @Test
    public void mediaButtonsPauseResumeAndChangeTracks() throws Exception {
        boolean declared = false;
        // Under Robolectric this query reads the merged manifest, so it finds the SDK's receiver.
        for (ResolveInfo receiver : app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
            declared |= VlcMediaController.class.getName().equals(receiver.activityInfo.name);
        }
        assertTrue(declared);

        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(sdk.audioIsPlaying());
        // Resuming reports a start of the same track.
        recorder.awaitStart(() -> press(KeyEvent.KEYCODE_MEDIA_PLAY), "Morning Headlines");
        assertTrue(sdk.audioIsPlaying());
        recorder.awaitStart(() -> press(KeyEvent.KEYCODE_MEDIA_NEXT), "Market Report");
        recorder.awaitStart(() -> press(KeyEvent.KEYCODE_MEDIA_PREVIOUS), "Morning Headlines");

        // a headset's single button toggles
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The first press of the single button pauses, and the second resumes.
        assertFalse(sdk.audioIsPlaying());
        recorder.awaitStart(() -> press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), "Morning Headlines");
        assertTrue(sdk.audioIsPlaying());
    }

    @Test
    public void becomingNoisyPausesThePlayerButNotTheNextOne() throws Exception {
        // The broadcast reaches the receiver via the main looper, so the pause is awaited.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        SdkFixture.await("the pause", () -> !sdk.audioIsPlaying());

        // a released player's receiver is gone: unplugging leaves the next player alone
        recorder.awaitStart(sdk::audioPlay, "Morning Headlines");
        sdk.audioReleasePlayer();
        // Idling and the pause give a leftover receiver time to act before the next player starts.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);

        PlaybackRecorder next = new PlaybackRecorder();
        sdk.audioRegisterPlaybackEvents(next);
        next.awaitStart(sdk::audioPlay, "Morning Headlines");
        // Still playing: the released player's receiver did not pause the new one.
        assertTrue(sdk.audioIsPlaying());
    }
}
