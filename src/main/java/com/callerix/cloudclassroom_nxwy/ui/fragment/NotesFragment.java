/*
 * Provides a per-course note editor that lives inside CourseDetailOneActivity. onAttach copies the
 * host's state, including two video heights. initView sizes the note area to the gap between those
 * heights, loads the saved note into the editor and, after a delay, reports the layout height back
 * to the host. The save button posts the editor text, but only when the user has joined the course
 * and a network is available. The server's reply must be exactly "1" for the save to count as a
 * success.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

@TargetApi(3)
@SuppressLint("NewApi")
public class NotesFragment extends BaseFragment implements View.OnClickListener {
	private TextView saveButton;// 保存按钮
	private EditText noteEditor;// 编辑区域
	private RelativeLayout noteLayout;// 编辑区域布局
	private LinearLayout scrollLayout;

	/**
	 * The cast in onAttach means the fragment can only attach to a CourseDetailOneActivity; any
	 * other host throws ClassCastException.
	 */
	private CourseDetailOneActivity courseActivity;
	private int coursewareType;
	/**
	 * Read once at attach time; the note area's height is the difference between the two heights.
	 */
	private int videoMaxHeight;
	private int videoMinHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// After super.onAttach, getActivity returns the activity being attached.
		courseActivity = (CourseDetailOneActivity) getActivity();
		coursewareType = courseActivity.coursewareType;
		videoMaxHeight = courseActivity.videoMaxHeight;
		videoMinHeight = courseActivity.videoMinHeight;

		// onCreateView inflates with this inflater rather than the one passed to it.
		layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = layoutInflater.inflate(R.layout.fragment_note, null);
		initView(v);
		return v;
	}

	private void initView(View view) {

		saveButton = (TextView) view.findViewById(R.id.tv_save);
		saveButton.setOnClickListener(this);
		noteEditor = (EditText) view.findViewById(R.id.et_advise);

		noteLayout = (RelativeLayout) view.findViewById(R.id.rl_note);
		scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);
		MyApplication.getScreenHeight();
		int screenWidth = MyApplication.getScreenWidth();
		// The area takes the full screen width; for example, a max of 600 and a min of 200 give a
		// height of 400.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, videoMaxHeight - videoMinHeight);

		noteLayout.setLayoutParams(lp);

		// The dialog is shown before loadNote, and both of its callbacks dismiss it.
		if (networkUtils.isNetworkAvailable()) {
			loadingDialog.show();
			loadNote();
		} else {
			AlertUtils.showBottomToast(activity, R.string.network_not_available);
		}

		// 延迟取得布局高度并通知页面刷新标签区域
		scrollLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 300 ms delay gives the layout time to be measured; the height goes to the
				// host as tab 3's size.
				int height = scrollLayout.getHeight();
				courseActivity.refreshTabLayout(3, height);
			}
		}, 300);

		// 在编辑框内滑动时不让父布局拦截触摸事件
		noteEditor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the touch for the EditText itself to handle, such as
				// moving the cursor.
				return false;
			}
		});

	}

	// 获取笔记内容
	private void loadNote() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// The note belongs to this user and the host's courseIdText.
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		networkUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/course_note.do", params, new RequestCallBack<String>() {
			private String response;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				response = responseInfo.result;
				// The raw response body becomes the editor text without any parsing.
				noteEditor.setText(response);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				// On failure the editor is cleared, so no earlier text stays in it.
				response = "";
				noteEditor.setText(response);
			}

		});
	}

	private void saveNote(String noteContent) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		params.addBodyParameter("note", noteContent);

		networkUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/course_note!save.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				// Only a body of exactly "1" counts as saved; any other body shows the save-error
				// toast.
				if (responseInfo.result.equals("1")) {
					AlertUtils.showToast(activity, R.string.note_save_ok, Toast.LENGTH_SHORT);
				} else {
					AlertUtils.showToast(activity, R.string.note_save_err, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				AlertUtils.showBottomToast(activity, R.string.network_not_available);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// The course, userCourseId and assignId all come from the host and together decide
			// membership in courseDb.
			Course course = courseActivity.course;
			// 加入课程后才能保存笔记
			if (courseDb.hasUserCourse(course.getId(), courseActivity.userCourseId, courseActivity.assignId)) {
				if (networkUtils.isNetworkAvailable()) {
					String note = noteEditor.getText().toString();
					// The dialog is shown here, and saveNote's callbacks dismiss it.
					loadingDialog.show();
					saveNote(note);
				} else {
					AlertUtils.showBottomToast(activity, R.string.network_not_available);
				}
			} else {
				AlertUtils.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			}
			break;

		default:
			break;

		}

	}

}
