/*
 * Playback control contract: callers register or unregister event listeners, then play, pause,
 * resume, switch tracks, set or read progress, read media info and release the player.
 */
package com.pridevo.sdk;

public interface IVlcMediaPlayerSDK {
	boolean registerPlaybackEvents(IPlaybackEvents events);
	void unregisterPlaybackEvents(IPlaybackEvents events);
	void play();
	void prevTrack();
	void nextTrack();
	boolean isPlaying();
	void pause();
	void resume();
	
	void setProgress(int value);
	int getProgress();
	VlcMediaInfo getMediaInfo();
	
	void playPlaylistItem(int Index);
	void releaseAudioPlayer();

	void enableAudio(boolean enable);
}
