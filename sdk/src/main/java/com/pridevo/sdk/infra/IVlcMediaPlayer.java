/*
 * Controls playlist playback through play, pause, resume, stop, track changes and seeking, and
 * offers state queries, media info and playback-event listener registration.
 */
package com.pridevo.sdk.infra;

import com.pridevo.sdk.IVlcPlaybackEvents;
import com.pridevo.sdk.VlcMediaInfo;

public interface IVlcMediaPlayer {

  void play();

  void pause();

  void resume();

  void stop();

  void prevTrack();

  void nextTrack();

  void seek(int newPosition);

  int getProgress();

  void release();

  void reset();

  boolean isPlaying();

  boolean isPaused();

  void playTrack(int position);

  void refreshPlaylist();

  VlcMediaInfo getMediaInfo();

  boolean registerPlaybackEvents(IVlcPlaybackEvents receiver);

  void unregisterPlaybackEvents(IVlcPlaybackEvents receiver);

}
