/*
 * Runs script with evaluateJavascript, present from API 19, which passes the script's JSON-encoded
 * result to the callback; a null callback drops it.
 */
package com.pridevo.sdk.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class VlcJavaScriptExecuterKitkat implements IVlcJavaScriptExecuter {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void execute(WebView webview, String javascriptCode,
			ValueCallback<String> callback) {
		webview.evaluateJavascript(javascriptCode, callback);
	}
}
