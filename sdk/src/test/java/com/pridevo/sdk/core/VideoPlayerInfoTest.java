package com.pridevo.sdk.core;

import static org.junit.Assert.assertEquals;

import android.webkit.WebResourceResponse;

import com.pridevo.sdk.SdkFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A known video player's script is fetched once and served as it came. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerInfoTest {

    @Test
    public void thePlayersScriptKeepsItsLines() throws Exception {
        SdkFixture.server();
        VlcVideoPlayerInfo players = VlcVideoPlayerInfo.getInstance();
        // The entry's extension, vlcutils.js, is what the requested path below ends with.
        players.parsePlayersInfo("{\"video_players\":[{\"name\":\"utils\",\"extension\":\"vlcutils.js\","
                + "\"regex\":\"x\",\"replace_str\":\"y\"}]}");

        WebResourceResponse script = players.getPlayerInfo(SdkFixture.MEDIA + "/js/vlcutils.js");

        // The expected file is in the content folder beside the catalog named by
        // test.server.catalog, the folder SdkServer serves for every path outside /api/.
        File served = new File(new File(System.getProperty("test.server.catalog")).getParentFile(),
                "content/js/vlcutils.js");
        // Both sides are decoded as UTF-8 and compared whole, so a changed or lost line ending
        // fails.
        assertEquals(new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8),
                new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
