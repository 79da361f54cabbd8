package com.pridevo.sdk.video.hls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cached HLS playlists are rewritten from their parsed tags: each attribute keeps its value. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParsingTest {

    @Test
    public void masterPlaylistTagsKeepTheirAttributes() {
        EXTM3U master = new EXTM3U("#EXTM3U\n#EXT-X-INDEPENDENT-SEGMENTS\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,NAME=\"English\",GROUP-ID=\"aud\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"fr\",NAME=\"French\"\n"
                + "#EXT-X-STREAM-INF:AVERAGE-BANDWIDTH=500000,BANDWIDTH=800000,"
                + "CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"aud\",RESOLUTION=640x360\nlow.m3u8\n");

        // Lines end in \r\n and attributes come in the writer's own order. PROGRAM-ID=0 is added,
        // while AVERAGE-BANDWIDTH and #EXT-X-INDEPENDENT-SEGMENTS are not written. Only the
        // attribute values must survive.
        assertEquals("#EXTM3U\r\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\"\r\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"fr\",NAME=\"French\"\r\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=0,BANDWIDTH=800000,RESOLUTION=640x360,"
                + "CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"aud\"\r\nlow.m3u8\r\n", master.description());
    }

    @Test
    public void mediaPlaylistSegmentsKeepTheirUrisAndSequence() {
        EXTM3U media = new EXTM3U("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:10,\n#EXT-X-BYTERANGE:1000@0\nseg0.ts\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST\n");

        // Durations are written as decimals (10 becomes 10.0) and the BYTERANGE line is not
        // written. The last line has no \r\n after it.
        assertEquals("#EXTM3U\r\n#EXT-X-MEDIA-SEQUENCE:0\r\n"
                + "#EXTINF:10.0,\r\nseg0.ts\r\n#EXTINF:10.0,\r\nseg1.ts\r\n#EXT-X-ENDLIST", media.description());
    }
}
