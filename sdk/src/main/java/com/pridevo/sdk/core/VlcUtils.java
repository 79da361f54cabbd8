package com.pridevo.sdk.core;

import android.net.ParseException;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.webview.VlcWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VlcUtils {
	private static final String TAG = null;

	public static String convertDate(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(new Date(timestamp));
	}
	
	public static long convertStringToDate(String strdate, String format) {
		return 0;
	}

	public static long strDateToMillis(String strDate, String format, TimeZone timezone) {
		// Default is standard
		if (format == null) {
			format = "yyyy-MM-dd HH:mm";
		}

		VlcFactory.getLogger().d(TAG, "Parsing date:" + strDate);

		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
		// The given time zone sets how the text is read, so the same string gives different millis
		// in different zones.
		formatter.setTimeZone(timezone);
		Date date;

		try {
			date = formatter.parse(strDate);
			VlcFactory.getLogger().d(TAG, "Date parsed");
		} catch (ParseException e) {
			VlcFactory.getLogger().e(TAG, "Parse exception");
			e.printStackTrace();
			return 0;
		} catch (java.text.ParseException e) {
			e.printStackTrace();
			return 0;
		}

		long millis = date.getTime();
		VlcFactory.getLogger().d(TAG, "Millis:" + millis);

		return millis;
	}

	static String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",	Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	public static URL string2Url(String url) {
		URL encodeUrl = null;
		try {
			// Spaces are escaped first; if the URL is still malformed, the whole string is encoded
			// as UTF-8 and tried once more. Null is returned when both attempts fail.
			url = url.replace(" ", "%20");
			encodeUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			try {
				url = URLEncoder.encode(url, "UTF-8");
				try {
					encodeUrl = new URL(url);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		return encodeUrl;
	}

	
	public static URL deleteUrlLastPathComponent(URL url) {
		try {
			URI uri = new URI(url.toString());
			// For a path ending in a slash, ".." drops the last directory; otherwise "." drops the
			// file name. For example, /a/b/c.js gives /a/b/ and /a/b/ gives /a/.
			if (uri.getPath().endsWith("/")) {
				uri = uri.resolve("..");
			} else {
				uri = uri.resolve(".");
			}

			return uri.toURL();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getLastBitFromUrl(final String url) {
		String filename = url.replaceFirst(".*/([^/?]+).*", "$1");
		if (filename.indexOf("?") > -1) {
			filename = filename.substring(0, filename.indexOf("?"));
		}
		return filename;
	}

	public static String getMimeByURL(String url) {
		// Image and page types are matched by suffix, while video types are matched anywhere in
		// the string, so a query after a video name still matches. The order of the checks decides
		// which type wins.
		if (url.endsWith("jpeg") || url.endsWith("jpg")) {
			return "image/jpeg";
		} else if (url.endsWith("png")) {
			return "image/png";
		} else if (url.endsWith("gif")) {
			return "image/gif";
		} else if (url.endsWith("tiff")) {
			return "image/tiff";
		} else if (url.contains(".avi")) {
			return "video/avi";
		} else if (url.contains(".mpeg")) {
			return "video/mpeg";
		} else if (url.contains(".mp4")) {
			return "video/mp4";
		} else if (url.contains(".quicktime")) {
			return "video/quicktime";
		} else if (url.contains(".x-flv")) {
			return "video/x-flv";
		} else if (url.contains(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (url.contains("get_hls_direct.php?video_id")) {
			return "application/vnd.apple.mpegurl";
		} else if (url.endsWith("htm") || url.endsWith("html")) {
			return "text/html";
		} else if (url.endsWith("js")) {
			return "application/x-javascript";
		} else if (url.endsWith("ico")) {
			return "image/x-icon";
		} else {
			VlcFactory.getLogger().d(Tag,"url:" + url + " default mimetype");
			// Anything that is not recognised is treated as HTML.
			return "text/html";
		}
	}

	/** Generate an md5 hash of the specified string
	 */
	public static String md5Hash(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Creates the specified path in the file system
	 *
	 * @param fullPath path to create
	 */
	public static void createDirectory(String fullPath) {
		File folder = new File(fullPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public static String capitalize(String s) {
		// Null and empty input both give an empty string.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	/**
	 * Get usable space in MB of the cache directory
	 * @return usable space in MB
	 */
	public static float getUsableFreeSpaceInMB(){
		File f = new File(VlcOptions.getCacheDirName());
		// Bytes are divided by 1024 * 1024 to give megabytes; for example, 3145728 bytes gives 3.
		return (f.getUsableSpace() / (1024 * 1024));
	}
	
	/**
	 * Get the size of either a file or a whole directory
	 * @param f file or directory
	 */
	public static long getFolderSize(File f) {
	    long size = 0;
	    if (f.isDirectory()) {
	        // Sizes are summed recursively over every file below the directory.
	        for (File file : f.listFiles()) {
	            size += getFolderSize(file);
	        }
	    } else {
	        size=f.length();
	    }
	    return size;
	}
	
	private static String Tag = "Utils";
	
	/**
	 * Injects our VlcWebViewClient into the ad's webview after a short delay
	 */
	public static void monitorAdView(final Object adRoot){
		// The handler is bound to the calling thread's looper, so this must be called on a thread
		// that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				findWebView(adRoot);
			}
		}, 1000);
	}
	private static void findWebView(Object view) {
		String className = view.getClass().getName();
		// Interstitial roots are not views, so the ad view is reached through a fixed chain of
		// fields: the first declared field, then mContext, then mAdView. Other roots whose class
		// name contains AdView are searched directly.
		if(className.contains("InterstitialAd")) {
			Field[] fields = view.getClass().getDeclaredFields();
			// Only the first declared field is tried; a class with no declared fields is skipped.
			if (fields.length > 0) {
				Field field = fields[0];
				field.setAccessible(true);
				Object innerObject = null;
				try {
					innerObject = field.get(view);
					field = innerObject.getClass().getDeclaredField("mContext");
					field.setAccessible(true);
					Object contextObject = field.get(innerObject);
					field = contextObject.getClass().getDeclaredField("mAdView");
					field.setAccessible(true);
					Object adView = field.get(contextObject);
					findAdWebView(adView);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

			}

		}else if (className.contains("AdView")){
			findAdWebView(view);
		}
	}

	private static void findAdWebView(Object composit) {

		Log.i(Tag, "Found view start " + composit);

    	/* Check if the object is a webview or a view group.
       Search down, until you find an object with class, webview,
		 */
		if( composit instanceof  WebView){
			Log.i(Tag, "Found webview " + composit);
			WebView wv = (WebView)composit;
			//In order to find out where the webview has been stored you have to know what the WebView is
			//implementing, because it is that implementing object you want to get a a handle to.

			final String contentsClient = "mCallbackProxy";
			final String contextClient = "mContentsClientAdapter";

			String fixupClassName = contentsClient;
			// Above API level 18 the provider keeps its client adapter under a different field
			// name, so the field looked up depends on the running SDK level.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				fixupClassName = contextClient;
			}

			try {
				// The provider behind a WebView is reached by reflection; any missing method or
				// field ends the attempt with a printed stack trace and the view is left
				// unchanged.
				Method prov = WebView.class
						.getDeclaredMethod("getWebViewProvider");
				Log.i(Tag, "Found webview " + prov);
				Object wprov = prov.invoke(wv);
				Class cl = wprov.getClass();
				Log.i(Tag, "Found webview " + cl);
				Field mCallback = cl.getDeclaredField(fixupClassName);
				mCallback.setAccessible(true);

				Object proxy = mCallback.get(wprov);
				Log.i(Tag, "Found webview " + proxy);
				cl = proxy.getClass();
				Field mWebViewClient = cl.getDeclaredField("mWebViewClient");
				mWebViewClient.setAccessible(true);
				Object webViewClient = mWebViewClient.get(proxy);
				Log.i(Tag, "Found webview " + webViewClient);
				// Wrapping only when the current client is not already ours keeps repeated scans
				// from nesting one wrapper inside another.
				if (!(webViewClient instanceof VlcWebViewClient)) {
					VlcWebViewClient vlcClient = new VlcWebViewClient();
					// The existing client becomes the delegate, so the ad's own handling stays in
					// place behind the wrapper.
					vlcClient.setDelegate((WebViewClient) webViewClient);
					wv.setWebViewClient(vlcClient);
					Log.i(Tag, "Found webview sucess");
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			return;
		}else if(composit instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)composit;
			for(int x=0; x<vg.getChildCount(); x++){
				View child = vg.getChildAt(x);
				findAdWebView(child);
			}
		}
	}
}
