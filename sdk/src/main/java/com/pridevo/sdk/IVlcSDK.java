/*
 * Public surface of the SDK. It covers licensed startup, lookups of cached resources, whitelist,
 * tag and log settings, control of a playlist-based audio player, and motion detection that
 * reports to a registered receiver.
 */
package com.pridevo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.List;

public interface IVlcSDK {
    public void start(Context cntx, String license);  /* start VlcSDK. This required before using all other functionality of SDK*/

    public void start(Context cntx, String license, String locale);  /* start VlcSDK with optional locale */

    public WebViewClient setDelegate(WebViewClient client);

    public void setDelegateAd(Object delegate);

    public String getCachedResourceUrl(String url);

    /**
     * Same lookup as getCachedResourceUrl, for java.net.URL values.
     */
    public URL getCachedResourceUrlUrl(URL url);

    /**
     * Returns the resource for the given URL as a Bitmap.
     */
    public Bitmap getCachedResourceData(String url);

    public void setLocale(String locale); /*overide default device locale */

    public void setTag(String tag);

    public void setLogLevel(int loglevel);

    /**
     * Each entry pairs a match kind with its pattern, for example a prefix with the start of a URL
     * or a regex with an expression.
     */
    public void setWhiteList(List<Pair<EVlcWlType, String>> lst);

    public void setPrefixWhiteList(List<String> prefixes); /* lst of prefixes to be whitelisted */

    public void audioPlay();

    public void audioPrev();

    public void audioNext();

    public void audioPause();

    /**
     * The position is given in milliseconds.
     */
    public void audioSetProgress(int ms);

    /**
     * Starts the playlist entry at the given index.
     */
    public void audioPlayAtIndex(int pos);

    public VlcMediaInfo audioGetMediaInfo();

    public int audioGetProgress();

    public boolean audioIsPlaying();

    /**
     * Pair each registration with audioUnregisterPlaybackEvents for the same receiver.
     */
    public boolean audioRegisterPlaybackEvents(IVlcPlaybackEvents rec);

    public void audioUnregisterPlaybackEvents(IVlcPlaybackEvents rec);

    public void audioReleasePlayer();

    public void startAudio();

    public void motionStartDetection(IVlcMotionEvents receiver);

    public void motionStopDetection(IVlcMotionEvents receiver);


}
