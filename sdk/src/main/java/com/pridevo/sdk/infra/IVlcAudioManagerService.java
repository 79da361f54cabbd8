/*
 * Gains and releases audio focus for a listener; the request returns whether focus was granted.
 */
package com.pridevo.sdk.infra;

import android.media.AudioManager;

public interface IVlcAudioManagerService {
	boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener);

	void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener);
}
