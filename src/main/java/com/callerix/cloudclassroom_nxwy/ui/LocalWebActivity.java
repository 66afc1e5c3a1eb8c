package com.callerix.cloudclassroom_nxwy.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.HttpUrls;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.view.WebLoader;

/**
 * Web page screen with the "name" extra as its title. It shows the "url" extra (a banner link);
 * without one it opens an exam page: the class exam centre for "class_id", or the exam of one
 * course for "course_id" and "user_course_id".
 */
public class LocalWebActivity extends BaseActivity implements View.OnClickListener {

	private WebLoader webHelper;
	private WebView webView;
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		TextView closeView = (TextView) findViewById(R.id.tv_close);
		webView = (WebView) findViewById(R.id.web_view);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

		titleView.setText(getIntent().getStringExtra("name"));
		backIcon.setOnClickListener(this);
		closeView.setOnClickListener(this);

		webHelper = new WebLoader(this, webView);
		webHelper.init();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});

		// Loaded once here, so an exam in progress is not restarted when the screen comes back.
		webView.loadUrl(pageUrl());
	}

	/**
	 * The page to open: the "url" extra as given, otherwise the exam page for the class or course
	 * named by the extras, for the signed-in user.
	 */
	private String pageUrl() {
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		String classId = getIntent().getStringExtra("class_id");
		if (!TextUtils.isEmpty(classId)) {
			return Uri.parse(HttpUrls.EXAM_URL).buildUpon()
					.appendQueryParameter("user_id", userId)
					.appendQueryParameter("class_id", classId)
					.build().toString();
		}
		// Course exam: course_id is a String extra, user_course_id an int.
		return Uri.parse(HttpUrls.COURSE_EXAM_URL).buildUpon()
				.appendQueryParameter("user_id", userId)
				.appendQueryParameter("course_id", getIntent().getStringExtra("course_id"))
				.appendQueryParameter("user_course_id",
						String.valueOf(getIntent().getIntExtra("user_course_id", 0)))
				.build().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			webHelper.goBack();
		} else if (id == R.id.tv_close) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first; with none left it closes the screen.
		webHelper.goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webHelper.destroy();
		webHelper = null;
	}
}
