/*
 * onCreate reads the address, title and share flag from the intent once. The address and title
 * stay in fields because the share button needs both later. WebLoader owns the WebView: init runs
 * before the first load, goBack serves both the back icon and the system back key, and destroy
 * runs when the screen is destroyed.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.view.WebLoader;

/**
 * Reading page: shows the "read_url" extra in a WebView under the "title" extra. With "isShare"
 * true the title bar offers sharing the page's address.
 */
public class MiniReadActivity extends BaseActivity implements View.OnClickListener {

	private WebLoader webHelper;
	private String readUrl;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_read);

		readUrl = getIntent().getStringExtra("read_url");
		title = getIntent().getStringExtra("title");
		boolean isShare = getIntent().getBooleanExtra("isShare", false);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		TextView shareView = (TextView) findViewById(R.id.tv_share);
		WebView webView = (WebView) findViewById(R.id.web_view);

		titleView.setText(title);
		backIcon.setOnClickListener(this);
		shareView.setVisibility(isShare ? View.VISIBLE : View.GONE);
		shareView.setOnClickListener(this);

		webHelper = new WebLoader(this, webView);
		webHelper.init();
		webView.loadUrl(readUrl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			webHelper.goBack();
		} else if (id == R.id.tv_share) {
			// Hands the title and address to whichever app the user picks.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			// The text is the title, a space, then the address; for the title "第一课" it starts with
			// "第一课 ".
			send.putExtra(Intent.EXTRA_TEXT, title + " " + readUrl);
			// createChooser lists the apps every time, even when the user has set a default for
			// text/plain.
			startActivity(Intent.createChooser(send, "分享"));
		}
	}

	@Override
	public void onBackPressed() {
		// Routed the same way as the back icon, so the key and the icon behave alike.
		webHelper.goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after destroy keeps the activity from holding the finished loader.
		webHelper.destroy();
		webHelper = null;
	}
}
