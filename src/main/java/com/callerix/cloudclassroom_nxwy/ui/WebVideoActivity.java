package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.HttpUrls;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.view.WebLoader;

/**
 * Plays a web-video lesson (courseware type 5): the lesson's own page, course folder plus sco_url
 * on the course host, in a WebView. Extras: "scrom" (Scorm) and "course" (Course) in a Bundle,
 * "user_course_id". Opening counts one learn, and every second the screen is in the foreground
 * adds one second of study time to the lesson's sync record.
 */
public class WebVideoActivity extends BaseActivity implements View.OnClickListener {

	private WebLoader webLoader;
	private WebView webView;
	private LinearLayout loadingLayout;
	private Scorm scorm;
	private Course course;
	private int userCourseId;

	private final Handler handler = new Handler();
	private final Runnable sessionTick = new Runnable() {
		@Override
		public void run() {
			// Adds one to the stored unsent seconds, which a sync may have sent and cleared meanwhile.
			dbHelper.addScormSessionSecond(scorm.getCourse_sco_id(), userCourseId, scorm.getCourse_id());
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		course = (Course) getIntent().getSerializableExtra("course");
		userCourseId = getIntent().getIntExtra("user_course_id", -1);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		TextView closeView = (TextView) findViewById(R.id.tv_edit);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		titleView.setText(scorm.getSco_name());
		closeView.setText("关闭");
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
		backIcon.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.mWebView);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_wv_loading);
		webLoader = new WebLoader(this, webView);
		webLoader.init();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
		// Loaded once here, not in onStart, so coming back does not restart the video.
		webView.loadUrl(HttpUrls.HTTPCOURSE + course.getCourse_no() + "/" + scorm.getSco_url());

		dbHelper.recordLearnTimes(scorm, userCourseId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		handler.postDelayed(sessionTick, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the page's media, and the study time with it.
		webView.onPause();
		handler.removeCallbacks(sessionTick);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			webLoader.goBack();
		} else if (v.getId() == R.id.tv_edit) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		webLoader.goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webLoader.destroy();
		webLoader = null;
	}
}
