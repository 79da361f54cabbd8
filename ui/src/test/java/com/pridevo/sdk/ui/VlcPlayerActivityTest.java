package com.pridevo.sdk.ui;

import static com.pridevo.sdk.SdkFixture.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridevo.sdk.IVlcSDK;
import com.pridevo.sdk.SdkFixture;
import com.pridevo.sdk.VlcSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** startAudio() opens the player screen, which shows and drives the playlist. */
@RunWith(RobolectricTestRunner.class)
public class VlcPlayerActivityTest {

    /**
     * The title is set on the UI thread from SDK callbacks, so this polls until the text view
     * shows it.
     */
    private static void awaitTitle(VlcPlayerActivity activity, String title) throws InterruptedException {
        SdkFixture.await(title, () -> title.equals(activity.mTrackName.getText().toString()));
    }

    /**
     * This is the resource id the button's current drawable was created from, which tells the play
     * icon from the pause icon.
     */
    private static int playImage(VlcPlayerActivity activity) {
        return shadowOf(activity.mPlayTrack.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePlayerScreenShowsAndDrivesThePlaylist() throws Exception {
        IVlcSDK sdk = VlcSDK.getObj();
        SdkFixture.start();

        sdk.startAudio();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VlcPlayerActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. That registers it for
        // playback events and reads the media info.
        ActivityController<VlcPlayerActivity> screen = Robolectric.buildActivity(VlcPlayerActivity.class, started).setup();
        VlcPlayerActivity activity = screen.get();

        // the loaded playlist's rows, and its first track played once
        awaitTitle(activity, "Morning Headlines");
        assertEquals(3, activity.mListview.getCount());
        assertEquals("Market Report", activity.mListview.getItemAtPosition(1));
        // formatTime gives "00:00:30" only for 30000 to 30999 ms, which is the fixture's track
        // length.
        assertEquals("00:00:30", activity.mTime.getText().toString());
        assertEquals(SdkFixture.TRACK_MILLIS, activity.mSeekBar.getMax());
        assertTrue(sdk.audioIsPlaying());
        assertEquals(R.drawable.icon_outline_play, playImage(activity));

        // the elapsed time and the seek bar follow playback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkFixture.await("the progress", () -> activity.mSeekBar.getProgress() >= 3000);
        // Any progress from 3000 to 3999 ms formats as "00:00:03".
        assertEquals("00:00:03", activity.mElapsedTime.getText().toString());

        activity.mPlayTrack.performClick();
        assertFalse(sdk.audioIsPlaying());
        assertEquals(R.drawable.icon_outline_pause, playImage(activity));
        activity.mPlayTrack.performClick();
        assertTrue(sdk.audioIsPlaying());
        assertEquals(R.drawable.icon_outline_play, playImage(activity));

        activity.mNextTrack.performClick();
        awaitTitle(activity, "Market Report");
        activity.mPrevTrack.performClick();
        awaitTitle(activity, "Morning Headlines");
        // Row position 2 is passed straight to audioPlayAtIndex, so the third track plays.
        activity.mListview.performItemClick(null, 2, 2);
        awaitTitle(activity, "Weather");

        activity.mShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MEDIA + "/audio/news-radio.m3u8"));

        // closing the screen ends its progress updates
        screen.pause().stop().destroy();
        // The loop exits after destroy's interrupt. The 5 s bound keeps a stuck thread from
        // hanging the test.
        activity.mUpdateLoop.join(5000);
        assertFalse(activity.mUpdateLoop.isAlive());
    }
}
