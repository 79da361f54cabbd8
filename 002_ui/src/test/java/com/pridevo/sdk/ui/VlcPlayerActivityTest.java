package com.pridevo.sdk.ui;

import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VlcPlayerActivityTest {

    @Test
    public void activityFindsItsViews() {
        VlcPlayerActivity activity = Robolectric.buildActivity(VlcPlayerActivity.class).setup().get();

        assertTrue(activity.mListview instanceof ListView);
        assertTrue(activity.mTrackName instanceof TextView);
        assertTrue(activity.mTime instanceof TextView);
        assertTrue(activity.mElapsedTime instanceof TextView);
        assertTrue(activity.mSeekBar instanceof SeekBar);
        assertTrue(activity.mShare instanceof ImageButton);
        assertTrue(activity.mPrevTrack instanceof ImageButton);
        assertTrue(activity.mPlayTrack instanceof ImageButton);
        assertTrue(activity.mNextTrack instanceof ImageButton);
    }
}
