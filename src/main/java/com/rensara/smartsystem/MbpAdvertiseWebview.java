/*
 * Activity whose whole content is a WebView that loads the "url" extra of its intent; recreating
 * the activity loads the page again.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MbpAdvertiseWebview extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
