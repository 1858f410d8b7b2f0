// Stand-in for Cordova, the web runtime (see README).
package org.apache.cordova;

import android.app.Activity;
import android.webkit.WebView;

public class CordovaActivity extends Activity {
	public String launchUrl = "file:///android_asset/www/index.html";

	public void loadUrl(String url) {
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(url);
	}
}
