package com.pridevo.sdk.video;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of an application/x-www-form-urlencoded text, such as a video info page or one entry
 * of a stream map. Values are kept as they were encoded: getParameter gives them so,
 * getQueryParameter decoded.
 */
public class QueryString {
	private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

	/**
	 * @param text the encoded parameters
	 * @param isUrl true when the text is a whole URL whose parameters follow its '?'
	 */
	public QueryString(String text, boolean isUrl) {
		if (text == null) {
			return;
		}
		if (isUrl) {
			int queryStart = text.indexOf('?');
			text = (queryStart < 0) ? "" : text.substring(queryStart + 1);
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			// The first occurrence of a name wins.
			if (!mParameters.containsKey(name)) {
				mParameters.put(name, value);
			}
		}
	}

	/** The value as encoded in the text, or null when the parameter is absent. */
	public String getParameter(String name) {
		return mParameters.get(name);
	}

	/** The decoded value, or null when the parameter is absent. */
	public String getQueryParameter(String name) {
		String value = mParameters.get(name);
		return (value == null) ? null : decode(value);
	}

	/** Sets a parameter from its decoded value. */
	public void setParameter(String name, String value) {
		try {
			mParameters.put(name, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
