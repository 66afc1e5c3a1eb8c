/*
 * Shows the page given in the "url" extra in a WebView, under the title from the "name" extra,
 * with the WebView setup done by WebLoader. The page is reloaded in every onStart, and the loading
 * overlay is hidden once progress reaches 100. Both the back icon and the system back key go
 * through WebLoader.goBack, while tv_edit closes the screen.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.view.WebLoader;

import java.util.ArrayList;

public class LocalCelaWebActivity extends BaseActivity implements View.OnClickListener {

	WebLoader webHelper;
	private WebView webView;
	public LinearLayout loadingLayout;
	private ArrayList<String> pageHistory = new ArrayList<String>();
	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		title = getIntent().getStringExtra("name");
		initViews();
	}

	private void initViews() {
		getIntent().getStringExtra("class_id");
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		TextView editView = (TextView) findViewById(R.id.tv_edit);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setOnClickListener(this);
		editView.setOnClickListener(this);
		titleView.setText(title);

		webView = (WebView) findViewById(R.id.mWebView);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_wv_loading);

		url = getIntent().getStringExtra("url");

		editView.setText("关闭");
		editView.setVisibility(View.VISIBLE);

		webHelper = new WebLoader(this, webView);
		webHelper.init();
		// These removals come after init, so they apply to the WebView in the state init left it.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress below 100 leaves the overlay visible, and nothing here shows it again,
				// so later navigations load without it.
				if (newProgress == 100) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate means that returning from another screen reloads
		// the url.
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			webHelper.goBack();
			break;
		case R.id.tv_edit:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed to WebLoader.goBack instead of the default finish, so the close button is
		// the direct way out.
		webHelper.goBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView through WebLoader, then drops the reference.
		webHelper.destroy();
		webHelper = null;
	}
}
