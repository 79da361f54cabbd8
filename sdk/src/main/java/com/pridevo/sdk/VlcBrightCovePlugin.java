/*
 * Brightcove player component that points a video's source at the SDK's cached copy. It listens
 * for setSource events. When the plugin option is on and the source URL does not already contain
 * the proxy URL, it asks VlcSDK for a cached URL. If that URL differs from the original, it emits
 * setSource again with a new Source and cancels the original event. The MediaPlayer completion and
 * error callbacks do nothing.
 */
package com.pridevo.sdk;

import android.content.Context;
import android.media.MediaPlayer;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Source;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.infra.VlcFactory;

@ListensFor(events = {
        "setSource",
        "didSetSource"
})
@Emits(events = { "setSource" })
public class VlcBrightCovePlugin extends AbstractComponent
        implements Component, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = VlcBrightCovePlugin.class.getSimpleName();
    public VlcBrightCovePlugin(EventEmitter eventEmitter, Context context) {
        super(eventEmitter, VlcBrightCovePlugin.class);
        VlcFactory.getLogger().d(TAG, "Initializing " + TAG);
        initializeListeners();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    private void initializeListeners() {
        this.addListener("setSource", new OnSetSourceListener());
    }

    private class OnSetSourceListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            VlcFactory.getLogger().v(TAG, "OnSetSourceListener: " + event.properties);
            // The option is read on every event, so turning it on or off takes effect without
            // registering again.
            if (!VlcOptions.getBrightcovePluginEnabled()) {
                return;
            }
            if (event.properties.containsKey("source")) {
                Source srcProperties =(Source) event.properties.get("source");
                // Sources already routed through the proxy are skipped. Together with the equality
                // check below, this keeps the emitted setSource from being redirected again.
                if (!srcProperties.getUrl().contains(VlcOptions.getProxyURL())) {
                    String cache_url = VlcSDK.getObj().getCachedResourceUrl(srcProperties.getUrl());
                    if (cache_url != null) {
                        VlcFactory.getLogger().v(TAG, "OnSetSourceListener found cached URL: "+ cache_url);
                        // An unchanged URL means there is nothing to swap, so the event passes
                        // through untouched.
                        if (!cache_url.equals(srcProperties.getUrl())) {
                            Source srcProper = new Source(cache_url);
                            event.properties.put("source", srcProper);
                            // pluginName marks the emitted event as coming from this component.
                            event.properties.put("pluginName", VlcBrightCovePlugin.class.getSimpleName());
                            eventEmitter.emit("setSource", event.properties);
                            // Cancelling the original event leaves only the emitted one, which
                            // carries the cached source.
                            event.preventDefault();
                        }
                    }
                }
            }
        }
    }

}
