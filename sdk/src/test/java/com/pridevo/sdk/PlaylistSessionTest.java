package com.pridevo.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** With the item sync off, the playlist sync logs in again after a lost session. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSessionTest {

    @Test
    public void theAudioSyncLogsInAgainAfterALostSession() throws Exception {
        // Started ahead of the SDK so the catalog change is in place for the first sync.
        SdkServer server = SdkFixture.server();
        // statistics only: no item sync, whose init would log in again too
        server.catalog().addProperty("bypass_mode", 2);
        SdkFixture.start();
        PlaybackRecorder recorder = new PlaybackRecorder();
        VlcSDK.getObj().audioRegisterPlaybackEvents(recorder);
        SdkFixture.await("the playlist", () -> recorder.playlist.equals(AudioTest.NEWS));
        // Logins so far, so that only a login after the expiry satisfies the wait.
        int logins = server.logins().size();

        server.expireSessions();

        SdkFixture.await("a new login", () -> server.logins().size() > logins);
    }
}
