/*
 * Lists the recommended subjects of one category and opens a course list for the subject tapped.
 * onCreate derives a per-category cache file path, then either downloads the server reply into
 * that file or, when offline, goes straight to reading it. Every route ends in loadSubjects, which
 * parses the file and gives the subjects to the adapter, so a failed download falls back to
 * whatever an earlier one left in the file.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_nxwy.bean.RecommendSubjectBean;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendSubjectActivity extends BaseActivity{
	private SubjectListAdapter subjectAdapter;
	private ListView listView;
	private List<Subject> subjects = new ArrayList<Subject>();
	private String jsonPath;
	private String categoryId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_subject);
		String name = getIntent().getStringExtra("name");
		categoryId = getIntent().getStringExtra("category_id");
		// For category id 12 this is the user JSON dir plus /12_recommend_subject_more.json; a
		// missing extra yields a null_ prefix.
		jsonPath = MyApplication.getUserJsonDir() + "/" + categoryId + "_recommend_subject_more.json";
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_back);
		tvTitle.setText(name);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.listView);
		// The adapter starts with the empty list; loadSubjects later swaps in the parsed one.
		subjectAdapter = new SubjectListAdapter(activity,subjects);
		listView.setAdapter(subjectAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,long arg3) {
				Subject subject = (Subject) subjectAdapter.getItem(arg2);
				Intent intent = new Intent(activity,CourseListActivity.class);
				// CourseListActivity gets type 8 and the subject id; the title passed is a fixed
				// string.
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subject.getId());
				intent.putExtra("name", "课程列表");
				activity.startActivity(intent);
			}
		});

		// The loading dialog is shown only on the download path, but loadSubjects dismisses it on
		// both paths.
		if(httpUtils.isNetworkAvailable()){
			loadingDialog.show();
			downloadSubjects();
		}else{
			loadSubjects(jsonPath);
		}
	}

	public void downloadSubjects(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("category_id", categoryId);
		params.addBodyParameter("user_id", userId);
		// The reply body is written to jsonPath, and both callbacks read that same file, whether
		// the download succeeded or failed.
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://edu.training.example/tm/device/recommend!subject.do",jsonPath, params,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loadSubjects(jsonPath);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				loadSubjects(jsonPath);
			}
		});
	}

	/**
	 * An empty, missing or unreadable file, a status other than 1 or a reply without its category
	 * leaves the current subjects unchanged; the adapter is still refreshed with them.
	 */
	public void loadSubjects(String jsonPath){
		RecommendSubjectBean recommendSubject;
		// Dismissed first so the dialog closes even when nothing usable is parsed.
		loadingDialog.dismiss();
		String json = FileUtils.readFile(jsonPath);
		if(json != null && !TextUtils.isEmpty(json)){
			try {
				recommendSubject = new Gson().fromJson(json, RecommendSubjectBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				recommendSubject = null;
			}
			if(recommendSubject != null && recommendSubject.getStatus() == 1 && recommendSubject.getCategory() != null){
				// The field now refers to the reply's own list, which the adapter receives below.
				subjects = recommendSubject.getCategory().getSubject();
			}
		}
		subjectAdapter.setSubjects(subjects);
	}
}
