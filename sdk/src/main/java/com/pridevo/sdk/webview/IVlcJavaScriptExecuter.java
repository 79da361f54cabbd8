/*
 * Runs JavaScript in a WebView; implementations decide whether the callback ever receives a
 * result.
 */
package com.pridevo.sdk.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public interface IVlcJavaScriptExecuter {

	public abstract void execute(WebView webview, String javascriptCode,
			ValueCallback<String> callback);

}
