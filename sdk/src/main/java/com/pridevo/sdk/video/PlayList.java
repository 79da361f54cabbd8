/*
 * Wraps one parsed HLS playlist, master or stream, as an EXTM3U and gives out its variant, segment
 * and key URIs. Each rewrite method reparses master.description() into a fresh EXTM3U and changes
 * that copy, so master is left as it was and each rewrite starts from the original.
 * preferedStreamId links the two variant methods: getPreferedStreamUrl sets it to 0, and the
 * master rewrite picks the same entry.
 */
package com.pridevo.sdk.video;

import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.video.hls.EXTINF;
import com.pridevo.sdk.video.hls.EXTM3U;
import com.pridevo.sdk.video.hls.EXTXKEY;
import com.pridevo.sdk.video.hls.EXTXSTREAMINF;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
	private final static String Tag = PlayList.class.getSimpleName();
	
	String filePath;
	String mimeType;

	EXTM3U master;
	int preferedStreamId;
	String[] lines;
	
	

	void parsePlayListWithContent(String content) {

		try {
			// A NumberFormatException is logged and swallowed, which leaves master as it was (null
			// on a first parse); lines is still filled.
			master = new EXTM3U(content);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			VlcFactory.getLogger().w("PlayList", "Error parsing playlist:"+content);
			
		}

		lines = content.split("\n");
	}

	String getPreferedStreamUrl() {
		preferedStreamId = 0;

		EXTXSTREAMINF stream = master.variantPlaylists.get(preferedStreamId);
		return stream.variantPlaylistURI;

	}

	ArrayList<MediaInfo> getMediaUrls() {

		ArrayList<MediaInfo> res = new ArrayList<MediaInfo>();
		for (EXTINF inf : master.media) {
			// The EXTINF title is used as the segment URL here, and the rewrites below replace
			// that same field.
			res.add(new MediaInfo(inf.title, inf.name, inf.author));
		}
		return res;
	}

	ArrayList<String> getMediaNames() {
		ArrayList<String> res = new ArrayList<String>();
		for (EXTINF inf : master.media) {
			res.add(inf.name);
		}
		return res;
	}

	String getKeyUrl() {
		EXTXKEY key = master.key;
		if (key != null) {
			return key.URI;
		}
		return null;
	}

	String[] getKeyUrls() {
		EXTXKEY key = master.key;
		if (key != null) {
			return new String[] { key.URI };
		}
		if (master.variantPlaylists != null
				&& master.variantPlaylists.size() > 0) {

			return null;
		}
		return null;
	}

	void setKeyUrl(String newKey) {
		master.key.URI = newKey;
	}

	String getModifyedMasterPlayListWithStreamUrl(String streamUrl) {
		EXTM3U tempM3u = new EXTM3U(master.description());
		// The copy's variant list is cut to the one preferred entry, which now points at
		// streamUrl.
		EXTXSTREAMINF inf = tempM3u.variantPlaylists.get(preferedStreamId);
		inf.variantPlaylistURI = streamUrl;

		// Keep only the preferred stream
		List<EXTXSTREAMINF> newList = new ArrayList<EXTXSTREAMINF>();
		newList.add(inf);
		tempM3u.variantPlaylists = newList;
		return tempM3u.description();

	}

	String getModifyedStreamPlayListWithMediaUrls(
			ArrayList<String> proxyMediaUrls) {

		EXTM3U tempM3u = new EXTM3U(master.description());
		int count = 0;
		// proxyMediaUrls is read by position, so it needs one entry per segment, in playlist
		// order.
		for (EXTINF inf : tempM3u.media) {
            inf.title = proxyMediaUrls.get(count);
            count++;
		}
		return tempM3u.description();
	}

	String getModifyedStreamPlayListWithMediaUrls(
			ArrayList<String> proxyMediaUrls, String keyUrl) {

		EXTM3U tempM3u = new EXTM3U(master.description());
		int count = 0;
		for (EXTINF inf : tempM3u.media) {
            inf.title = proxyMediaUrls.get(count);
            count++;
		}
		// The copy must carry a key here; HLSExtractor calls this form only after getKeyUrl has
		// found one.
		if (keyUrl != null)
			tempM3u.key.URI = keyUrl;

		return tempM3u.description();
	}

	public boolean isLiveStream() {

		// Without an end marker the server may still add segments, so the playlist counts as live.
		if (master.endMarker == null)
			return true;

		return false;
	}

}
