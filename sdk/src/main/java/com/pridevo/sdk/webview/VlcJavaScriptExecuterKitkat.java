package com.pridevo.sdk.webview;

import android.annotation.TargetApi;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class VlcJavaScriptExecuterKitkat implements IVlcJavaScriptExecuter {

	@TargetApi(19)
	@Override
	public void execute(WebView webview, String javascriptCode,
			ValueCallback<String> callback) {
		webview.evaluateJavascript(javascriptCode, callback);
	}
}
