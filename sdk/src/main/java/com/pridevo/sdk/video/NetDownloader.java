package com.pridevo.sdk.video;

import com.pridevo.sdk.infra.VlcFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads text pages over HTTP with a given user agent and, on request, the prepared headers.
 */
public class NetDownloader {
	private static final String Tag = "NetDownloader";
	private static final int TIMEOUT_MILLIS = 10000;

	private final String mUserAgent;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public NetDownloader(String userAgent) {
		mUserAgent = userAgent;
	}

	/** Headers that the YouTube pages are fetched with: English pages, any text. */
	public void prepareYTHeaders() {
		mHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mHeaders.put("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		mHeaders.put("Accept-Language", "en-us,en;q=0.5");
	}

	/** The page's text without following redirects, or null on failure. */
	public String downloadString(URL url, boolean withHeaders) {
		return download(url, withHeaders, false);
	}

	/** The text of the page that the URL finally redirects to, or null on failure. */
	public String downloadStringRedirect(URL url, boolean withHeaders) {
		return download(url, withHeaders, true);
	}

	private String download(URL url, boolean withHeaders, boolean followRedirects) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(followRedirects);
			con.setConnectTimeout(TIMEOUT_MILLIS);
			con.setReadTimeout(TIMEOUT_MILLIS);
			con.setRequestProperty("User-Agent", mUserAgent);
			if (withHeaders) {
				for (Map.Entry<String, String> header : mHeaders.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = con.getResponseCode();
			if (code < 200 || code >= 300) {
				VlcFactory.getLogger().w(Tag, "HTTP " + code + " for " + url);
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Throwable t) {
			VlcFactory.getLogger().w(Tag, "Download failed " + url + ": " + t);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
