/*
 * Callbacks for audio playback: a track starting, with its length in milliseconds, and a playlist
 * being loaded.
 */
package com.pridevo.sdk;

import java.util.List;

public interface IVlcPlaybackEvents {
    void OnTrackStart(String title, String author, int lengthInMillis);

    void OnPlaylistLoaded(List<String> playlist);
}
