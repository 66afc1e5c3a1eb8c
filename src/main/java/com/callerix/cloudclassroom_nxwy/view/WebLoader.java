package com.callerix.cloudclassroom_nxwy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a screen's WebView for the site's pages and handles its back navigation.
 */
public class WebLoader {

	private Activity activity;
	private WebView webView;

	public WebLoader(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * Turns on what the pages need (scripts, DOM storage, fitting to the screen) and keeps
	 * followed links inside this WebView instead of handing them to a browser.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Steps back in the page history; with no page to go back to, closes the screen.
	 */
	public void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
		}
	}

	/**
	 * Stops the page and frees the WebView. Called once, when the screen is destroyed.
	 */
	public void destroy() {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.destroy();
		webView = null;
	}
}
