/*
 * Shows the subjects of one category, identified by the intent's user_id and category_id. When
 * online it posts both to the category-child endpoint and writes the reply to a file named after
 * the category. It then parses that file on success and on failure alike. Offline, it parses the
 * file left by an earlier download. Tapping a subject opens CourseListActivity for that subject.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ImageView backButton;
	private TextView titleView;
	/**
	 * intentUserId comes from the intent's user_id extra, not from BaseActivity's userId.
	 */
	private String intentUserId, categoryId;
	/**
	 * The link's own file, set from its category in onCreate. It serves both as the download target
	 * and as the offline copy parseSubjects reads.
	 */
	private String microJsonPath;
	private SubjectListAdapter adapter;
	private ArrayList<Subject> subjects;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro);
		
		intentUserId = getIntent().getStringExtra("user_id");
		title = getIntent().getStringExtra("title");
		categoryId = getIntent().getStringExtra("category_id");
		// One file per category: category_id "7" gives micro_7.json in the user JSON directory.
		microJsonPath = MyApplication.getUserJsonDir() + "/micro_" + categoryId + ".json";
		
		initViews();
		
		subjects = new ArrayList<Subject>();
		
		adapter = new SubjectListAdapter(this, subjects);
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter, which holds the list last passed to setSubjects.
				Subject subject = (Subject) adapter.getItem(position);
				Intent intent = new Intent(activity, CourseListActivity.class);
				// Type 8 with subject_id asks CourseListActivity for one subject's courses.
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subject.getId());
				intent.putExtra("name", "课程列表");
				activity.startActivity(intent);
			}
		});
		// When offline, the list comes from the link's last downloaded file.
		if (httpUtils.isNetworkAvailable()) {
			// The dialog is shown only on this path; parseSubjects dismisses it, and both download
			// callbacks call parseSubjects.
			loadingDialog.show();
			downloadSubjects();
		} else {
			parseSubjects(microJsonPath);
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.iv_back);
		listView = (ListView) findViewById(R.id.listView);
		backButton.setOnClickListener(this);
		titleView.setText(title);
	}

	/**
	 * 活动及微课列表下载
	 */
	public void downloadSubjects() {
		RequestParams params = new RequestParams();

		params.addBodyParameter("user_id", intentUserId);
		params.addBodyParameter("category_id", categoryId);
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/category!categoryChild.do", microJsonPath, params, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				parseSubjects(microJsonPath);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure, the link's file already on disk is parsed, so its earlier list can
				// still appear.
				parseSubjects(microJsonPath);
			}
		});

	}

	/**
	 * Parsing subjects
	 * @param filename 
	 */
	public void parseSubjects(String filename) {
		// Dismisses the loading dialog first, so it closes even when parsing fails. status and
		// subject are required keys; if either is missing or the text is not a JSON object, the
		// JSONException is logged and the list is left as it was.
		loadingDialog.dismiss();
		String data = FileUtils.readFile(filename);
		ArrayList<Subject> list = new ArrayList<Subject>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				JSONArray array = jsonObject.getJSONArray("subject");
				for (int i = 0; i < array.length(); i++) {
					Subject subject = new Subject();
					JSONObject object = array.getJSONObject(i);
					// optInt and optString give 0 and "" for missing keys, so one incomplete
					// subject does not stop the rest.
					subject.setId(object.optInt("id"));
					subject.setName(object.optString("name"));
					subject.setCreate_time(object.optString("create_time"));
					subject.setTotal_period(object.optInt("total_period"));
					subject.setType(object.optInt("type"));
					subject.setLogo1(object.optString("logo1"));
					subject.setLogo2(object.optString("logo2"));
					subject.setCourse_count(object.optInt("course_count"));
					list.add(subject);
				}
				// The adapter's list is replaced only when status is 1.
				adapter.setSubjects(list);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			this.finish();
		}
	}

}
