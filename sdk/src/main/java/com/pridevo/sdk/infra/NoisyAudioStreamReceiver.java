/*
 * Pauses the media player when Android reports audio becoming noisy, such as when headphones are
 * unplugged. The receiver registers itself on construction and accepts every such intent. The
 * pause runs on the general thread pool.
 */
package com.pridevo.sdk.infra;

import android.content.Context;
import android.content.Intent;

import com.pridevo.sdk.VlcSDK;

public class NoisyAudioStreamReceiver extends VlcBroadcastReceiver {

	public NoisyAudioStreamReceiver() {
		super(VlcSDK.getContext(), android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY,
				VlcThreadPoolInfo.General);
	}

	@Override
	protected boolean extractIntentData(Context context, Intent intent) {
		return true;
	}

	@Override
	protected void ProcessData() {
		VlcFactory.getMediaPlayer().pause();
	}

}
