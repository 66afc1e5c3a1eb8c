package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.LocalWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的考试 tab: the user's exams, one row each with its name and time span. Online, the list is
 * downloaded to exam.json and then read from that file; offline, the file of the last download is
 * read.
 * Reply: {"status":1,"exam":[{"exam_name":"..","start_time":"..","end_time":"..","class_id":..}]}.
 * A tapped row opens its class's exam centre.
 */
public class MyTestFragment extends BaseFragment {

	private static final String KEY_NAME = "name";
	private static final String KEY_TIME = "time";
	private static final String KEY_CLASS = "class_id";

	private View rootView;
	private ListView listView;
	private List<Map<String, String>> exams = new ArrayList<Map<String, String>>();
	private SimpleAdapter examAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_test, null);
		listView = (ListView) rootView.findViewById(R.id.lv_exam);
		listView.setEmptyView(rootView.findViewById(R.id.tv_empty));
		examAdapter = new SimpleAdapter(getActivity(), exams, R.layout.item_exam,
				new String[]{KEY_NAME, KEY_TIME}, new int[]{R.id.tv_exam_name, R.id.tv_exam_time});
		listView.setAdapter(examAdapter);
		// An exam opens as the class records open one: the class's exam centre page.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), LocalWebActivity.class);
				intent.putExtra("name", "考试中心");
				intent.putExtra("class_id", exams.get(position).get(KEY_CLASS));
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		String filePath = MyApplication.getUserJsonDir() + "/exam.json";
		if (networkUtils.isNetworkAvailable()) {
			loadExams(filePath);
		} else {
			showExams(filePath);
		}
	}

	/**
	 * Downloads the exam list; a failed download falls back to the file of the last one.
	 */
	private void loadExams(final String filePath) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		loadingDialog.show();
		networkUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://learning.example/tm/device/exam_user!getExamList.do", filePath, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						showExams(filePath);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						loadingDialog.dismiss();
						showExams(filePath);
					}
				});
	}

	/**
	 * Replaces the rows with the exams in the file. A missing file, a status other than 1 or a
	 * malformed reply leaves the list empty.
	 */
	private void showExams(String filePath) {
		exams.clear();
		String content = new File(filePath).exists() ? FileUtils.readFile(filePath) : null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				JSONArray array = json.optJSONArray("exam");
				if (json.optInt("status") == 1 && array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject exam = array.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						row.put(KEY_NAME, exam.optString("exam_name"));
						row.put(KEY_TIME, exam.optString("start_time") + " 至 " + exam.optString("end_time"));
						row.put(KEY_CLASS, exam.optString("class_id"));
						exams.add(row);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		examAdapter.notifyDataSetChanged();
	}
}
