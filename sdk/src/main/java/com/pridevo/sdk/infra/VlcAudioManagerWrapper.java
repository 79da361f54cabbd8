/*
 * Requests and releases permanent music-stream audio focus through the system AudioManager.
 * VlcMediaController is registered as the media-button receiver only when a focus request is
 * granted. The manager and the receiver name both come from the SDK context at construction.
 */
package com.pridevo.sdk.infra;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.pridevo.sdk.VlcMediaController;
import com.pridevo.sdk.VlcSDK;

public class VlcAudioManagerWrapper implements IVlcAudioManagerService{

	private AudioManager mAudioManager;
	private ComponentName mAudioControllerRcv;
	VlcAudioManagerWrapper() {
		mAudioManager = (AudioManager) VlcSDK.getContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioControllerRcv = new ComponentName(VlcSDK.getContext(), VlcMediaController.class);
	}
	@Override
	public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {

		// Request audio focus for playback
		int result = mAudioManager.requestAudioFocus(focusChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		// The media-button receiver is registered only when focus is granted; otherwise nothing
		// changes and false is returned.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioManager.registerMediaButtonEventReceiver(mAudioControllerRcv);
			return true;
		}
		return false;

	}
	
	@Override
	public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
		// Release undoes both steps, and the receiver is unregistered even if focus was never
		// granted.
		mAudioManager.unregisterMediaButtonEventReceiver(mAudioControllerRcv);
		mAudioManager.abandonAudioFocus(focusChangeListener);
	}


}
