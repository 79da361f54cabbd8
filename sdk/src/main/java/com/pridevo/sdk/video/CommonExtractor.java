/*
 * Holds small regex helpers and a page fetcher. Each regex helper compiles the pattern on every
 * call and returns the requested group of the first match, or null when the input is null or
 * nothing matches. downloadPage opens an HTTP connection, through the shared static proxy when one
 * is set, and writes the response headers to the log before disconnecting. Wherever it returns,
 * its result is null, so its only output is the log.
 */
package com.pridevo.sdk.video;

import com.pridevo.sdk.infra.VlcFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonExtractor {
	/**
	 * Shared by every instance; when it is non-null, downloadPage routes its connection through
	 * it.
	 */
	static Proxy proxy = null;
	
	public String origUrl;
	public String extractedUrl;

	private final static String Tag = null;

	/**
	 * Example: pattern "id=(\\d+)" on "a?id=42&b" with group 1 gives "42", and group 0 would give
	 * "id=42".
	 */
	String getRegExMatchWithPatern(String pattern, String searchStr, int group) 
	{
		if (searchStr == null) 
		{
			return null;
		}
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(searchStr);
		String res = null;
		if (m.find(0)) 
		{
			res = m.group(group);
		}
		return res;
	}

	/**
	 * Same as the three-argument form, but the Pattern flags, combinable with |, change how the
	 * pattern compiles, e.g. CASE_INSENSITIVE.
	 */
	String getRegExMatchWithPatern(String pattern, int flags, String searchStr, int group) 
	{
		if (searchStr == null) 
		{
			return null;
		}

		Pattern p = Pattern.compile(pattern, flags);
		Matcher m = p.matcher(searchStr);
		String res = null;

		if (m.find(0)) {
			res = m.group(group);
		}

		return res;
	}

	public String downloadPage(String requestUrl) {
		if (requestUrl == null)
		{
			return null;
		}
		if (requestUrl != null) {
			URL url = null;
			try {
				url = new URL(requestUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}

			HttpURLConnection connection = null;
			try {
				if (proxy != null) {
					connection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) url
							.openConnection();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStream in = null;
			try {
				in = connection.getInputStream();
				connection.getContentType();
				connection.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
				connection.disconnect();
				return null;
			}
			Map<String, List<String>> headers = connection.getHeaderFields();
			VlcFactory.getLogger().d(Tag, "Headers:" + headers);
			int contentLen = connection.getContentLength();

			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (header.getKey() == null)
					continue;
				if (header.getKey().equalsIgnoreCase("host")) {
					VlcFactory.getLogger().d(Tag, "Host header received:"
							+ connection.getHeaderField("host"));

				}

				header.getKey().indexOf("X-Android");

				// A Content-Length header replaces the value from getContentLength, parsed with
				// Integer.valueOf.
				if (header.getKey().equalsIgnoreCase("Content-Length")) {
					contentLen = Integer.valueOf(connection
							.getHeaderField("Content-Length"));

					VlcFactory.getLogger().d(Tag, "Recevied content length:"
							+ contentLen);

				} else {
					String key = header.getKey();
					String value = connection.getHeaderField(header.getKey());
					VlcFactory.getLogger().d(Tag, "Adding response header:"+key + ":" + value);
				}
			}

			// Only the headers are read; disconnecting closes the stream too.
			connection.disconnect();
			return null;
		}
		return null;
	}

}
