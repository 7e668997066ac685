/*
 * Shows, in a WebView, the document whose address arrives in the AppConstants.URL extra by loading
 * a hosted document viewer page with that address as its encoded url parameter, while the header
 * displays the TO extra. onCreate sets up the web settings and the client before openUrl loads the
 * page. The client keeps every followed link inside the same WebView and shows the loadprogress
 * view while a page loads.
 */
package com.velvavik.dmt;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;

public class ExternalWebActivity extends ParentActivity {
	String http = "http://";
	String www = "www.";
	WebView contentView;
	String url = "";
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_web);
		
		findViewById(R.id.menuViewButton).setVisibility(View.INVISIBLE);
		
		CommonFont.setfont(context, findViewById(R.id.container));

		contentView = (WebView) findViewById(R.id.fullscreen_content);
		TextView headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getIntent().getStringExtra(AppConstants.TO));
		// Scripts and plugins are enabled and file access is disabled, and the wide viewport with
		// overview mode fits the page to the screen.
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.getSettings().setPluginState(WebSettings.PluginState.ON);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setPluginsEnabled(true);
		contentView.getSettings().setAllowFileAccess(false);
		contentView.getSettings().setBuiltInZoomControls(true);
		// This fixed mobile user-agent string is sent with every request from this view.
		contentView
				.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 4.0; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		url = getIntent().getStringExtra(AppConstants.URL);

		contentView.setWebViewClient(new MyWebViewClient());
		openUrl();
	}

	/**
	 * Loads the address saved from the intent, so it must run after onCreate has set url.
	 */
	public void openUrl() {
		openUrl(url);
	}

	public void openUrl(String pageUrl) {

		// pageUrl is URL-encoded, so its own query string stays part of the document address.
		contentView.loadUrl("https://docs.google.com/gview?embedded=true&url="
				+ Uri.encode(pageUrl));
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Loading the link here and returning true keeps navigation inside this WebView instead of
		 * handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The progress indicator stays visible from page start until onPageFinished hides it.
			findViewById(R.id.loadprogress).setVisibility(View.VISIBLE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			findViewById(R.id.loadprogress).setVisibility(View.GONE);

		}

	}
}
