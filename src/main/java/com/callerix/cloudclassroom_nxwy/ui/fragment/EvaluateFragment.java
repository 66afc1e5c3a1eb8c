/*
 * Shows a course's comment list and posts new comments, both through POST requests built from ids
 * the host page holds. onAttach keeps the host; onCreateView builds the rating bar, editor and
 * list and starts the first load. The send button runs onSendClicked, which validates and calls
 * sendComment; a successful post resets the form and calls loadComments again. The loading dialog
 * is shown in onSendClicked and dismissed in sendComment's callbacks, so those two steps must stay
 * paired.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callerix.cloudclassroom_nxwy.HttpUrls;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CommentAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Comment;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluate tab inside the course detail page: the course's comments, newest as the server orders
 * them, and a form to rate the course (whole stars) and comment on it. Posting needs the course
 * joined and a network; a posted comment reloads the list.
 *
 * comment!list.do answers {"status":1,"comment":[{"realname","create_time","comment","score",
 * "avatar"}]}; comment!send.do answers {"status":1,"message":...}.
 */
public class EvaluateFragment extends BaseFragment {

	/**
	 * Supplies the course, course id, user course id, course type and assign id; they are read
	 * from the host at each request rather than copied here.
	 */
	private CourseDetailOneActivity courseActivity;
	private RatingBar scoreBar;// 评分
	private EditText commentEditor;// 评价内容
	private CommentAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only works when hosted by CourseDetailOneActivity.
		courseActivity = (CourseDetailOneActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
		scoreBar = (RatingBar) view.findViewById(R.id.rb_score);
		commentEditor = (EditText) view.findViewById(R.id.et_comment);
		view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClicked();
			}
		});
		ListView commentList = (ListView) view.findViewById(R.id.lv_comment);
		commentList.setEmptyView(view.findViewById(R.id.tv_empty));
		// The adapter starts empty, so the empty view shows until a status-1 reply fills it.
		adapter = new CommentAdapter(activity, new ArrayList<Comment>());
		commentList.setAdapter(adapter);

		// Without a network the list stays empty and only a toast shows; nothing here retries the
		// load later.
		if (networkUtils.isNetworkAvailable()) {
			loadComments();
		} else {
			AlertUtils.showBottomToast(activity, R.string.network_not_available);
		}
		return view;
	}

	/**
	 * 获取评价列表. Only a status-1 reply replaces the list; anything else keeps it.
	 */
	private void loadComments() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		networkUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrls.COMMENT_LIST_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// A status-1 reply without a comment array sets an empty list, which clears
					// any comments shown before.
					if (object.optInt("status") == 1) {
						JSONArray array = object.optJSONArray("comment");
						List<Comment> comments = new ArrayList<Comment>();
						if (array != null) {
							comments = new Gson().fromJson(array.toString(), new TypeToken<List<Comment>>() {
							}.getType());
						}
						adapter.setComments(comments);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AlertUtils.showBottomToast(activity, R.string.network_not_available);
			}
		});
	}

	/**
	 * 发表评价
	 */
	private void sendComment(int score, String comment) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		params.addBodyParameter("user_course_id", courseActivity.userCourseId + "");
		// The score is the whole number of stars taken from the rating bar in onSendClicked.
		params.addBodyParameter("score", score + "");
		params.addBodyParameter("comment", comment);
		networkUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrls.COMMENT_SEND_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed first in both callbacks, because onSendClicked showed the dialog just
				// before calling this method.
				loadingDialog.dismiss();
				JSONObject object = null;
				try {
					object = new JSONObject(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Object stays null when the body could not be parsed, which is reported as a
				// failed comment.
				if (object == null) {
					AlertUtils.showToastText(activity, "评价失败", Toast.LENGTH_SHORT);
					return;
				}
				String message = object.optString("message");
				if (object.optInt("status") == 1) {
					AlertUtils.showToastText(activity, TextUtils.isEmpty(message) ? "评价成功" : message, Toast.LENGTH_SHORT);
					commentEditor.setText("");
					// The form is reset only on success, so after a failure the user's text and
					// stars stay for another try.
					scoreBar.setRating(0);
					// Reloads to show the new comment; loadComments does not check the network
					// again itself.
					loadComments();
				} else {
					AlertUtils.showToastText(activity, TextUtils.isEmpty(message) ? "评价失败" : message, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				AlertUtils.showBottomToast(activity, R.string.network_not_available);
			}
		});
	}

	/**
	 * 发表按钮: checks that the course is joined, the network is up, a score is given and the
	 * comment is not empty, then posts it.
	 */
	private void onSendClicked() {
		Course course = courseActivity.course;
		// 加入课程后才能评价; a class course (courseType 2) always counts as joined, as on the page.
		boolean joined = courseActivity.courseType == 2
				|| courseDb.hasUserCourse(course.getId(), courseActivity.userCourseId, courseActivity.assignId);
		if (!joined) {
			AlertUtils.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			return;
		}
		if (!networkUtils.isNetworkAvailable()) {
			AlertUtils.showBottomToast(activity, R.string.network_not_available);
			return;
		}
		// The cast truncates: a rating of 3.5 gives 3, and 0.5 gives 0, which is refused below as
		// no score.
		int score = (int) scoreBar.getRating();
		// Trimmed, so a comment of only spaces counts as empty.
		String comment = commentEditor.getText().toString().trim();
		if (score < 1) {
			AlertUtils.showToastText(activity, "请先评分", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(comment)) {
			AlertUtils.showToastText(activity, "请输入评价内容", Toast.LENGTH_SHORT);
		} else {
			loadingDialog.show();
			sendComment(score, comment);
		}
	}
}
