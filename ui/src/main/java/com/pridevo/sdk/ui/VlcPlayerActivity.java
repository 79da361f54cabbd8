/*
 * Shows an audio player screen that mirrors and drives the state held by a shared SDK object:
 * button and list taps call straight into the SDK, and the SDK calls back through the playback
 * event methods when a playlist loads or a track starts. Those callbacks store the title and
 * length in fields, then hop to the UI thread to refresh the labels, seek bar and selected list
 * row. A background thread started in onCreate polls the SDK once per second for elapsed time. The
 * activity registers for callbacks in onCreate and unregisters in onDestroy, which also stops the
 * polling thread.
 */
package com.pridevo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevo.sdk.IVlcPlaybackEvents;
import com.pridevo.sdk.IVlcSDK;
import com.pridevo.sdk.VlcMediaInfo;
import com.pridevo.sdk.VlcSDK;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VlcPlayerActivity extends Activity implements IVlcPlaybackEvents {

    ListView mListview;
    TextView mTrackName;
    TextView mElapsedTime;
    TextView mTime;
    SeekBar mSeekBar;

    ImageButton mNextTrack, mPrevTrack, mPlayTrack, mShare;

    private String mTitle;
    private String mPlaylistUrl;
    /**
     * Track length as reported by the SDK; updateTrackInfo uses it both as the seek bar maximum
     * and for the total-time label.
     */
    private int mLengthInMillis;

    /**
     * Static, so every instance of this screen talks to the same SDK object returned by getObj.
     */
    static IVlcSDK mSdk = VlcSDK.getObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.vlc_activity_player);
        setTitle("Audio Player");
        
        mListview = findViewById(R.id.playlistView);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // The row position is passed unchanged as the playlist index, so list order must
                // match the SDK's playlist order.
                mSdk.audioPlayAtIndex(position);
            }
        });

        mTime = findViewById(R.id.textView2);
        mElapsedTime = findViewById(R.id.TextView01);
        mTrackName = findViewById(R.id.textView1);
        mSeekBar = findViewById(R.id.seekBar1);

        mNextTrack = findViewById(R.id.ImageButton4);
        mPrevTrack = findViewById(R.id.ImageButton2);
        mPlayTrack = findViewById(R.id.ImageButton3);
        // The button toggles on the SDK's current playing state rather than on a local flag, so it
        // stays correct if playback changed elsewhere.
        mPlayTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSdk.audioIsPlaying()) {
                    mSdk.audioPause();
                    mPlayTrack
                            .setImageResource(R.drawable.icon_outline_pause);
                } else {
                    mSdk.audioPlay();
                    mPlayTrack
                            .setImageResource(R.drawable.icon_outline_play);
                }
            }
        });
        mPrevTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSdk.audioPrev();
            }
        });
        mNextTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSdk.audioNext();
            }
        });

        mShare = findViewById(R.id.ImageButton1);
        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String text = "I'm listening to Northwind's persenolised Audio. Try it out. ";
                // The playlist URL is looked up lazily here because the share button may be tapped
                // before onResume or a playlist callback has filled it in; if it is still null,
                // only the fixed text is shared.
                if (mPlaylistUrl == null) {
                    VlcMediaInfo info = mSdk.audioGetMediaInfo();
                    if (info != null) {
                        mPlaylistUrl = info.mPlaylistUrl;
                    }
                }
                if (mPlaylistUrl != null) {
                    text += mPlaylistUrl;
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Registering before the update loop starts lets playlist and track callbacks arrive while
        // the screen is still being set up.
        mSdk.audioRegisterPlaybackEvents(this);
        mUpdateLoop.start();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes cached track data on every return to the foreground, since callbacks may have
        // been missed while the activity was not visible; a null info leaves the previous values
        // in place.
        VlcMediaInfo info = mSdk.audioGetMediaInfo();
        if (info != null) {
            mLengthInMillis = info.mLengthInMillis;
            mTitle = info.mTitle;
            mPlaylistUrl = info.mPlaylistUrl;
        }
        updateTrackInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.audioUnregisterPlaybackEvents(this);
        // The update loop started in onCreate ends with the screen.
        mUpdateLoop.interrupt();
    }

    // Set once a track has started, so a loaded playlist doesn't trigger auto-play again.
    private static boolean mSingleAutoPlay = false;

    public void OnTrackStart(String title, String author, int lengthInMillis) {
        mLengthInMillis = lengthInMillis;
        mTitle = title;
        mSingleAutoPlay = true;

        // The callback may run off the UI thread, so view updates are posted, while the plain
        // fields are assigned directly first.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateTrackInfo();
                mPlayTrack.setImageResource(R.drawable.icon_outline_play);
            }
        });
    }

    public void OnPlaylistLoaded(List<String> trackNames) {
        // A null or empty list is ignored, leaving any previous adapter in place.
        if (trackNames == null || trackNames.size() == 0)
            return;

        if (mPlaylistUrl == null) {
            VlcMediaInfo info = mSdk.audioGetMediaInfo();
            if (info != null) {
                mPlaylistUrl = info.mPlaylistUrl;
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.vlc_playlist_item_view, trackNames);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mListview.setAdapter(adapter);
                updateTrackInfo();
                // Auto-play simulates a tap on the play button, so it goes through the same toggle
                // logic; because the flag is static, once any track has started in this process no
                // later playlist load auto-plays.
                if (mSdk.audioIsPlaying() == false && mSingleAutoPlay == false)
                    mPlayTrack.callOnClick();
            }
        });
    }

    protected void updateTrackInfo() {
        // Length and title are applied even when the title is null, so the labels are reset before
        // the early return.
        mSeekBar.setMax(mLengthInMillis);
        mTrackName.setText(mTitle);
        String timeTxt = formatTime(mLengthInMillis);
        mTime.setText(timeTxt);

        if (mTitle == null)
            return;

        // Finds the first row whose text exactly matches the current title; duplicate titles
        // select the earliest one, and no match leaves the selection unchanged.
        int count = mListview.getCount();
        for (int i = 0; i < count; i++) {
            String trackName = (String) mListview.getItemAtPosition(i);
            if (trackName.compareTo(mTitle) == 0) {
                final int selection = i;
                mListview.clearFocus();
                // Selection is posted so it runs after the list has processed the adapter change
                // and focus clearing done just before.
                mListview.post(new Runnable() {
                    @Override
                    public void run() {
                        mListview.requestFocusFromTouch();
                        mListview.setSelection(selection);
                        mListview.requestFocus();
                    }
                });

                break;
            }
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds; for example 3,725,000 ms
     * gives 1 hour, 62 minus 60 = 2 minutes, 3725 minus 3720 = 5 seconds, printed as 01:02:05.
     */
    private String formatTime(int timeInMillis) {
        return String
                .format(Locale.ENGLISH,
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeInMillis),
                        TimeUnit.MILLISECONDS.toMinutes(timeInMillis)
                                - TimeUnit.HOURS
                                        .toMinutes(TimeUnit.MILLISECONDS
                                                .toHours(timeInMillis)),
                        TimeUnit.MILLISECONDS.toSeconds(timeInMillis)
                                - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS
                                                .toMinutes(timeInMillis)));
    }

    // Refreshes the playback progress on the UI thread once per second.
    Thread mUpdateLoop = new Thread() {
        @Override
        public void run() {
            try {
                // The loop has no exit condition and ends only through InterruptedException; an
                // interrupt arriving outside the sleep keeps the thread's interrupt flag set, so
                // the next sleep throws at once.
                while (true) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateTrackProgress();
                        }
                    });

                    // Because the refresh is posted before sleeping, the first progress update
                    // happens immediately after the thread starts.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When playback is paused or stopped nothing is updated, so the seek bar and elapsed label
     * keep their last values.
     */
    protected void updateTrackProgress() {
        if (mSdk.audioIsPlaying()) {
            int curProgress = mSdk.audioGetProgress();
            mSeekBar.setProgress(curProgress);
            String timeTxt = formatTime(curProgress);
            mElapsedTime.setText(timeTxt);
        }
    }

}
