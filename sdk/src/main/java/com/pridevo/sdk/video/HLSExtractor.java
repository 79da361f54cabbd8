/*
 * Fetches an HLS master playlist, follows its first variant to the stream playlist, and keeps both
 * parsed as PlayList objects so they can be served back rewritten through a proxy.
 * extractHLSVideoWithUrl drives downloadPlayList, which calls downloadStreamList. The getters that
 * read masterPlayList, streamPlayList or preferedStreamURL need that chain to have returned true
 * first. baseURL is shared state that each download resets, so after a run it holds the stream
 * playlist's location, and segment and key URIs are resolved against it. downloadString also
 * stores the response Content-Type in mimeType, which each new PlayList copies.
 */
package com.pridevo.sdk.video;

import com.pridevo.sdk.core.VlcUtils;
import com.pridevo.sdk.infra.VlcFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HLSExtractor {
	private final static String Tag = HLSExtractor.class.getSimpleName();
	
	final static String HLS_CHUNK_MIME="video/mp2t";
	public URL preferedStreamURL;

	PlayList masterPlayList;
	PlayList streamPlayList;
	public String requestedUrl;
	String mimeType;
	URL baseURL;
	String playListFile;
	String playListText;

	public boolean extractHLSVideoWithUrl(String urlStr) {

		requestedUrl = urlStr;
		return downloadPlayList(urlStr);

	}

	boolean downloadPlayList(String urlStr) {

		// If trimming the request gives null, the chain stops before anything is downloaded.
		URL origUrl = VlcUtils.string2Url(urlStr);
		URL reqUrl = VlcUtils.deleteUrlLastPathComponent(origUrl);
		if (reqUrl == null)
			return false;

		baseURL = getBaseUrlFromUrl(reqUrl);

		String data = downloadString(origUrl);
		VlcFactory.getLogger().d("HLSExtractor", "File Downloaded");
		// This local shadows the field of the same name; only downloadStreamList writes the field.
		String playListText = null;
		String errorStr = null;
		if (data != null) {
			playListText = data;
		} else {
			errorStr = (errorStr != null)?errorStr : "could not download master playlist";
		}
		if (playListText != null) {
			masterPlayList = new PlayList();
			masterPlayList.parsePlayListWithContent(playListText);
			// mimeType was set by the downloadString call above, so this line has to come after
			// the download.
			masterPlayList.mimeType = mimeType;
			//TODO at this movement stream de list always selects the main list.
			String pUrl = masterPlayList.getPreferedStreamUrl();
			// A relative variant URI is joined to the master's base, and one starting with http is
			// used as it is.
			preferedStreamURL = addLastComponentToBaseUrl(baseURL, pUrl);
			VlcFactory.getLogger().d("HLSExtractor", "Stream play list:"
					+ preferedStreamURL);
			return downloadStreamList(preferedStreamURL);
		}

		return false;
	}
	public boolean downloadStreamList(URL streamUrl) {
		URL trimmedUrl = VlcUtils.deleteUrlLastPathComponent(streamUrl);
		// This replaces the master's base, so getAbsoluteMediaUrls and the proxy rewrites resolve
		// segments relative to the stream playlist.
		baseURL = getBaseUrlFromUrl(trimmedUrl);

		String data = downloadString(streamUrl);
		VlcFactory.getLogger().d("HLSExtractor", "File Downloaded");
		String errorStr = null;
		if (data != null) {
			this.playListText=data;
			// HLS playlists open with the #EXTM3U tag, so text that does not start with # is
			// refused, for example an HTML error page.
			if (playListText.startsWith("#")) {

				streamPlayList = new PlayList();
				streamPlayList.parsePlayListWithContent(playListText);
				streamPlayList.mimeType = mimeType;
				VlcFactory.getLogger().d("HLSExtractor", "Parsed stream list");
				VlcFactory.getLogger().d("HLSExtractor", "Got media URL's");
				return true;
			} else {
				errorStr = "wrong playlist format";
			}
		} else {
			if (errorStr == null)
				errorStr = "no data";
		}

		return false;

	}
	public String getModifyedMasterPlayList() {

		return masterPlayList
				.getModifyedMasterPlayListWithStreamUrl(preferedStreamURL
						.toString());

	}
	public String getMasterPlayListMime() {
		return masterPlayList.mimeType;
	}

	public String getStreamPlayListMime() {
		return streamPlayList.mimeType;
	}
	public String getModifyedMasterPlayListWithProxy(String proxyUrl) {
		String preferedStreamUrl = preferedStreamURL.toString();
		String streamWithProxy = String.format("%s?url=%s", proxyUrl, preferedStreamUrl);
		return masterPlayList
				.getModifyedMasterPlayListWithStreamUrl(streamWithProxy);

	}
	
	public String getModifiedStreamPlayListWithProxy(String proxyUrl) {

		ArrayList<MediaInfo> mediaUrls = streamPlayList.getMediaUrls();
		
		ArrayList<String> proxyMediaUrls = new ArrayList<String>();
		
		// The list is built in media order because PlayList writes the entries back into the
		// segments by position.
		for (MediaInfo media : mediaUrls) {
			//Add full url to the media request
			URL fullUrl = addLastComponentToBaseUrl(baseURL, media.url);
			
			String lastComp = VlcUtils.getLastBitFromUrl(media.url);
			String fullUrlWithProxy = String.format("%s/%s?url=%s", proxyUrl, lastComp , fullUrl);
			proxyMediaUrls.add(fullUrlWithProxy);
        }
		String res = null;
		String keyUrlStr = streamPlayList.getKeyUrl();
		// When there is a key, the two-argument rewrite also points the key URI at the proxy in
		// the same form.
		if (keyUrlStr != null) {
			String lastComp = VlcUtils.getLastBitFromUrl(keyUrlStr);
			
			String fullKeyUrl = addLastComponentToBaseUrl(baseURL, keyUrlStr
					.toString()).toString();
			String proxyKeyUrl = String.format("%s/%s?url=%s", proxyUrl, lastComp , fullKeyUrl);
			
			res = streamPlayList.getModifyedStreamPlayListWithMediaUrls(
					proxyMediaUrls, proxyKeyUrl);
		} else {
			res = streamPlayList
					.getModifyedStreamPlayListWithMediaUrls(proxyMediaUrls);
		}
		return res;

	}
	public ArrayList<String> getAbsoluteMediaUrls() {
		ArrayList<MediaInfo> mediaUrls = streamPlayList.getMediaUrls();

		ArrayList<String> res = new ArrayList<String>();

		for (MediaInfo media : mediaUrls) {
			String fullUrl = addLastComponentToBaseUrl(baseURL, media.url).toString();
			res.add(fullUrl);
		}

		return res;

	}
	
	/**
	 * Builds the same URLs as the stream rewrite, but returns them as MediaInfo so each segment
	 * keeps its name and author.
	 */
	public ArrayList<MediaInfo> getAbsoluteMediaUrlsWithProxy(String proxyUrl) {
		ArrayList<MediaInfo> mediaUrls = streamPlayList.getMediaUrls();
		
		ArrayList<MediaInfo> proxyMediaUrls = new ArrayList<MediaInfo>();
		
		for (MediaInfo media : mediaUrls) {
			//Add full url to the media request
			URL fullUrl = addLastComponentToBaseUrl(baseURL, media.url);
			
			String lastComp = VlcUtils.getLastBitFromUrl(media.url);
			String fullUrlWithProxy = String.format("%s/%s?url=%s", proxyUrl, lastComp , fullUrl);
			proxyMediaUrls.add(new MediaInfo(fullUrlWithProxy, media.name, media.author));
        }
		
		return proxyMediaUrls;
		
	}
	
	/**
	 * Returns the key URI as written in the playlist, not resolved against baseURL, and returns
	 * null when there is no key.
	 */
	public String[] getAbsoluteKeyUrls() {
		return streamPlayList.getKeyUrls();
	}


	URL getBaseUrlFromUrl(URL url) {

		URL newURL = null;
		String host = url.getHost();
		String path = url.getPath();
		int port=url.getPort();
		String scheme = url.getProtocol();
		if (port>-1) {
			String res = String.format("%s://%s:%s%s", scheme, host,String.valueOf(port), path);
			try {
				newURL = new URL(res);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		else {
			String res = String.format("%s://%s%s",scheme,host, path);
			try {
				newURL = new URL(res);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		return newURL;

	}

	URL addLastComponentToBaseUrl(URL url, String component) {
		URL ret = null;
		URL newURL=null;
		if (component.startsWith("http") || component.startsWith("https")) {
			try {
				newURL = new URL(component);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return newURL;

		}
		String urlStr = url.toString();
		if (!urlStr.endsWith("/")) {
			urlStr = String.format("%s/", urlStr);
		}
		String res = String.format("%s%s", urlStr, component);
		try {
			newURL = new URL(res);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return newURL;
	}
	/**
	 * Any failure is printed and gives null, so partial bytes are never taken for the file.
	 */
	public byte[] downloadFile(URL url) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			int redBytes = 0;
			byte[] b = new byte[1024];
			// Reads 1024-byte chunks until read returns -1 at the end of the stream; the finally
			// block disconnects on success and on failure alike.
			while ((redBytes = is.read(b)) != -1) {
				baos.write(b, 0, redBytes);
			}
			is.close();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return baos.toByteArray();

	}

	/**
	 * On a network failure, or one part way through, this returns null, which callers check.
	 */
	public String downloadString(URL url) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.connect();
			InputStream is = con.getInputStream();
			byte[] b = new byte[1024];
			int redBytes=0;
			// Side effect: stores the Content-Type for the PlayList that is built from this
			// download.
			mimeType = con.getContentType();
			while ((redBytes = is.read(b)) != -1) {
				baos.write(b, 0, redBytes);
			}
			is.close();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		String buffer = null;
		try {
			// The body is decoded as UTF-8 whatever charset the Content-Type names.
			buffer = baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return buffer;

	}
	//Convert mime type to file extension
	public static String getExtension(String mime) {
		
		// Substring checks let parameters through, so "video/mp4; codecs=avc1" still gives "mp4";
		// an unlisted type gives null.
		if (mime.contains("video/mp4")) {
			return "mp4";
		}
		else if (mime.contains("application/vnd.apple.mpegurl")) {
			return "m3u8";
		}
		else if (mime.contains(HLS_CHUNK_MIME)) {
			return "ts";
		}
		else {
			return null;
		}
	}
}
