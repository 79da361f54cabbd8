/*
 * Media-button receiver that turns headset and remote key presses into calls on the SDK's media
 * player. extractIntentData handles each ACTION_MEDIA_BUTTON intent when the key is released.
 * Play/pause toggles based on isPlaying, while pause, play, next and previous each call the
 * matching player method. The method always returns false, and ProcessData does nothing.
 */
package com.pridevo.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pridevo.sdk.infra.IVlcMediaPlayer;
import com.pridevo.sdk.infra.VlcBroadcastReceiver;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;

public class VlcMediaController extends VlcBroadcastReceiver {

    public VlcMediaController() {
        // Registers for ACTION_MEDIA_BUTTON with the SDK context and runs on the General thread
        // pool.
        super(VlcSDK.getContext(), Intent.ACTION_MEDIA_BUTTON, VlcThreadPoolInfo.General);
    }

    @Override
    protected boolean extractIntentData(Context context, Intent intent) {

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Only ACTION_UP is acted on, so one press and release gives one command rather than two.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            IVlcMediaPlayer player = VlcFactory.getMediaPlayerNoCreate();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause toggles: a playing track is paused, and any other state resumes.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.resume();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.resume();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    player.nextTrack();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    player.prevTrack();
                default:
                    break;
            }
        }

        return false; // always
    }

    @Override
    protected void ProcessData() {
        return; // nothing to do ..
    }
}
