/*
 * Hands out the SDK's infrastructure services. Calendars and HTTP connections are built fresh on
 * each call. The executor, download manager, logger, connectivity service, audio manager and
 * motion detection are each created on first request and then cached in a static field. Only the
 * media player accessors lock, on a shared object, and the player is created only while the
 * audio-plus option is on. releaseMediaPlayer releases and clears the player, so a later
 * getMediaPlayer can build a new one.
 */
package com.pridevo.sdk.infra;

import com.pridevo.sdk.core.VlcOptions;

/**
 * This factory for creating different object
 *
 */
public class VlcFactory {

    /**
     * This will return the calendar object.
     */
    public static IVlcCalendar createCalendar() {

        // A new calendar on every call; none is cached.
        return new VlcCalendar();
    }

    public static IVlcExecuterService getExecuterService() {

        // The first call creates the service, and every later call returns that same instance, so
        // all pools live in one place.
        if (mExecuterService == null) {
            mExecuterService = new VlcExecuterService();
        }
        return mExecuterService;
    }

    /**
     * Creates the Http Connection object
     * @return
     */
    public static IVlcHttpConnection createHttpConnection() {

        // Each caller gets its own connection, because one connection holds the state of a single
        // request.
        return new VlcHttpConnection();
    }

    public static IVlcHttpConnection createProxyBypassHttpConnection() {

        // Connections from here open with Proxy.NO_PROXY and go straight to the host, ignoring any
        // system proxy.
        return new VlcHttpConnection(/*mProxyBypass*/true);
    }

    public static IVlcDownloadService getDownloadService() {

        if (mDownloadManager == null) {
            mDownloadManager = new VlcDownloadManager();
        }
        return mDownloadManager;
    }

    public static IVlcLog getLogger() {

        if (mLogWrapper == null) {
            mLogWrapper = new VlcLogWrapper();
        }
        return mLogWrapper;
    }

    /**
     * returns the device status
     * @return
     */
    public static IVlcConnectivityService getConnectivityService() {

        if (mDeviceStatus == null) {
            mDeviceStatus = new VlcDeviceStatus();
        }
        return mDeviceStatus;
    }

    /**
     * Get the media player singleton
     * @return
     */
    public static  IVlcMediaPlayer getMediaPlayer() {

        VlcMediaPlayer mediaPlayer;
        // Checking the option, creating the player and reading it happen under one lock, so they
        // cannot interleave with releaseMediaPlayer. Null is returned while audio-plus is off and
        // no player exists.
        synchronized(mSyncObj) {

            // if audio ad/md feature are enabled then only create media player object.
            if (VlcOptions.getAudioPlusActive() && mMediaPlayer == null) {

                mMediaPlayer = new VlcMediaPlayer();
            }
            mediaPlayer = mMediaPlayer;
        }
        return mediaPlayer;
    }

    /**
     * Returns the current player, or null, without creating one and without taking the lock.
     */
    public static  IVlcMediaPlayer getMediaPlayerNoCreate() {
        return mMediaPlayer;
    }

    /**
     * release media player object
     */
    public static void releaseMediaPlayer() {

        synchronized(mSyncObj) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            // Clearing the field lets the next getMediaPlayer create a fresh player if audio-plus
            // is still on.
            mMediaPlayer = null;
        }
    }

    public static  IVlcAudioManagerService getAudioManagerService() {

        if (mAudioManager == null) {
            mAudioManager = new VlcAudioManagerWrapper();
        }
        return mAudioManager;
    }

    public static  IVlcMotionDetection getMotionDetection() {

        if (mMotionDetection == null) {
            mMotionDetection = new VlcMotionDetection();
        }
        return mMotionDetection;
    }

    // members
    private static VlcExecuterService mExecuterService;
    private static VlcDownloadManager mDownloadManager;
    private static VlcLogWrapper mLogWrapper;
    private static VlcDeviceStatus mDeviceStatus;
    private static VlcMediaPlayer mMediaPlayer;

    // synchronization object
    private static Object mSyncObj = new Object();

    private static VlcAudioManagerWrapper mAudioManager;
    private static VlcMotionDetection mMotionDetection;

}
