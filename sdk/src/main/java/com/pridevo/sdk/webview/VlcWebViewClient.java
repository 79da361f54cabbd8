/*
 * Wraps an optional delegate WebViewClient, passing most callbacks on to it while adding resource
 * caching, stats reporting and script injection. Each intercepted request is checked with
 * UrlFilter: a valid URL with a cached resource is answered from VlcResourceDownloader and
 * reported on a thread pool, otherwise a page-load report may be queued before the delegate or
 * base class answers. When a page finishes, the client clears the WebView cache, registers a
 * JavaScript bridge once and injects utility code plus scripts from the current site in
 * VlcOptions. Script results are parsed into URL, title and label for VlcPageStats.
 */
package com.pridevo.sdk.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcPageStats;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.core.VlcUtils;
import com.pridevo.sdk.data.CacheItem;
import com.pridevo.sdk.httpd.VlcHTTPD;
import com.pridevo.sdk.infra.UrlFilter;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcRunnable;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;
import com.pridevo.sdk.network.SiteItem;
import com.pridevo.sdk.video.YouTubeExtractor;

import fi.iki.elonen.NanoHTTPD;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public class VlcWebViewClient extends WebViewClient  {
	private static final String TAG = "VlcWebViewClient";
	private WebViewClient mEnclosingClient;			// delegate that receives forwarded callbacks

	/**
	 * Chosen once per process by the static block: on KitKat and later the evaluating executer, so
	 * callbacks fire; before that the URL-loading one, so no script result ever reaches
	 * VlcPageStats.
	 */
	private static IVlcJavaScriptExecuter scriptExec;

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			scriptExec = new VlcJavaScriptExecuterKitkat();
		} else {
			scriptExec = new VlcJavaScriptExecuter();
		}
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		VlcFactory.getLogger().d(TAG, "httpdWeb override Request raw url:" + url);
		// URLs starting with "vlc-" skip the delegate and go to the base implementation, which
		// returns false and lets the WebView load them itself.
		if (mEnclosingClient != null && !url.startsWith("vlc-")){
			return mEnclosingClient.shouldOverrideUrlLoading(view, url);
		}else{
			return super.shouldOverrideUrlLoading(view, url);
		}
    }
	
	/**
	 * Last WebView seen by interception or page finish; playVideoFullScreen does nothing while it
	 * is null.
	 */
	private WebView webView;

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		webView = view;
		// validUrl gates the cache lookup; sendPageload is checked separately and only reached
		// when nothing was served from cache.
		UrlFilter.UrlFilterResult urlRes = UrlFilter.check(url);
		if (urlRes.validUrl) {
			VlcFactory.getLogger().d(TAG, "intercept Request url:" + url);
			
			WebResourceResponse response = VlcResourceDownloader.getInstance().cachedResourceForUrl(url);
			// A cache hit returns at once, so neither the page-load report nor the delegate runs;
			// the cached data is wrapped in the NanoHTTPD response type that
			// VlcHTTPD.reportResourceStats takes.
			if (response != null) {
				NanoHTTPD.Response simulatedProxyResponse = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, response.getMimeType(), response.getData());
				String encoding = response.getEncoding();
				simulatedProxyResponse.addHeader("Encoding", encoding);
				// The start time is taken at interception, not when the pooled task later runs.
				VlcHttpsReportResourceRunnable runnable = new VlcHttpsReportResourceRunnable(url, System.currentTimeMillis(), simulatedProxyResponse);
				VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
				return response;
			}
		}
		if (urlRes.sendPageload) {
			VlcHttpsReportResourceRunnable runnable = new VlcHttpsReportResourceRunnable(url, System.currentTimeMillis());
			VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
		}
		// The delegate, when set, decides every request not answered from cache.
		if (mEnclosingClient != null){
			return mEnclosingClient.shouldInterceptRequest(view, url);	
		}else{
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Carries one URL, its interception time and optionally a response onto the General pool,
	 * where it hands them to VlcHTTPD.reportResourceStats.
	 */
	static class VlcHttpsReportResourceRunnable extends VlcRunnable {

		private String mURL;
		private NanoHTTPD.Response mResponse;
		private long mStartTime;

		public VlcHttpsReportResourceRunnable(String URL, long startTime) {
			super(VlcThreadPoolInfo.General);
			mURL = URL;
			mStartTime = startTime;
		}
		/**
		 * Used on a cache hit, so the run method reports the cached response as given.
		 */
		public VlcHttpsReportResourceRunnable(String URL, long startTime, NanoHTTPD.Response simulatedProxyResponse) {
			this(URL, startTime);
			mResponse = simulatedProxyResponse;
		}


		// Report stats for resources intercepted in the webview
		@Override
		protected void vlcRunnable_run() throws Exception {
			// On the page-load path there is no response yet, so one with status OK, an empty body
			// and a MIME type guessed from the raw URL is built.
			if (mResponse == null) {


				String urlDecoded = null;
				try {
					// Decoding only gates the placeholder; a malformed percent escape throws
					// IllegalArgumentException, which is not caught here and ends the run before
					// reporting.
					urlDecoded = URLDecoder.decode(mURL, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (urlDecoded != null) {
					String mimeType = VlcUtils.getMimeByURL(mURL);
					mResponse = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, mimeType, "");
					mResponse.addHeader("Content-Length", "1234");
				}

			}
			// mResponse is still null here only if UTF-8 decoding threw
			// UnsupportedEncodingException.
			VlcHTTPD.reportResourceStats(mURL, mStartTime, mResponse);
		}
		
	}
	
    @Override
    public void onLoadResource(WebView view, String url) {
		// Like most overrides below, the delegate is told first and the base class still runs
		// afterwards.
		if (mEnclosingClient != null){
			mEnclosingClient.onLoadResource(view, url);
		}
        super.onLoadResource(view, url);        
    }
    
	// Per client, so each client's WebView gets the interface.
	boolean jsInterfaceAdded = false;
	/**
	 * The flag is never cleared, so a second WebView using this client gets no bridge; an added
	 * interface becomes visible to page script from the next page load.
	 */
	void addJSInterface(WebView webview) {
		if (!jsInterfaceAdded) {
			JavaScriptInterface jsInterface = new JavaScriptInterface();
			webview.addJavascriptInterface(jsInterface, "JSInterface");
			jsInterfaceAdded = true;
		}
	}



	/**
	 * Visible to page script as the global JSInterface; its methods run on a WebView background
	 * thread, and only video_started does more than log.
	 */
	public class JavaScriptInterface {

		@JavascriptInterface
		public void video_started(String videoAddress) {
			VlcFactory.getLogger().d(TAG, "Started Video");

			// Launches playback with the context of the last WebView this client saw, not
			// necessarily the calling one.
			playVideoFullScreen(videoAddress);
		}

		@JavascriptInterface
		public void video_ended(String videoAddress) {
			VlcFactory.getLogger().d(TAG, "ended Video");
		}
		
		@JavascriptInterface
		public void yt_video_started(String videoAddress) {
			VlcFactory.getLogger().d(TAG, "Started Youtube Video");
		}

		@JavascriptInterface
		public void yt_video_ended(String videoAddress) {
			VlcFactory.getLogger().d(TAG, "ended Youtube Video " + videoAddress);
		}
		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (mEnclosingClient != null){
    	mEnclosingClient.onPageStarted(view, url, favicon);	
		}
    	super.onPageStarted(view, url, favicon);    	
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public void onPageFinished(WebView view, String url) {
		if (mEnclosingClient != null){
    	mEnclosingClient.onPageFinished(view, url);	
		}
    	// The delegate hears of the finished page before the cache is cleared and script is
    	// injected.
    	webView = view;
    	super.onPageFinished(view, url);
    	VlcFactory.getLogger().d(TAG, "*** Page Loaded");
        // Passing true also removes disk files, and the WebView cache is shared by every WebView
        // in the application.
        view.clearCache(true);
    	addJSInterface(view);
        // The bridge is registered before injection, yet page script only reaches it after a later
        // load.
        injectCustomJS(view);
    }
        
	/**
	 * Runs the utility code for every page, then stops unless a current site exists; the port
	 * update, properties, per-mime code and label scripts follow in that order, and their
	 * callbacks run later and independently.
	 */
	void injectCustomJS(WebView view) {
		// Get Code for multiple VSDK tasks
		String jsUtils = VlcOptions.getJSUtilityCode();
		scriptExec.execute(view, jsUtils, null);
		
		/*** per site code ***/
		SiteItem defaultSite = VlcOptions.getCurrentSite();
		if (defaultSite == null) { return; }

		// Update VSDK's Proxy Server Port 
		String updateProxyPortStr = String.format(Locale.US, "if (typeof vlcPort !== 'undefined') { vlcPort = %d; }",
				VlcOptions.getProxyPort());
		scriptExec.execute(view, updateProxyPortStr, null);
		// Get url and title of page
		if (defaultSite.properties_code != null) {
			scriptExec.execute(view, defaultSite.properties_code, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					// jsUrlTitle returns two nulls when parsing fails, and those nulls are still
					// passed to setUrlTitle.
					String[] extractedInfo = jsUrlTitle(s);
					VlcPageStats.getInstance().setUrlTitle(extractedInfo[0], extractedInfo[1]);
					VlcFactory.getLogger().d(TAG, "Javascript result properties:" + s);
				}
			});
		}
		
		/* inject code for cached urls **/
		int watermark = (VlcOptions.getAddWatermark()) ? 1 : 0;
		if (defaultSite.specificCodeFormat != null ) {
			for (SiteItem.SpecificCodeParam params : defaultSite.specificCodeFormat) {
				List<CacheItem> itemsToMod = VlcResourceDownloader.getInstance().getByLikeMimeAndLikeUrl(params.mime,
						params.phrase);
				String jsListOfUrls = arrayToJSStringArray(itemsToMod);
				// The URL list fills fn's first argument and the 0/1 watermark flag its second,
				// e.g. two cached items give "'a','b'" then 1; fn specifiers that cannot take a
				// String then an int make String.format throw.
				String jsFormatCodeStr = String.format(params.fn, jsListOfUrls, watermark);
				String jsFormatCodeWithSemiColon = jsFormatCodeStr + ";";
				scriptExec.execute(view, jsFormatCodeWithSemiColon, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						VlcFactory.getLogger().d(TAG, "ModifyVidLinks Javascript result html5:" + s);
					}

				});
			}
		}

		// Get Label for url
		if (defaultSite.label_code != null) {
			scriptExec.execute(view, defaultSite.label_code, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					// A null label from a short or empty result still goes to both sendWebPixel
					// and setLabel.
					String extractedLabel = jsArrayToLabel(s);
					VlcPageStats.getInstance().sendWebPixel(extractedLabel);
					VlcPageStats.getInstance().setLabel(extractedLabel);
					VlcFactory.getLogger().d(TAG, "Javascript result label:" + s);

        		}
        	});
        }
         		
	}
	


	/**
	 * Uses the pattern "%yout%" and rewrites reqUrl on the returned items themselves to the
	 * YouTube id when one is extracted, giving e.g. "['id1','id2']".
	 */
	String getYTVideos2JSArray() {
		String ytUrls = "%yout%";

		List<CacheItem> returnItems = VlcResourceDownloader.getInstance()
				.getByLikeMimeAndLikeUrl("video/mp4", ytUrls);
		for (CacheItem item : returnItems) {
			/* replace the url with its YouTube id when one is found */
			String testId = YouTubeExtractor._extractId(item.reqUrl);
			if (testId != null) {
				item.reqUrl = testId;
			}
		}
		String list = arrayToJSStringArray(returnItems);
		return "[" + list + "]";
	}

	/**
	 * Gives single-quoted, escaped strings joined by commas with no brackets: URLs a and b'c give
	 * 'a','b\'c'; an empty list gives ""; a null reqUrl becomes 'null'.
	 */
	String arrayToJSStringArray(List<CacheItem> items) {
		String resStr = "";

		boolean firstIt = true;
		for (CacheItem nxt : items) {
			if (firstIt) {
				firstIt = false;
			} else {
				resStr += ",";
			}
			resStr += String.format("'%s'", escapeJSString(String.valueOf(nxt.reqUrl)));
		}
		return resStr;
	}	

	private static String escapeJSString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
						sb.append(String.format(Locale.US, "\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Input is the JSON text from evaluateJavascript; under five characters ("[]", "null") gives
	 * null. Otherwise "[\"Sports\",\"News\"]" is stripped to Sports,News and Sports returned; text
	 * of only commas splits into no parts and also gives null.
	 */
	private String jsArrayToLabel(String arrItem) {
		String label = null;
		if (arrItem != null) {
			int len = arrItem.length();
			if (len > 4) {
				// Remove brackets, backslashes and quotes
				arrItem = arrItem.replace("[", "");
				arrItem = arrItem.replace("]", "");
				arrItem = arrItem.replace("\\", "");

				String trimStr = arrItem.replace("\"", "");
				String[] sepStrs = trimStr.split(",");
				if (sepStrs.length > 0) {
					label = sepStrs[0];
				}
			}
		}
		return label;
	}

	private String[] jsUrlTitle(String jsStr) {
		String[] answer = new String[2];
		if (jsStr != null) {
			// Remove braces, backslashes and quotes
			try {
				jsStr = jsStr.replace("{", "");
				jsStr = jsStr.replace("}", "");
				jsStr = jsStr.replace("\\", "");

				String trimStr = jsStr.replace("\"", "");

				if (!trimStr.contains("about:")) {
					int idxOfFirstComma = trimStr.indexOf(',');
					if (idxOfFirstComma != -1) {
						answer[0] = trimStr.substring("url:".length(), idxOfFirstComma);
						answer[1] = trimStr.substring(idxOfFirstComma + 1 + "title:".length());
					}
				}
			} catch (Throwable th) {
				VlcFactory.getLogger().w(TAG, "jsUrlTitle" + th.getMessage());
			}
		}
		return answer;
	}
	

	
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (mEnclosingClient != null){
			mEnclosingClient.onReceivedError(view, errorCode, description, failingUrl);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	};

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		if (mEnclosingClient != null){
			// Unlike the methods that fall through, this override skips the base class once a
			// delegate exists.
			mEnclosingClient.onFormResubmission(view, dontResend, resend);
			// the delegate sends one of the two messages; the base class would send dontResend too
			return;
		}
		super.onFormResubmission(view, dontResend, resend);
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		if (mEnclosingClient != null){
			mEnclosingClient.doUpdateVisitedHistory(view, url, isReload);
		}
		super.doUpdateVisitedHistory(view, url, isReload);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		if (mEnclosingClient != null){
			mEnclosingClient.onReceivedSslError(view, handler, error);
		}
		super.onReceivedSslError(view, handler, error);
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		if (mEnclosingClient != null){
			mEnclosingClient.onReceivedHttpAuthRequest(view, handler, host, realm);
			// the delegate answers the handler; the base class would cancel it
			return;
		}
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		if (mEnclosingClient != null){
			// The delegate's answer replaces the base class answer instead of being combined with
			// it.
			return mEnclosingClient.shouldOverrideKeyEvent(view, event);
		}else{
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if (mEnclosingClient != null){
			mEnclosingClient.onUnhandledKeyEvent(view, event);
			// the delegate's answer stands; the base class would dispatch the key a second time
			return;
		}
		super.onUnhandledKeyEvent(view, event);
	}
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (mEnclosingClient != null){
			mEnclosingClient.onScaleChanged(view, oldScale, newScale);
		}
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm,
			String account, String args) {
		if (mEnclosingClient != null){
			mEnclosingClient.onReceivedLoginRequest(view, realm, account, args);
		}
		super.onReceivedLoginRequest(view, realm, account, args);
	}
	
	private void playVideoFullScreen(String url){
			if(webView != null){
				Intent video_view = new Intent(Intent.ACTION_VIEW);
				video_view.setDataAndType(Uri.parse(url), "video/*");
				webView.getContext().startActivity(video_view);
			}
	}

	/**
	 * May be called at any time; passing null restores base-class behaviour for every callback,
	 * and a delegate set late only sees callbacks that come after.
	 */
	public void setDelegate(WebViewClient client) {
		mEnclosingClient = client;
	}

}
