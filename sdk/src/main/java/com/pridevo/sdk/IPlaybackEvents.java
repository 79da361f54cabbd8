/*
 * Listener callbacks for a loaded playlist and for a track starting, with its duration.
 */
package com.pridevo.sdk;

import java.util.List;

public interface IPlaybackEvents {
	void OnPlaylistLoaded(List<String> playlist);
	void OnTrackStart(String path, String title, int durationSeconds);
}
