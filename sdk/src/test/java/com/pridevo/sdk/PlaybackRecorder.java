package com.pridevo.sdk;

import java.util.ArrayList;
import java.util.List;

/** An app's playback receiver: keeps the tracks started and the last playlist loaded. */
public class PlaybackRecorder implements IVlcPlaybackEvents {
    /**
     * The lists change only under the recorder's lock, since the SDK may call back from another
     * thread.
     */
    public final List<String> started = new ArrayList<String>();
    public final List<Integer> lengths = new ArrayList<Integer>();
    public List<String> playlist = new ArrayList<String>();

    @Override
    public synchronized void OnTrackStart(String title, String author, int lengthInMillis) {
        started.add(title);
        lengths.add(lengthInMillis);
    }

    @Override
    public synchronized void OnPlaylistLoaded(List<String> tracks) {
        // A copy, replaced whole, so later changes to the SDK's list do not show here.
        playlist = new ArrayList<String>(tracks);
    }

    public synchronized String lastStarted() {
        // Null when no track has started yet.
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    /** Runs the action, then waits until it has started the given track. */
    public void awaitStart(Runnable action, String title) throws InterruptedException {
        int before;
        synchronized (this) {
            // The count is taken before the action so that an earlier start of the same title does
            // not end the wait.
            before = started.size();
        }
        action.run();
        SdkFixture.await(title + " started", () -> {
            synchronized (this) {
                return started.size() > before && title.equals(lastStarted());
            }
        });
    }
}
