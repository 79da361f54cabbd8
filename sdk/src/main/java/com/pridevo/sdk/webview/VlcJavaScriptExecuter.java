/*
 * Runs script by loading a javascript: URL, which yields no result, so the callback is ignored.
 */
package com.pridevo.sdk.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class VlcJavaScriptExecuter implements IVlcJavaScriptExecuter {

	@Override
	public void execute(WebView webview, String javascriptCode,
			ValueCallback<String> callback) {
		webview.loadUrl("javascript:" + javascriptCode);
	}

}
